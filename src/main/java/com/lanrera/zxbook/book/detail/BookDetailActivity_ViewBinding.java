/*
 * Butter Knife binding for BookDetailActivity. The constructor looks up every view in the given
 * root and assigns it straight into the activity's fields. It then wires fourteen clickable views
 * to one shared debouncing listener that forwards to target.onViewClicked. unbind reverses this,
 * nulling the activity's fields and detaching every listener. Lookups happen at construction, so
 * the activity's content view must already be set, and unbind may run only once.
 */
package com.lanrera.zxbook.book.detail;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.view.BlurringView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.TimeView;
import com.lanrera.zxbook.widget.FoldableTextView;

/**
 * Binds BookDetailActivity's views and routes the clicks of its buttons to onViewClicked.
 */
public class BookDetailActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; set to null by unbind, which is how a second unbind is detected.
     */
    private BookDetailActivity target;

    /**
     * These views are kept only so unbind can detach their listeners. Several are the same views
     * also stored in the activity's fields: ll_add_shelf, ll_download, tv_catalog_info, rl_top_bar
     * and both share icons.
     */
    private View llAddShelfView;
    private View tvReadView;
    private View ivBackWhiteView;
    private View tvCatalogInfoView;
    private View llDownloadView;
    private View tvRecommendMoreView;
    private View ivRecommendMoreView;
    private View tvAuthorMoreView;
    private View ivAuthorMoreView;
    private View ivBackBlackView;
    private View rlTopBarView;
    private View llCatalogView;
    private View ivShareWhiteView;
    private View ivShareBlackView;

    /**
     * Binds against the window's decor view, so every view in the activity's layout can be
     * reached. setContentView must already have run, or the required lookups throw.
     */
    public BookDetailActivity_ViewBinding(BookDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * source is the root searched by id. target is final so that the anonymous click listener
     * below can capture it.
     */
    public BookDetailActivity_ViewBinding(final BookDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field in its message, when the id is
        // absent from source or the view is of another class. A layout change that drops or
        // retypes any of these ids therefore fails here, at bind time, rather than later with a
        // null.
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
        target.mRlTopBar = Utils.findRequiredViewAsType(source, R.id.rl_top_bar, "field 'mRlTopBar'", RelativeLayout.class);
        target.mBlurringView = Utils.findRequiredViewAsType(source, R.id.blurring_view, "field 'mBlurringView'", BlurringView.class);
        target.flBlurView = Utils.findRequiredViewAsType(source, R.id.fl_blur_view, "field 'flBlurView'", FrameLayout.class);
        target.mBookCover = Utils.findRequiredViewAsType(source, R.id.book_cover, "field 'mBookCover'", BookView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
        target.mBtnFreeReadTime = Utils.findRequiredViewAsType(source, R.id.btn_free_read_time, "field 'mBtnFreeReadTime'", TimeView.class);
        target.mLlMark = Utils.findRequiredViewAsType(source, R.id.ll_mark, "field 'mLlMark'", LinearLayout.class);
        target.mTvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'mTvAuthor'", TextView.class);
        target.mTvAuthorMark = Utils.findRequiredViewAsType(source, R.id.tv_author_mark, "field 'mTvAuthorMark'", TextView.class);
        target.mTvRanking = Utils.findRequiredViewAsType(source, R.id.tv_ranking, "field 'mTvRanking'", TextView.class);
        // The dividers are bound as plain View, so any view type under these ids is accepted.
        target.mRankingDivider = Utils.findRequiredViewAsType(source, R.id.ranking_divider, "field 'mRankingDivider'", View.class);
        target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvCategory'", TextView.class);
        target.mCategoryDivider = Utils.findRequiredViewAsType(source, R.id.category_divider, "field 'mCategoryDivider'", View.class);
        target.mTvWord = Utils.findRequiredViewAsType(source, R.id.tv_word, "field 'mTvWord'", TextView.class);
        target.mFlCustomDesc = Utils.findRequiredViewAsType(source, R.id.fl_custom_desc, "field 'mFlCustomDesc'", FrameLayout.class);
        target.mTvCustomDesc = Utils.findRequiredViewAsType(source, R.id.tv_custom_desc, "field 'mTvCustomDesc'", TextView.class);
        target.mFtSummary = Utils.findRequiredViewAsType(source, R.id.ft_summary, "field 'mFtSummary'", FoldableTextView.class);
        target.mIvDownload = Utils.findRequiredViewAsType(source, R.id.iv_download, "field 'mIvDownload'", ImageView.class);
        target.mTvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'mTvDownload'", TextView.class);
        target.mTvDownloadTip = Utils.findRequiredViewAsType(source, R.id.tv_download_tip, "field 'mTvDownloadTip'", TextView.class);
        // The same view is also found further down as llDownloadView and given the click listener;
        // the activity's field and the listener target are one view.
        target.mLlDownload = Utils.findRequiredViewAsType(source, R.id.ll_download, "field 'mLlDownload'", View.class);
        target.mDownloadContainer = Utils.findRequiredViewAsType(source, R.id.download_container, "field 'mDownloadContainer'", View.class);
        target.mIvAddShelf = Utils.findRequiredViewAsType(source, R.id.iv_add_shelf, "field 'mIvAddShelf'", ImageView.class);
        target.mTvAddShelf = Utils.findRequiredViewAsType(source, R.id.tv_add_shelf, "field 'mTvAddShelf'", TextView.class);
        target.mLlAddShelf = Utils.findRequiredViewAsType(source, R.id.ll_add_shelf, "field 'mLlAddShelf'", LinearLayout.class);
        target.mTvCopyRight = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'mTvCopyRight'", TextView.class);
        target.mLlCopyRight = Utils.findRequiredViewAsType(source, R.id.ll_copy_right, "field 'mLlCopyRight'", LinearLayout.class);
        target.mTvCatalogCount = Utils.findRequiredViewAsType(source, R.id.tv_catalog_count, "field 'mTvCatalogCount'", TextView.class);
        target.mTvCatalogInfo = Utils.findRequiredViewAsType(source, R.id.tv_catalog_info, "field 'mTvCatalogInfo'", TextView.class);
        target.mCatalogBg = Utils.findRequiredViewAsType(source, R.id.catalog_bg, "field 'mCatalogBg'", View.class);
        target.mTvDiscountPrice = Utils.findRequiredViewAsType(source, R.id.tv_discount_price, "field 'mTvDiscountPrice'", TextView.class);
        target.mTvOriginPrice = Utils.findRequiredViewAsType(source, R.id.tv_origin_price, "field 'mTvOriginPrice'", TextView.class);
        target.mImgBookHeader = Utils.findRequiredViewAsType(source, R.id.img_book_header, "field 'mImgBookHeader'", ImageView.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mAuthorList = Utils.findRequiredViewAsType(source, R.id.author_list, "field 'mAuthorList'", RecyclerView.class);
        target.mFlAuthorWorks = Utils.findRequiredViewAsType(source, R.id.fl_author_works, "field 'mFlAuthorWorks'", FrameLayout.class);
        target.mRecommendList = Utils.findRequiredViewAsType(source, R.id.recommend_list, "field 'mRecommendList'", RecyclerView.class);
        target.mFlRecommendWorks = Utils.findRequiredViewAsType(source, R.id.fl_recommend_works, "field 'mFlRecommendWorks'", FrameLayout.class);
        // BookDetailTryReadView lives in this package, hence no import.
        target.mTryReadView = Utils.findRequiredViewAsType(source, R.id.try_read_view, "field 'mTryReadView'", BookDetailTryReadView.class);
        target.mIvShareWhite = Utils.findRequiredViewAsType(source, R.id.iv_share_white, "field 'mIvShareWhite'", ImageView.class);
        target.mIvShareBlack = Utils.findRequiredViewAsType(source, R.id.iv_share_black, "field 'mIvShareBlack'", ImageView.class);
        // Both ViewStubs are bound before inflation. Once inflated, a stub leaves the hierarchy,
        // so these fields then point at a detached stub and the inflated view comes only from the
        // inflate() result.
        target.mVsFreeBookAnim = Utils.findRequiredViewAsType(source, R.id.vs_free_book_anim, "field 'mVsFreeBookAnim'", ViewStub.class);
        target.mVsFreeReadAnim = Utils.findRequiredViewAsType(source, R.id.vs_free_read_anim, "field 'mVsFreeReadAnim'", ViewStub.class);
        target.tvDiscountType = Utils.findRequiredViewAsType(source, R.id.tv_discount_type, "field 'tvDiscountType'", TextView.class);
        // One listener instance serves all fourteen click views, so onViewClicked receives the
        // tapped view and must tell them apart by id. The debouncing base class drops a click that
        // comes right after another, across every view that uses it, so a double tap runs the
        // handler once.
        DebouncingOnClickListener clicks = new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        };
        // findRequiredView without a type: the description names the method rather than a field,
        // so a missing id reports that onViewClicked could not be bound. ll_add_shelf was already
        // found above for mLlAddShelf, so this is the same view.
        llAddShelfView = Utils.findRequiredView(source, R.id.ll_add_shelf, "method 'onViewClicked'");
        llAddShelfView.setOnClickListener(clicks);
        tvReadView = Utils.findRequiredView(source, R.id.tv_read, "method 'onViewClicked'");
        tvReadView.setOnClickListener(clicks);
        // Both back icons, and below both share icons, get the same listener. Which of each pair
        // is visible is up to the activity, and onViewClicked must handle either id.
        ivBackWhiteView = Utils.findRequiredView(source, R.id.iv_back_white, "method 'onViewClicked'");
        ivBackWhiteView.setOnClickListener(clicks);
        // tv_catalog_info is both a bound field (mTvCatalogInfo) and a click target; ll_catalog
        // below is clickable too.
        tvCatalogInfoView = Utils.findRequiredView(source, R.id.tv_catalog_info, "method 'onViewClicked'");
        tvCatalogInfoView.setOnClickListener(clicks);
        llDownloadView = Utils.findRequiredView(source, R.id.ll_download, "method 'onViewClicked'");
        llDownloadView.setOnClickListener(clicks);
        tvRecommendMoreView = Utils.findRequiredView(source, R.id.tv_recommend_more, "method 'onViewClicked'");
        tvRecommendMoreView.setOnClickListener(clicks);
        ivRecommendMoreView = Utils.findRequiredView(source, R.id.iv_recommend_more, "method 'onViewClicked'");
        ivRecommendMoreView.setOnClickListener(clicks);
        tvAuthorMoreView = Utils.findRequiredView(source, R.id.tv_author_more, "method 'onViewClicked'");
        tvAuthorMoreView.setOnClickListener(clicks);
        ivAuthorMoreView = Utils.findRequiredView(source, R.id.iv_author_more, "method 'onViewClicked'");
        ivAuthorMoreView.setOnClickListener(clicks);
        ivBackBlackView = Utils.findRequiredView(source, R.id.iv_back_black, "method 'onViewClicked'");
        ivBackBlackView.setOnClickListener(clicks);
        // The top bar itself is clickable, as well as the icons inside it. A tap on an icon goes
        // to the icon rather than the bar, since the innermost clickable view takes the touch
        // first.
        rlTopBarView = Utils.findRequiredView(source, R.id.rl_top_bar, "method 'onViewClicked'");
        rlTopBarView.setOnClickListener(clicks);
        llCatalogView = Utils.findRequiredView(source, R.id.ll_catalog, "method 'onViewClicked'");
        llCatalogView.setOnClickListener(clicks);
        ivShareWhiteView = Utils.findRequiredView(source, R.id.iv_share_white, "method 'onViewClicked'");
        ivShareWhiteView.setOnClickListener(clicks);
        ivShareBlackView = Utils.findRequiredView(source, R.id.iv_share_black, "method 'onViewClicked'");
        ivShareBlackView.setOnClickListener(clicks);
    }

    /**
     * Call once, when the activity's views are discarded. Afterwards the activity's bound fields
     * are null, and these views no longer lead to onViewClicked.
     */
    @Override
    public void unbind() {
        BookDetailActivity target = this.target;
        // A second call throws instead of silently passing, because the first call already cleared
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before any field, so even if a later line threw, a repeat call would
        // still be refused.
        this.target = null;

        // Nulling each field drops the activity's references to the old view hierarchy, so it can
        // be collected while the activity object lives on. Code that reads these fields after
        // unbind gets null.
        target.mScrollView = null;
        target.mRlTopBar = null;
        target.mBlurringView = null;
        target.flBlurView = null;
        target.mBookCover = null;
        target.mTvName = null;
        target.mBtnFreeReadTime = null;
        target.mLlMark = null;
        target.mTvAuthor = null;
        target.mTvAuthorMark = null;
        target.mTvRanking = null;
        target.mRankingDivider = null;
        target.mTvCategory = null;
        target.mCategoryDivider = null;
        target.mTvWord = null;
        target.mFlCustomDesc = null;
        target.mTvCustomDesc = null;
        target.mFtSummary = null;
        target.mIvDownload = null;
        target.mTvDownload = null;
        target.mTvDownloadTip = null;
        target.mLlDownload = null;
        target.mDownloadContainer = null;
        target.mIvAddShelf = null;
        target.mTvAddShelf = null;
        target.mLlAddShelf = null;
        target.mTvCopyRight = null;
        target.mLlCopyRight = null;
        target.mTvCatalogCount = null;
        target.mTvCatalogInfo = null;
        target.mCatalogBg = null;
        target.mTvDiscountPrice = null;
        target.mTvOriginPrice = null;
        target.mImgBookHeader = null;
        target.mStateLayout = null;
        target.mTvTitle = null;
        target.mAuthorList = null;
        target.mFlAuthorWorks = null;
        target.mRecommendList = null;
        target.mFlRecommendWorks = null;
        target.mTryReadView = null;
        target.mIvShareWhite = null;
        target.mIvShareBlack = null;
        target.mVsFreeBookAnim = null;
        target.mVsFreeReadAnim = null;
        target.tvDiscountType = null;

        // Each listener captures target, so removing them cuts the path from the views back to the
        // activity. The view fields are then nulled so that this binding holds no views either.
        llAddShelfView.setOnClickListener(null);
        llAddShelfView = null;
        tvReadView.setOnClickListener(null);
        tvReadView = null;
        ivBackWhiteView.setOnClickListener(null);
        ivBackWhiteView = null;
        tvCatalogInfoView.setOnClickListener(null);
        tvCatalogInfoView = null;
        llDownloadView.setOnClickListener(null);
        llDownloadView = null;
        tvRecommendMoreView.setOnClickListener(null);
        tvRecommendMoreView = null;
        ivRecommendMoreView.setOnClickListener(null);
        ivRecommendMoreView = null;
        tvAuthorMoreView.setOnClickListener(null);
        tvAuthorMoreView = null;
        ivAuthorMoreView.setOnClickListener(null);
        ivAuthorMoreView = null;
        ivBackBlackView.setOnClickListener(null);
        ivBackBlackView = null;
        rlTopBarView.setOnClickListener(null);
        rlTopBarView = null;
        llCatalogView.setOnClickListener(null);
        llCatalogView = null;
        ivShareWhiteView.setOnClickListener(null);
        ivShareWhiteView = null;
        ivShareBlackView.setOnClickListener(null);
        ivShareBlackView = null;
    }
}
