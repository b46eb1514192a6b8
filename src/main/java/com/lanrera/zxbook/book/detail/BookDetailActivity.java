package com.lanrera.zxbook.book.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoFinishListener;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoManager;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogActivity;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.share.ShareDialog;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.SharePlatform;
import com.lanrera.zxbook.common.share.SharePlatformListener;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardManager;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.reader.purchase.BuyBookDialogActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.FeatureFlags;
import com.lanrera.zxbook.utils.NumberFormatUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.utils.StatusBarHelper;
import com.lanrera.zxbook.view.BlurringView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.TimeView;
import com.lanrera.zxbook.view.widget.LoadingTransformer;
import com.lanrera.zxbook.widget.FoldableTextView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 书籍详情页
 */
public class BookDetailActivity extends SwipeBackActivity implements RewardVideoFinishListener, BookDetailContract.BookDetailView,
        StateLayout.OnRetryClickListener, TimeView.OnCountDownOverListener, LoadingTransformer.LoadingView {
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    @BindView(R.id.rl_top_bar)
    RelativeLayout mRlTopBar;
    @BindView(R.id.blurring_view)
    BlurringView mBlurringView;
    @BindView(R.id.fl_blur_view)
    FrameLayout flBlurView;
    @BindView(R.id.book_cover)
    BookView mBookCover;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.btn_free_read_time)
    TimeView mBtnFreeReadTime;
    @BindView(R.id.ll_mark)
    LinearLayout mLlMark;
    @BindView(R.id.tv_author)
    TextView mTvAuthor;
    @BindView(R.id.tv_author_mark)
    TextView mTvAuthorMark;
    @BindView(R.id.tv_ranking)
    TextView mTvRanking;
    @BindView(R.id.ranking_divider)
    View mRankingDivider;
    @BindView(R.id.tv_category)
    TextView mTvCategory;
    @BindView(R.id.category_divider)
    View mCategoryDivider;
    @BindView(R.id.tv_word)
    TextView mTvWord;
    @BindView(R.id.fl_custom_desc)
    FrameLayout mFlCustomDesc;
    @BindView(R.id.tv_custom_desc)
    TextView mTvCustomDesc;
    @BindView(R.id.ft_summary)
    FoldableTextView mFtSummary;
    @BindView(R.id.iv_download)
    ImageView mIvDownload;
    @BindView(R.id.tv_download)
    TextView mTvDownload;
    @BindView(R.id.tv_download_tip)
    TextView mTvDownloadTip;
    @BindView(R.id.ll_download)
    View mLlDownload;
    @BindView(R.id.download_container)
    View mDownloadContainer;
    @BindView(R.id.iv_add_shelf)
    ImageView mIvAddShelf;
    @BindView(R.id.tv_add_shelf)
    TextView mTvAddShelf;
    @BindView(R.id.ll_add_shelf)
    LinearLayout mLlAddShelf;
    @BindView(R.id.tv_copyright)
    TextView mTvCopyRight;
    @BindView(R.id.ll_copy_right)
    LinearLayout mLlCopyRight;
    @BindView(R.id.tv_catalog_count)
    TextView mTvCatalogCount;
    @BindView(R.id.tv_catalog_info)
    TextView mTvCatalogInfo;
    @BindView(R.id.catalog_bg)
    View mCatalogBg;
    @BindView(R.id.tv_discount_price)
    TextView mTvDiscountPrice;
    @BindView(R.id.tv_origin_price)
    TextView mTvOriginPrice;
    @BindView(R.id.img_book_header)
    ImageView mImgBookHeader;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.author_list)
    RecyclerView mAuthorList;
    @BindView(R.id.fl_author_works)
    FrameLayout mFlAuthorWorks;
    @BindView(R.id.recommend_list)
    RecyclerView mRecommendList;
    @BindView(R.id.fl_recommend_works)
    FrameLayout mFlRecommendWorks;
    @BindView(R.id.try_read_view)
    BookDetailTryReadView mTryReadView;
    @BindView(R.id.iv_share_white)
    ImageView mIvShareWhite;
    @BindView(R.id.iv_share_black)
    ImageView mIvShareBlack;
    @BindView(R.id.vs_free_book_anim)
    ViewStub mVsFreeBookAnim;
    @BindView(R.id.vs_free_read_anim)
    ViewStub mVsFreeReadAnim;
    /**
     * Lottie views inflated lazily from the two ViewStubs. They stay null until showReadAward or
     * showFreeReadAnim inflates them, which is why stopAnimations checks each one for null.
     */
    private LottieAnimationView freeBookAnim;
    private LottieAnimationView freeReadAnim;

    /**
     * True while the free-reading countdown to the award deadline runs. bindBookInfo resets it,
     * and updateFreeReadTimer or loadAdAward set it. onCountDownOver clears it, and handleDownload
     * reads it as permission to download the whole book for free.
     */
    private boolean isCountingDown;
    /**
     * Whether the current award allows watching another video. Copied from the award in
     * updateFreeReadTimer and reused by onCountDownOver to decide whether the button becomes
     * clickable again.
     */
    private boolean canReceiveAd;
    private ShareDialog shareDialog;
    /**
     * Built in a field initializer with this view, so it exists before onCreate and initData call
     * into it.
     */
    BookDetailPresenter presenter = new BookDetailPresenter(this);
    /**
     * Latest award info, null until showAdAward or loadAdAward supplies one. onDownloadClick
     * treats null as not yet fetched and loads it before deciding how to download.
     */
    private AdAwardBean adAwardBean;
    /**
     * The loaded book. It stays null until showChargeInfo receives a non-null bean, so most click
     * handlers check it before use.
     */
    private BookDetailChargeBean chargeBean;
    /**
     * Book id taken from the intent extra, 0 when the extra is absent.
     */
    private long bookId;
    /**
     * Decides whether reading may start and may show its own dialog when it may not. That dialog
     * is dismissed in onDestroy.
     */
    private ChargeDialogHelper readPermissionChecker = new ChargeDialogHelper();
    /**
     * Delivered through showLoading by the presenter. When true, the new-user free price takes
     * precedence over every other price and download case.
     */
    private boolean isNewUser;
    @BindView(R.id.tv_discount_type)
    TextView tvDiscountType;

    /**
     * 打开书籍详情页
     *
     * @param source 点击的位置
     */
    public static void start(Context context, long bookId, String source) {
        context.startActivity(buildIntent(context, bookId, source));
    }

    /**
     * 打开书籍详情页
     *
     * @param source      点击的位置
     * @param requestCode 请求码
     */
    public static void startForResult(Context context, long bookId, String source, int requestCode) {
        // Only an Activity can receive a result, so any other context falls back to a plain start
        // and the request code is dropped.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(buildIntent(context, bookId, source), requestCode);
        } else {
            start(context, bookId, source);
        }
    }

    private static Intent buildIntent(Context context, long bookId, String source) {
        // A zero id is still launched, but first a stats event records the id and the caller's
        // source. initData later declines to load it.
        if (bookId == 0) {
            trackStart("BookDetailActivity_start", bookId, source);
        }
        Intent intent = new Intent(context, BookDetailActivity.class);
        // These extra keys must match the ones read back in initData.
        intent.putExtra("bookId", bookId);
        intent.putExtra("source", source);
        return intent;
    }

    private static void trackStart(String action, long bookId, String sourcePage) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", String.valueOf(bookId));
        map.put("source", sourcePage);
        StatsUtils.dispatchEvent(action, "bookDetailActivity", map);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_bookdetail;
    }

    @Override
    public void initData() {
        // Defaults to 0 when the extra is missing, the same value buildIntent reports. With 0
        // nothing is loaded and only a second event is sent, so the state layout stays as it was
        // inflated.
        bookId = getIntent().getLongExtra("bookId", 0);
        String sourcePage = getIntent().getStringExtra("source");
        if (bookId == 0) {
            trackStart("BookDetailActivity_initData", bookId, sourcePage);
        } else {
            loadBookDetail();
        }
    }

    private void initScrollListener() {
        // Scroll distance, from a dimension resource, at which the top bar becomes fully opaque
        // and the status bar switches style.
        final int scrollThreshold = (int) ResourceUtil.getDimension2(R.dimen.zx_distance_88);
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The status bar uses one style above the threshold and the other below it, so
                // crossing back and forth toggles it each time.
                if (scrollY < scrollThreshold) {
                    StatusBarHelper.StatusBarUtils.setLightStatusBar(BookDetailActivity.this, false);
                } else {
                    StatusBarHelper.StatusBarUtils.setLightStatusBar(BookDetailActivity.this, true);
                }
                // Fades the top bar in linearly. For example, with a threshold of 88 pixels, a
                // scrollY of 44 gives alpha 0.5 and 88 gives 1.0; beyond the threshold the ratio
                // keeps growing above 1.
                mRlTopBar.setAlpha((float) scrollY / scrollThreshold);
            }
        });
    }

    private void loadBookDetail() {
        // Shows the loading state first; the presenter's later callbacks switch the layout to
        // content, error or empty. The retry button calls this again.
        mStateLayout.showLoading();
        presenter.loadData(bookId);
    }

    /**
     * 观看激励视频后重新加载奖励信息
     */
    private void reloadAfterReward() {
        // Only the award is refreshed here; the presenter answers through showAdAward.
        presenter.loadAdAward();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Registers the row layout and holder that ArchAdapter uses for ListItem entries, which
        // the same-author and recommend lists show later.
        ItemRegistry.getInstance().register(ListItem.class, R.layout.zx_item_book_list_none_medium, ListItemViewHolder.class);
        mStateLayout.setOnRetryClickListener(this);
        initScrollListener();
        // Until an award is known the button is a plain enabled label with no countdown, and
        // tapping it requests a reward video. updateFreeReadTimer later replaces this setup.
        mBtnFreeReadTime.setEnabled(true);
        mBtnFreeReadTime.setDontNeedCountDown(true);
        mBtnFreeReadTime.setOnClickListener(this::onFreeReadTimeClick);
        // Both share icons follow the same page-level switch, so the white and black bars always
        // agree.
        if (ShareManager.getInstance().isSharePageAllowed("book_detail")) {
            mIvShareWhite.setVisibility(View.VISIBLE);
            mIvShareBlack.setVisibility(View.VISIBLE);
        } else {
            mIvShareWhite.setVisibility(View.GONE);
            mIvShareBlack.setVisibility(View.GONE);
        }
    }

    private void onFreeReadTimeClick(View view) {
        requestRewardVideo();
    }

    /**
     * 加载所有数据完毕绑定数据
     */
    private void bindBookInfo(BookDetailChargeBean bookDetailChargeBean, AdAwardBean awardBean) {
        // Fills the top-bar title and the header name from the same book name.
        mTvTitle.setText(bookDetailChargeBean != null ? bookDetailChargeBean.name : "");
        mTvName.setText(bookDetailChargeBean.name);
        // The mark row appears only when the book has a mark text.
        if (TextUtils.isEmpty(bookDetailChargeBean.bookMark)) {
            mLlMark.setVisibility(View.GONE);
        } else {
            mLlMark.setVisibility(View.VISIBLE);
            mTvAuthorMark.setText(bookDetailChargeBean.bookMark);
        }
        String word = NumberFormatUtil.formatCount(bookDetailChargeBean.wordCount) + "字";
        // 排名或阅读榜
        String rankingOrSearch = bookDetailChargeBean.ranking;
        if (TextUtils.isEmpty(rankingOrSearch)) {
            rankingOrSearch = bookDetailChargeBean.readingCount;
        }
        if (TextUtils.isEmpty(rankingOrSearch)) {
            mTvRanking.setVisibility(View.GONE);
            mRankingDivider.setVisibility(View.GONE);
        } else {
            mTvRanking.setText(rankingOrSearch);
        }
        // 分类
        if (TextUtils.isEmpty(bookDetailChargeBean.category)) {
            mCategoryDivider.setVisibility(View.GONE);
            mTvCategory.setVisibility(View.GONE);
        } else {
            mTvCategory.setText(bookDetailChargeBean.category);
        }
        mTvWord.setText(word);
        mBookCover.setImageUrl(bookDetailChargeBean.coverUrl);
        if ("up".equals(bookDetailChargeBean.shelfStatus)) {
            mBookCover.setShelfStatusVisibility(false);
        } else {
            mBookCover.setShelfStatusVisibility(true);
        }
        // Loads the cover scaled down to 10 by 5 pixels, so the header looks blurred once
        // stretched. The blurring view then blurs the frame behind it.
        RequestOptions myOptions = new RequestOptions();         //调整模糊度
        myOptions.override(10, 5);
        Glide.with(AppUtils.getContext()).load(bookDetailChargeBean.coverUrl).apply(myOptions).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // The Glide callback arrives asynchronously, so each view is checked before use.
                if (resource != null) {
                    if (mImgBookHeader != null) {
                        mImgBookHeader.setImageDrawable(resource);
                    }
                    if (mBlurringView != null) {
                        mBlurringView.setBlurredView(flBlurView);
                        mBlurringView.invalidate();
                    }
                }
            }
        });
        updateDownloadInfo(bookDetailChargeBean);
        mTvAuthor.setText(bookDetailChargeBean.author);
        // The custom description and summary are only ever shown here, never hidden again on a
        // later bind with empty text.
        if (!TextUtils.isEmpty(bookDetailChargeBean.customDesc)) {
            mFlCustomDesc.setVisibility(View.VISIBLE);
            mTvCustomDesc.setText(bookDetailChargeBean.customDesc);
        }
        if (!TextUtils.isEmpty(bookDetailChargeBean.introduction)) {
            mFtSummary.setVisibility(View.VISIBLE);
            mFtSummary.setText("简介：" + bookDetailChargeBean.introduction);
        }
        // Cleared before the price update so that, within this pass, only the unexpired-award
        // branch of updateFreeReadTimer can set it again.
        isCountingDown = false;
        // Price and download button read the same inputs with the same priority, so they are
        // updated together. checkWholeBuy may then overwrite the button with the purchased state
        // through showWholeBuy.
        updatePriceState(bookDetailChargeBean, awardBean);
        updateDownloadButton(bookDetailChargeBean, awardBean);
        presenter.checkWholeBuy(bookId);
    }

    /**
     * 显示免费阅读动画
     */
    private void showFreeReadAnim() {
        // The preference makes the animation play at most once across launches. The ViewStub
        // parent check prevents a second inflation on this screen, because an inflated stub
        // removes itself from its parent.
        boolean show = SharedPrefsUtil.getBoolean("book_detail_free_read_anim", true);
        if (show && mVsFreeReadAnim.getParent() != null) {
            freeReadAnim = (LottieAnimationView) mVsFreeReadAnim.inflate();
            freeReadAnim.setAnimation("lottie/zx_book_detail_free_read.json");
            freeReadAnim.playAnimation();
            SharedPrefsUtil.putBoolean2("book_detail_free_read_anim", false);
            freeReadAnim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the animation opens the reader in the same way as the read button,
                    // after the same permission check.
                    if (canReadFree()) {
                        ReaderActivity.startByBookId(BookDetailActivity.this, bookId, 1);
                    }
                }
            });
        }
    }

    /**
     * 显示限免、补贴免费价格、免费价格
     */
    private void updatePriceState(BookDetailChargeBean bookDetailChargeBean, AdAwardBean awardBean) {
        // Cases are tested in order and the first match wins: new user, limited free, an unexpired
        // task award, free book, subsidy, then plain pricing. For example, a free book that
        // supports task limit free and has an unexpired award shows the timer, not "免费".
        if (isNewUser) {
            mTvDiscountPrice.setText(R.string.zx_free_for_new_user);
            mTvDiscountPrice.setVisibility(View.VISIBLE);
            showOriginPrice(bookDetailChargeBean);
        } else if (!TextUtils.isEmpty(bookDetailChargeBean.discountType) && bookDetailChargeBean.discountType.equals("limited_free")) {
            tvDiscountType.setText(R.string.zx_free_limit);
            tvDiscountType.setVisibility(View.VISIBLE);
            showOriginPrice(bookDetailChargeBean);
        } else if (bookDetailChargeBean.supportTaskLimitFree() && awardBean != null && !awardBean.hasExpired()) {
            updateFreeReadTimer(bookDetailChargeBean, awardBean);
            showOriginPrice(bookDetailChargeBean);
        } else if (bookDetailChargeBean.isFreeBook()) {
            mTvDiscountPrice.setText("免费");
            mTvDiscountPrice.setVisibility(View.VISIBLE);
            showOriginPrice(bookDetailChargeBean);
            // Only free books ask for the read award. Its answer arrives in showReadAward, which
            // may replace these price labels.
            presenter.loadFreeReadAward();
        } else if (presenter.isSubsidySupported()) {
            mTvDiscountPrice.setText("补贴免费");
            mTvDiscountPrice.setVisibility(View.VISIBLE);
            showOriginPrice(bookDetailChargeBean);
        } else if (bookDetailChargeBean.supportTaskLimitFree()) {
            showDiscountPrice(bookDetailChargeBean);
            updateFreeReadTimer(bookDetailChargeBean, awardBean);
        } else {
            showDiscountPrice(bookDetailChargeBean);
            updateFreeReadTimer(bookDetailChargeBean, awardBean);
        }
    }

    private void updateFreeReadTimer(BookDetailChargeBean chargeBean, AdAwardBean awardBean) {
        // The timer is shown only when the book supports task limit free and an award has been
        // loaded; otherwise the button is hidden.
        if (chargeBean.supportTaskLimitFree() && awardBean != null) {
            mBtnFreeReadTime.setVisibility(View.VISIBLE);
            Long deadline = awardBean.deadline;
            canReceiveAd = awardBean.canReceive;
            String event;
            // Unexpired award: counts down from the elapsed-time clock to the award deadline,
            // removes the click action while counting, switches the download button to free
            // download and hides the discount tip.
            if (!awardBean.hasExpired()) {
                mBtnFreeReadTime.setEnabled(true);
                mBtnFreeReadTime.setDontNeedCountDown(false);
                mBtnFreeReadTime.setPrefixText("免费时长剩余：");
                mBtnFreeReadTime.setJet(ElapsedTimeUtil.getElapsedTime());
                mBtnFreeReadTime.setTargetTime(deadline);
                mBtnFreeReadTime.setOnClickListener(null);
                setDownloadState(true);
                mTvDownloadTip.setVisibility(View.GONE);
                isCountingDown = true;
                event = "bookdetail_cutdown_exposed";
            } else {
                // Expired award: if another video may be claimed but the reward video cooldown is
                // active, a disabled countdown runs to the cooldown's expiry. Otherwise a static
                // label is shown, which is clickable only when canReceiveAd is true.
                if (canReceiveAd && RewardVideoManager.getInstance().checkCoolingDown(false, false)) {
                    mBtnFreeReadTime.setEnabled(false);
                    mBtnFreeReadTime.setDontNeedCountDown(false);
                    mBtnFreeReadTime.setJet(TimeUtil.getCurrentTime());
                    mBtnFreeReadTime.setSuffixText("后看视频免费读");
                    mBtnFreeReadTime.setTargetTime(RewardVideoManager.getInstance().getExpireTime());
                    mBtnFreeReadTime.setOnClickListener(null);
                } else {
                    mBtnFreeReadTime.setEnabled(canReceiveAd);
                    mBtnFreeReadTime.setDontNeedCountDown(true);
                    mBtnFreeReadTime.setText("看视频免费读");
                    mBtnFreeReadTime.setOnClickListener(canReceiveAd ? this::onVideoReadClick : null);
                }
                event = "bookdetail_vedio_exposed";
            }
            //发送埋点
            StatsUtils.dispatchEvent(event, "book_detail", null);
        } else {
            mBtnFreeReadTime.setVisibility(View.GONE);
        }
    }

    private void onVideoReadClick(View view) {
        requestRewardVideo();
    }

    private void showOriginPrice(BookDetailChargeBean bookDetailChargeBean) {
        // With no original price string, nothing changes and the view keeps its previous
        // visibility.
        if (!TextUtils.isEmpty(bookDetailChargeBean.originPriceString)) {
            mTvOriginPrice.setVisibility(View.VISIBLE);
            mTvOriginPrice.setText(bookDetailChargeBean.originPriceString);
            // Adds the strike-through flag to the paint's existing flags instead of replacing
            // them.
            mTvOriginPrice.getPaint().setFlags(mTvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    private void showDiscountPrice(BookDetailChargeBean bookDetailChargeBean) {
        // Without an original price, every price label is hidden, including the discount type.
        if (TextUtils.isEmpty(bookDetailChargeBean.originPriceString)) {
            tvDiscountType.setVisibility(View.GONE);
            mTvOriginPrice.setVisibility(View.GONE);
            mTvDiscountPrice.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(bookDetailChargeBean.discountType) && bookDetailChargeBean.discountType.equals("limited_discount")) {
            //限时折扣和原价
            mTvOriginPrice.setVisibility(View.VISIBLE);
            mTvDiscountPrice.setVisibility(View.VISIBLE);
            mTvOriginPrice.setText(bookDetailChargeBean.originPriceString);
            mTvOriginPrice.getPaint().setFlags(mTvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mTvDiscountPrice.setText(bookDetailChargeBean.discountPriceString);
        } else {
            // Any other discount type shows only the original price, and this branch adds no
            // strike-through.
            mTvOriginPrice.setVisibility(View.VISIBLE);
            mTvOriginPrice.setText(bookDetailChargeBean.originPriceString);
        }
    }

    /**
     * 登录后打开激励视频广告
     */
    private void requestRewardVideo() {
        // The click event is logged before the network check, so offline taps are counted as well.
        StatsUtils.trackEventOnPage("bookdetail_vedio_click", "book_detail");
        if (!NetworkUtils.isOnline(BookDetailActivity.this)) {
            ToastUtil.showShort("无网络");
            return;
        }
        // Login may prompt the user first. The subscription is registered with addDisposable, and
        // errors are only logged.
        addDisposable(
                UserManager.getInstance()
                        .loginForUserId(this)
                        .subscribe(
                                userId -> {
                                    onRewardCheck(userId);
                                },
                                throwable -> logRewardError(throwable)
                        )
        );
    }

    private void onRewardCheck(Long userId) throws Exception {
        // -1 is the id the login stream emits when no user ended up logged in, so the video opens
        // only for a real user.
        if (userId != -1) {
            AdAwardManager.getInstance().openGainRewardVideo(this, "book_detail");
        } else {
            ToastUtil.showShort("请先登录");
        }
    }

    private void logRewardError(Throwable throwable) throws Exception {
        Logger.d(className, throwable);
    }

    private void updateDownloadInfo(BookDetailChargeBean chargeBean) {
        long latestChapterUpdateTime = chargeBean.lastUpdateTime;

        // Example: an update 5.5 hours ago gives 5, so "5小时前更新"; under one hour, including a
        // timestamp in the future, gives "刚刚更新"; 24 hours or more gives a yyyy/MM/dd date in the
        // default locale.
        long duration = System.currentTimeMillis() - latestChapterUpdateTime;
        String updateDesc = "";
        if (duration < 60 * 60 * 1000) {
            updateDesc = "刚刚更新";
        } else if (duration < 24 * 60 * 60 * 1000) {
            updateDesc = (int) (duration / (60 * 60 * 1000)) + "小时前更新";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            Date updateDate = new Date(latestChapterUpdateTime);
            updateDesc = dateFormat.format(updateDate) + "更新";
        }

        // The catalog line is written only when a latest chapter title exists. A finished book
        // shows just "完结" and ignores the update time.
        if (!TextUtils.isEmpty(chargeBean.latestChapterTitle)) {
            if ("finished".equals(chargeBean.endStatus)) {
                mTvCatalogInfo.setText("完结");
            } else {
                mTvCatalogInfo.setText("连载" + " · " + updateDesc + " · " + chargeBean.latestChapterTitle);
            }
        }
    }

    private void showCopyright(BookDetailChargeBean chargeBean) {
        if (!TextUtils.isEmpty(chargeBean.moreInfo)) {
            mLlCopyRight.setVisibility(View.VISIBLE);
            mTvCopyRight.setText(chargeBean.moreInfo);
        } else {
            mLlCopyRight.setVisibility(View.GONE);
        }
    }

    private void showDiscountRate(int discountRate) {
        // Only rates from 1 to 99 produce a tip; 0, negative values and 100 or more hide it.
        if (discountRate <= 0 || discountRate >= 100) {
            mTvDownloadTip.setVisibility(View.GONE);
        } else {
            String discountRateStr = StringUtil.discountRate2Str(discountRate);
            mTvDownloadTip.setText(discountRateStr + "折");
            mTvDownloadTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回全局批量折扣和输入值中的最小值
     */
    private int minBatchDiscount(int originDiscount) {
        // Example: an input of 100 with batch rates 90 and 80 returns 80. With a null list, or no
        // lower rate, the input is returned unchanged.
        List<BatchDiscount> batchDiscounts = PurchaseManager.getInstance().getLocalBatchDiscounts();
        if (batchDiscounts != null) {
            for (BatchDiscount discount : batchDiscounts) {
                if (discount.discountRate < originDiscount) {
                    originDiscount = discount.discountRate;
                }
            }
        }
        return originDiscount;
    }

    @OnClick({R.id.ll_add_shelf, R.id.tv_read, R.id.iv_back_white, R.id.tv_catalog_info, R.id.ll_download, R.id.tv_recommend_more,
            R.id.iv_recommend_more, R.id.tv_author_more, R.id.iv_author_more, R.id.iv_back_black, R.id.rl_top_bar, R.id.ll_catalog, R.id.iv_share_white, R.id.iv_share_black})
    public void onViewClicked(View view) {
        // One handler serves every bound click target, and paired ids (white and black icons, text
        // and arrow) share a case.
        switch (view.getId()) {
            case R.id.ll_add_shelf:
                // Adding to the shelf and its stat event both need the loaded book.
                if (chargeBean != null) {
                    //加入书架
                    addToShelf();
                    //书籍加入书架，统计
                    StatsUtils.trackAddBookShelfClick(chargeBean.id, chargeBean.name, "book_detail", "book_detail");
                }
                break;
            case R.id.tv_read:
                if (canReadFree()) {
                    ReaderActivity.startByBookId(BookDetailActivity.this, bookId, 1);
                }
                break;
            case R.id.ll_download:
                // The download stat is sent after onDownloadClick, even when that returned early
                // for lack of network.
                onDownloadClick();
                if (chargeBean != null) {
                    StatsUtils.trackAddBookShelfClick(chargeBean.id, chargeBean.name, "download", "book_detail");
                }
                break;
            case R.id.tv_recommend_more:
            case R.id.iv_recommend_more: {
                BookListFragment.startTitle(this, 6, bookId, 0, "看过本书的人也在看");
            }
            break;
            case R.id.tv_author_more:
            case R.id.iv_author_more: {
                BookListFragment.startTitle(this, 7, bookId, 0, chargeBean.author);
            }
            break;
            case R.id.iv_back_white:
            case R.id.iv_back_black:
                // Both back icons close the screen; neither calls setResult, so a caller using
                // startForResult gets the default result.
                finish();
                break;
            case R.id.ll_catalog:
            case R.id.tv_catalog_info:

                if (chargeBean != null) {
                    // The catalog opens only once the book, and so its name, is loaded.
                    CatalogActivity.start(this, bookId, chargeBean.name, -1, 0, 1);
                }
                break;
            case R.id.iv_share_white:
            case R.id.iv_share_black:
                if (chargeBean != null) {
                    showShareDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 弹出分享dialog
     */
    private void showShareDialog() {
        StatsUtils.trackEventOnPage("click_share_book_button", "book_detail");
        // A new dialog is built on each tap and kept in the field so onDestroy can dismiss the
        // latest one.
        shareDialog = new ShareDialog(this);
        shareDialog.setListener(new SharePlatformListener() {
            @Override
            public void onPlatformSelected(SharePlatform platform) {
                Map<String, String> extra = new HashMap<>();
                extra.put("source", "book_detail");
                extra.put("platform", platform.name());
                StatsUtils.dispatchEvent("share_book", "book_detail", extra);

                ShareInfo shareInfo = new ShareInfo(platform);
                // The share content is read from chargeBean when a platform is picked, not when
                // the dialog opens.
                shareInfo.setTitle(AppUtils.getString(R.string.zx_share_book_title, chargeBean.name));
                shareInfo.setText(chargeBean.introduction);
                shareInfo.setImgUrl(chargeBean.coverUrl);
                shareInfo.setTitleUrl(ShareManager.getInstance().buildShareUrl(bookId, "bookDetail"));
                ShareManager.getInstance().share(shareInfo);
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    /**
     * 更新底部价格、文案、点击的操作
     */
    private void updateDownloadButton(BookDetailChargeBean chargeBean, AdAwardBean awardBean) {
        // 仅显示下载按钮
        if (isNewUser || (!TextUtils.isEmpty(chargeBean.discountType) && chargeBean.discountType.equals("limited_free")) || ((chargeBean.supportTaskLimitFree() && awardBean != null && !awardBean.hasExpired()))) {
            // This first branch mirrors the first three cases of updatePriceState: new user,
            // limited free, or an unexpired task award all make the whole book downloadable for
            // free.
            mDownloadContainer.setVisibility(View.VISIBLE);
            // 设置免费下载
            setDownloadState(true);
            mTvDownloadTip.setVisibility(View.GONE);
            //免费阅读动画
            showFreeReadAnim();
        } else if (chargeBean.isFreeBook() || presenter.isSubsidySupported()) {//免费不显示下载布局
            // Free and subsidy books hide the download area entirely, and this early return also
            // skips the free-read animation.
            mDownloadContainer.setVisibility(View.GONE);
            return;
        } else {
            mDownloadContainer.setVisibility(View.VISIBLE);
            // 免费动画
            showFreeReadAnim();
            // 免费
            String payType = chargeBean.payType;
            // Otherwise the button depends on the pay type: "free", "by_book" or any other value,
            // each with its own discount handling.
            if ("free".equals(payType)) {
                setDownloadState(true);
                mTvDownloadTip.setVisibility(View.GONE);
            } else if ("by_book".equals(payType)) {
                // 包本折扣--限时折扣
                if ("limited_free".equals(chargeBean.discountType)) {
                    // 设置免费
                    setDownloadButton(true, true);
                    // A by-book purchase under limited free shows the download text but keeps the
                    // purchase icon, because isPurchaseBook only affects the text when isFreeBook
                    // is false.
                    mTvDownloadTip.setVisibility(View.GONE);
                } else if ("limited_discount".equals(chargeBean.discountType)) {
                    // A by-book limited discount shows the rate tip next to a whole-book buy
                    // button.
                    showDiscountRate(chargeBean.discountRate);
                    setDownloadButton(false, true);
                } else {
                    // 设置付费
                    mTvDownloadTip.setVisibility(View.GONE);
                    setDownloadButton(false, true);
                }
            } else {
                // 按章全本折扣
                // 限时免费
                if ("limited_free".equals(chargeBean.discountType)) {
                    setDownloadState(true);
                    mTvDownloadTip.setVisibility(View.GONE);
                } else {
                    // 限时折扣&全局批量折扣
                    int discountRate = chargeBean.discountRate;
                    // A rate of 0 is treated as 100 before comparing with batch discounts.
                    // Example: 0 becomes 100, and batch rates 90 and 85 give 85, so the tip shows
                    // that rate and the button becomes discount buy. With no lower batch rate, 100
                    // fails the range check and the button keeps its earlier state.
                    if (discountRate == 0) {
                        discountRate = 100;
                    }
                    discountRate = minBatchDiscount(discountRate);
                    if (discountRate > 0 && discountRate < 100) {
                        showDiscountRate(discountRate);
                        setDownloadState(false);
                    }
                }
            }
        }
    }

    public void stopAnimations() {
        // Animations are cancelled and hidden. Nothing shown here makes them visible again on this
        // screen.
        if (freeBookAnim != null) {
            freeBookAnim.cancelAnimation();
            freeBookAnim.setVisibility(View.GONE);
        }
        if (freeReadAnim != null) {
            freeReadAnim.cancelAnimation();
            freeReadAnim.setVisibility(View.GONE);
        }
    }

    private void setDownloadState(boolean isFreeBook) {
        // Download variant that never uses the whole-book buy text.
        setDownloadButton(isFreeBook, false);
    }

    private void setDownloadButton(boolean isFreeBook, boolean isPurchaseBook) {
        mLlDownload.setEnabled(true);
        mTvDownload.setEnabled(true);
        mIvDownload.setEnabled(true);
        // Text is chosen in order: free gives whole-book download, else a purchase gives
        // whole-book buy, else discount buy. The icon only distinguishes free from paid.
        mTvDownload.setText(getString(isFreeBook ? R.string.zx_whole_book_download : isPurchaseBook ? R.string.zx_whole_book_buy : R.string.zx_discount_buy));
        mIvDownload.setImageDrawable(getDrawable(isFreeBook ? R.drawable.zx_book_detail_whole_book_download : R.drawable.zx_book_detail_purchase_book));
    }

    private void onDownloadClick() {
        // Offline taps only show a toast; no state changes.
        if (!NetworkUtils.isOnline(getApplicationContext())) {
            ToastUtil.showShort(R.string.zx_net_exception_toast);
            return;
        }
        // For a task-limit-free book whose award was never fetched, the award is loaded on an IO
        // thread first, the screen is rebound with it, and the download decision uses whether the
        // award is still running. New users skip the fetch.
        if (chargeBean != null  && chargeBean.supportTaskLimitFree() && adAwardBean == null && !isNewUser) {
            addDisposable(Observable.fromCallable(() -> loadAdAward())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(canDownload -> onAdAwardLoaded(canDownload), throwable -> logDownloadError(throwable)));
        } else {
            handleDownload(chargeBean, isCountingDown);
        }
    }

    private Boolean loadAdAward() throws Exception {
        // Runs on the IO thread and writes both fields there; the main-thread callback reads them
        // afterwards.
        AdAwardBean tmp = AdAwardManager.getInstance().getAwardInfo();
        isCountingDown = tmp != null && !tmp.hasExpired();
        adAwardBean = tmp;
        return isCountingDown;
    }

    private void onAdAwardLoaded(Boolean canDownload) throws Exception {
        // Rebinding resets and then recomputes isCountingDown from the fresh award before the
        // download decision.
        bindBookInfo(chargeBean, adAwardBean);
        handleDownload(chargeBean, canDownload);
    }

    private void logDownloadError(Throwable throwable) throws Exception {
        Logger.e(className, "onDownloadClick: ", throwable);
    }

    private void handleDownload(BookDetailChargeBean chargeBean, boolean canDownload) {
        if (chargeBean != null) {
            // Free paths come first: limited free or a running award downloads directly even for
            // paid books. Then pay type decides: free downloads, by_book opens purchase,
            // by_chapter opens the chapter download screen, and any other value does nothing.
            if ("limited_free".equals(chargeBean.discountType) || canDownload) {
                addToShelf();
                downloadWholeBook();
            } else if ("free".equals(chargeBean.payType)) {
                addToShelf();
                downloadWholeBook();
            } else if ("by_book".equals(chargeBean.payType)) {
                startPurchaseActivity();
            } else if ("by_chapter".equals(chargeBean.payType)) {
                startDownloadActivity();
            }
        }
    }

    private void downloadWholeBook() {
        // The result is observed on the main thread before the download starts. The id passed to
        // the download comes from the presenter, not from the login result.
        addDisposable(UserManager.getInstance().loginForUserId(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userId -> onDownloadBookResult(userId),
                        throwable -> Logger.d(className, "downloadWholeBook: " + throwable)));
    }

    private void onDownloadBookResult(Long userId) throws Exception {
        String name = chargeBean == null ? "" : chargeBean.name;
        BookManager.getInstance().downloadBook(presenter.getUserId(), bookId, name);
    }

    private void startDownloadActivity() {
        addDisposable(UserManager.getInstance().loginForUserId(this)
                .subscribe(
                        userId -> {
                            // A -1 id means login did not complete, so nothing opens.
                            if (userId != -1) {
                                DownloadActivity.startForActivity(this, bookId, 1);
                            }
                        },
                        throwable -> Logger.d(className, "startDownloadActivity: " + throwable)
                )
        );
    }

    private void startPurchaseActivity() {
        addDisposable(UserManager.getInstance().loginForUserId(this)
                .subscribe(
                        userId -> {
                            if (userId != -1) {
                                // Request code 999 must match the check in onActivityResult, which
                                // marks the book as purchased.
                                BuyBookDialogActivity.start(this, chargeBean.name, chargeBean.totalPrice,
                                        bookId, chargeBean.lastChapterInBookIdx, chargeBean.coverUrl,
                                        chargeBean.buyDisabled, 999, 1);
                            }
                        },
                        throwable -> Logger.d(className, "startPurchaseActivity: " + throwable)
                )
        );
    }

    private void addToShelf() {
        // Requires chargeBean to be set; the presenter performs the actual shelf write.
        BookShelfRecord record = new BookShelfRecord(chargeBean.id, chargeBean.name, "", chargeBean.coverUrl, 1, chargeBean.lastChapterInBookIdx);
        presenter.addToBookshelf(record);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 999, the purchase dialog's code, is handled here; every other code goes to the base
        // class.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                mTvDownload.setText(getString(R.string.zx_purchased));
                mLlDownload.setEnabled(false);
                mTvDownload.setEnabled(false);
                mIvDownload.setEnabled(false);
                addToShelf();
                // Forwards RESULT_OK to this screen's own caller, which matters when it was opened
                // through startForResult.
                setResult(resultCode);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showChargeInfo(BookDetailChargeBean bookDetailChargeBean) {
        // Only a non-null book advances the chain to the catalog; a null one ends on the error
        // page.
        if (bookDetailChargeBean != null) {
            chargeBean = bookDetailChargeBean;
            bindBookInfo(chargeBean, adAwardBean);
            presenter.loadCatalog(bookId);
        } else {
            //没有数据则展示错误页
            mStateLayout.showError();
        }
        // The exposure event is sent in both cases, including when the error page is shown.
        trackPageExposure();
    }

    @Override
    public void showLoading(boolean isNewUser) {
        // This callback only records the new-user flag used by the price and download logic; it
        // does not change the state layout.
        this.isNewUser = isNewUser;
    }

    @Override
    public void showAdAward(AdAwardBean awardBean, boolean reloadData) {
        // The award is always stored, but the screen is rebuilt only when the presenter asks for
        // it.
        adAwardBean = awardBean;
        if (reloadData) {
            bindBookInfo(chargeBean, adAwardBean);
        }
    }

    @Override
    public void showInBookshelf(boolean inShelf) {
        // Only the in-shelf case changes the views, so a false answer never re-enables the add
        // button.
        if (inShelf) {
            mTvAddShelf.setText("已在书架");
            mIvAddShelf.setEnabled(false);
            mTvAddShelf.setEnabled(false);
            mLlAddShelf.setClickable(false);
        }
    }

    @Override
    public void showWholeBuy(boolean wholeBuy) {
        // A whole-book purchase disables the download button and hides its tip, overriding what
        // updateDownloadButton set.
        if (wholeBuy) {
            mTvDownload.setText(getString(R.string.zx_purchased));
            mLlDownload.setEnabled(false);
            mTvDownload.setEnabled(false);
            mIvDownload.setEnabled(false);
            mTvDownloadTip.setVisibility(View.GONE);
        }
    }


    @Override
    public void showCatalog(List<CatalogBean.ChapterBean> catalogList) {
        // Example: with a single chapter whose id is 42, both the current and next ids are 42;
        // with two or more chapters, next is the second chapter's id.
        if (catalogList != null && catalogList.size() > 0) {
            mTvCatalogCount.setText("共" + catalogList.size() + "章");
            CatalogBean.ChapterBean current = catalogList.get(0);
            long next = current.id;
            if (catalogList.size() > 1) {
                next = catalogList.get(1).id;
            }
            presenter.loadTryRead(bookId, current.name, current.id, next);
        } else {
            // 目录为空时仍展示基本信息
            mStateLayout.showContent();
            presenter.loadSameAuthor(bookId);
            presenter.loadRecommend(bookId);
            showCopyright(chargeBean);
        }
    }

    @Override
    public void showSameAuthor(List<ListItem> list) {
        if (list != null && list.size() > 0) {
            mFlAuthorWorks.setVisibility(View.VISIBLE);
            mAuthorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            ArchAdapter adapter = new ArchAdapter();
            mAuthorList.setAdapter(adapter);
            adapter.addItems(list);
            adapter.notifyDataSetChanged();
            adapter.setArchClickListener(new ArchClickListener() {
                @Override
                public void onClick(Action action, Object data, int position) {
                    // Each item opens another detail page for the tapped book, tagged with this
                    // list's source string.
                    ListItem listItem = (ListItem) data;
                    BookDetailActivity.start(BookDetailActivity.this, listItem.bookId, "BookDetailActivity same author works");
                }
            });
        } else {
            mFlAuthorWorks.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRecommend(List<ListItem> list) {
        if (list != null && list.size() > 0) {
            mFlRecommendWorks.setVisibility(View.VISIBLE);
            mRecommendList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            ArchAdapter adapter = new ArchAdapter();
            mRecommendList.setAdapter(adapter);
            adapter.addItems(list);
            adapter.notifyDataSetChanged();
            adapter.setArchClickListener(new ArchClickListener() {
                @Override
                public void onClick(Action action, Object data, int position) {
                    ListItem listItem = (ListItem) data;
                    BookDetailActivity.start(BookDetailActivity.this, listItem.bookId, "BookDetailActivity recommend");
                }
            });
        } else {
            mFlRecommendWorks.setVisibility(View.GONE);
        }
    }

    @Override
    public void showReadAward(ReadAwardBean awardBean) {
        // Requires a task and a stub that has not yet been inflated, so the animation and labels
        // are set up at most once per screen.
        if (awardBean != null && awardBean.hasTask() && mVsFreeBookAnim.getParent() != null) {
            // The guide animation depends on the award manager's once-only flag and is skipped in
            // offline mode.
            if (FreeReadAwardManager.shouldShowGuide() && !FeatureFlags.isOfflineMode()) {
                FreeReadAwardManager.markGuideShown();
                freeBookAnim = (LottieAnimationView) mVsFreeBookAnim.inflate();
                freeBookAnim.setAnimation("lottie/zx_book_detail_free_book.json");
                freeBookAnim.playAnimation();
            }
            // Outside offline mode, the earning hint replaces the price labels even if the guide
            // animation was already shown earlier.
            if (!FeatureFlags.isOfflineMode()) {
                mTvDiscountPrice.setText("看书赚积分，还能提现噢！");
                mTvDiscountPrice.setVisibility(View.VISIBLE);
                mTvOriginPrice.setText("免费");
                mTvOriginPrice.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showTryRead(String title, String content, long totalWord) {
        // Empty try-read content removes the catalog background, leaving the section without it.
        if (TextUtils.isEmpty(content)) {
            mCatalogBg.setBackground(null);
        }
        mStateLayout.showContent();
        mTryReadView.bindData(this, bookId, title, content, totalWord);
        presenter.loadSameAuthor(bookId);
        presenter.loadRecommend(bookId);
        showCopyright(chargeBean);
    }

    /**
     * show2, hide and hideOnError map the presenter's loading states onto the state layout:
     * loading, content and empty.
     */
    @Override
    public void show2() {
        mStateLayout.showLoading();
    }

    @Override
    public void hide() {
        mStateLayout.showContent();
    }

    @Override
    public void hideOnError() {
        mStateLayout.showEmpty();
    }

    /**
     * 详情页曝光埋点
     */
    private void trackPageExposure() {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", String.valueOf(bookId));
        StatsUtils.dispatchEvent("page_exposed", "book_detail", map);
    }

    @Override
    public boolean isStatusBarTransparent() {
        return false;
    }

    /**
     * @see LoadingTransformer.LoadingView
     */
    @Override
    public LoadingTransformer.LoadingView getStateView() {
        // The activity serves as its own loading view for LoadingTransformer.
        return this;
    }

    @Override
    protected boolean isStatusBarDarkText() {
        return false;
    }

    @Override
    public void onRetryClick() {
        // Retry repeats the full load from the loading state.
        loadBookDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shelf state is rechecked on every resume, so returning from the reader or purchase
        // flows refreshes the add-to-shelf button.
        presenter.checkInBookshelf(bookId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Animations stop when the screen leaves the foreground and stay hidden afterwards.
        stopAnimations();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are used only after super.onCreate returns. Both registrations are undone in
        // onDestroy.
        AdHelper.getInstance().addRewardVideoListener(this);
        mBtnFreeReadTime.setOnCountDownOverListener(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate registrations, then dismisses any open share or permission dialog
        // before the base class tears down.
        mBtnFreeReadTime.setOnCountDownOverListener(null);
        AdHelper.getInstance().removeRewardVideoListener(this);
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        if (readPermissionChecker != null) {
            readPermissionChecker.dismissDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean finish, boolean error) {
        Logger.d(className, "BookDetailActivity --- onRewardVideoFinished()");
        // Only a received award from the "gain_read_time" source triggers a reload; other videos,
        // failures and unfinished ones are only logged.
        if (awardInfo != null && awardInfo.hasReceive && "gain_read_time".equals(awardInfo.source)) {
            Logger.d(className, "BookDetailActivity---onRewardVideoFinished() called with: awardInfo = [" + awardInfo + "], finish = [" + finish + "], error = [" + error + "]");
            //奖励获取成功，重新拉去免费阅读信息
            reloadAfterReward();
        }
    }

    @Override
    public void onCountDownOver() {
        // When the countdown ends, the button falls back to the video label and is clickable only
        // if another video may be claimed.
        mBtnFreeReadTime.setText("看视频免费读");
        mBtnFreeReadTime.setEnabled(canReceiveAd);
        mBtnFreeReadTime.setOnClickListener(canReceiveAd ? this::onCountDownClick : null);
        isCountingDown = false;
        if (adAwardBean != null) {
            // Clears the stored deadline so the cached award no longer holds the old end time.
            adAwardBean.deadline = 0L;
        }
    }

    private void onCountDownClick(View view) {
        requestRewardVideo();
    }

    private boolean canReadFree() {
        // Returns the helper's answer, which may involve a dialog; it gets the current chargeBean,
        // which may still be null.
        return readPermissionChecker.checkReadable(this, chargeBean);
    }
}
