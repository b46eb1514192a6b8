/*
 * Shows one home-page tab as a RecyclerView of book modules, built either from the page JSON kept
 * in a shared in-memory cache or from the home-page API. The API result is mapped off the main
 * thread into BaseItem rows, and the raw bean list is re-cached under the page title; onCreate
 * reads that cache, so a recreated tab can show content before any request. A gradient view behind
 * the list moves with the scroll offset, and the offset is turned into a header alpha that is
 * pushed to a TranslationListener. Listeners for book deletion, downloads, ad awards and user
 * changes are added in initView and removed in onDestroyView, and each one patches matching rows
 * in the adapter. Clicks on rows start book downloads, change the gradient colours or start the
 * reward-ad and login flows.
 */
package com.lanrera.zxbook.book.homepage;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.R2;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoManager;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.choiceness.FooterItem;
import com.lanrera.zxbook.book.choiceness.FooterViewHolder;
import com.lanrera.zxbook.book.download.DownloadTaskManager;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.book.list.ad.GainReadTimeItem;
import com.lanrera.zxbook.book.list.ad.GainReadTimeViewHolder;
import com.lanrera.zxbook.book.list.banner.Banner;
import com.lanrera.zxbook.book.list.banner.BannerItem;
import com.lanrera.zxbook.book.list.banner.BannerItemViewHolder;
import com.lanrera.zxbook.book.list.banner.BannerTimer;
import com.lanrera.zxbook.book.list.banner.BannerTimerItem;
import com.lanrera.zxbook.book.list.banner.BannerTimerItemViewHolder;
import com.lanrera.zxbook.book.list.banner.BannerTimerViewHolder;
import com.lanrera.zxbook.book.list.banner.BannerViewHolder;
import com.lanrera.zxbook.book.list.banner.IBannerScroll;
import com.lanrera.zxbook.book.list.card.Card;
import com.lanrera.zxbook.book.list.card.CardItem;
import com.lanrera.zxbook.book.list.card.CardItemViewHolder;
import com.lanrera.zxbook.book.list.card.CardList;
import com.lanrera.zxbook.book.list.card.CardListViewHolder;
import com.lanrera.zxbook.book.list.card.CardTab;
import com.lanrera.zxbook.book.list.card.CardTabViewHolder;
import com.lanrera.zxbook.book.list.card.CardViewHolder;
import com.lanrera.zxbook.book.list.grid.Grid;
import com.lanrera.zxbook.book.list.grid.GridItem;
import com.lanrera.zxbook.book.list.grid.GridItemViewHolder;
import com.lanrera.zxbook.book.list.grid.GridViewHolder;
import com.lanrera.zxbook.book.list.image.ImageNameDesc;
import com.lanrera.zxbook.book.list.image.ImageNameDescViewHolder;
import com.lanrera.zxbook.book.list.row.FourBookOneRow;
import com.lanrera.zxbook.book.list.row.FourBookOneRowViewHolder;
import com.lanrera.zxbook.book.list.row.ImageName;
import com.lanrera.zxbook.book.list.row.ImageNameReadCount;
import com.lanrera.zxbook.book.list.row.ImageNameReadCountViewHolder;
import com.lanrera.zxbook.book.list.row.ImageNameViewHolder;
import com.lanrera.zxbook.book.list.row.OneBookDownload;
import com.lanrera.zxbook.book.list.row.OneBookDownloadViewHolder;
import com.lanrera.zxbook.book.list.row.OneBookPopularityList;
import com.lanrera.zxbook.book.list.row.OneBookPopularityListViewHolder;
import com.lanrera.zxbook.book.list.row.OneBookTryRead;
import com.lanrera.zxbook.book.list.row.OneBookTryReadViewHolder;
import com.lanrera.zxbook.book.list.row.OneRowHorizontalScroll;
import com.lanrera.zxbook.book.list.row.OneRowHorizontalScrollViewHolder;
import com.lanrera.zxbook.book.list.row.ThreeRowHorizontalScroll;
import com.lanrera.zxbook.book.list.row.ThreeRowHorizontalScrollItem;
import com.lanrera.zxbook.book.list.row.ThreeRowHorizontalScrollItemViewHolder;
import com.lanrera.zxbook.book.list.row.ThreeRowHorizontalScrollViewHolder;
import com.lanrera.zxbook.book.list.row.TwoRowHorizontalScroll;
import com.lanrera.zxbook.book.list.row.TwoRowHorizontalScrollItem;
import com.lanrera.zxbook.book.list.row.TwoRowHorizontalScrollItemViewHolder;
import com.lanrera.zxbook.book.list.row.TwoRowHorizontalScrollViewHolder;
import com.lanrera.zxbook.book.list.space.Space;
import com.lanrera.zxbook.book.list.space.SpaceViewHolder;
import com.lanrera.zxbook.book.list.title.Title;
import com.lanrera.zxbook.book.list.title.TitleTimer;
import com.lanrera.zxbook.book.list.title.TitleTimerViewHolder;
import com.lanrera.zxbook.book.list.title.TitleViewHolder;
import com.lanrera.zxbook.book.widget.LinearGradientView;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardListener;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomePageChildFragment extends RecyclerViewFragment implements BookManager.BookDeletedListener,
        DownloadTaskManager.OnBookDownloadListener, IBannerScroll,
        UserChangeListener, AdAwardListener {

    // 以page title 为key缓存页面数据的json
    private static Map<String, SoftReference<String>> pageCache = new HashMap<>(5);

    /**
     * Rows for this page. onCreate fills it from the cache, and a network result replaces it.
     * initData adds the footer to it on the cached path.
     */
    private List<BaseItem> items = new ArrayList<>();
    private String emptyMsg;//空视图提示语
    private String title;//page title
    private String linkUrl;//用于标识当前聚合页
    /**
     * Read from the "type" argument. initData sends a page-exposure stat only for the values 4 to
     * 7, and buildArguments always writes 1.
     */
    private int type;
    private boolean hasSignInfo;//签到红点
    private boolean hasBanner; // 标识当前fragment 是否有banner，用于处理渐变色
    /**
     * Read from the "id" argument and sent to getHomePage. buildArguments parses it from the
     * pageId query parameter of linkUrl.
     */
    private long pageId;
    /**
     * Running sum of the negated scroll dy values. Scrolling 100 px down and then 30 px up gives
     * -70. It is saved in onSaveInstanceState and restored in onCreate.
     */
    private int translationY = 0;
    /**
     * The start and end colours are restored from saved state; when no state was saved they stay
     * 0. initView applies them only when neither equals the LinearGradientView default.
     */
    private int startColor = 0;
    private int endColor = 0;
    /**
     * 80dp converted to pixels in initView. Until initView runs it is 0. calcAlpha returns 0 once
     * the offset is larger than this.
     */
    private int scrollThreshold;
    private TranslationListener translationListener;
    /**
     * Runs on the io scheduler, because it is applied after subscribeOn. An exception thrown here
     * reaches the error handler in initData.
     */
    private Function<HttpResultBean<List<HomePageBean>>, List<BaseItem>> homePageMapper = new Function<HttpResultBean<List<HomePageBean>>, List<BaseItem>>() {
        @Override
        public List<BaseItem> apply(HttpResultBean<List<HomePageBean>> httpResultBean) throws Exception {
            // A failed response becomes an exception carrying the server message, so initData
            // shows the error state instead of an empty list.
            if (!httpResultBean.isSuccess()) {
                throw new Exception(httpResultBean.getMessage());
            }

            List<BaseItem> resultItems = new ArrayList<>();

            List<HomePageBean> list = httpResultBean.getValue();
            if (list != null && !list.isEmpty()) {

                // A page that has a linkUrl takes only the first bean whose linkUrl matches and
                // maps it as "featured". A page without one maps the first bean as "free".
                if (!TextUtils.isEmpty(linkUrl)) {
                    for (HomePageBean bean : list) {
                        if (TextUtils.equals(linkUrl, bean.linkUrl)) {
                            // The login state is stamped onto the bean before mapping, so that
                            // rows built from it know whether the user is signed in.
                            bean.isLogin = UserManager.getInstance().isLoggedIn();
                            resultItems.addAll(BaseItemMapper.mapHomePageByName(bean, "featured"));
                            break;
                        }
                    }
                } else {
                    resultItems.addAll(BaseItemMapper.mapHomePageByName(list.get(0), "free"));
                }
                // The whole bean list is cached, not just the matched bean, so a later
                // loadFromCache can run the same selection again.
                saveToCache(title, list);
                // The footer is added only when the list is non-empty. An empty list gives an
                // empty result, and initData shows the empty message. If no bean matches linkUrl,
                // the result holds only the footer and is shown as content.
                addFooter(resultItems);
            }
            return resultItems;
        }
    };

    @BindView(R2.id.linear_gradient_view)
    LinearGradientView mLinearGradientView;


    /**
     * Builds the arguments that onCreate reads. The page id comes from the pageId query parameter
     * of bean.linkUrl and falls back to 0 when it is absent. For example, "...?pageId=12" gives id
     * 12. type is fixed to 1, and sign_info carries the bean's hasSignToday flag.
     */
    public static Bundle buildArguments(HomePageBean bean) {
        String linkUrl = bean.linkUrl;
        String pageId = Uri.parse(linkUrl).getQueryParameter("pageId");
        long id = StringUtil.parseLong(pageId, 0L);
        String title = bean.title;
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putLong("id", id);
        bundle.putString("linkUrl", linkUrl);
        bundle.putString("title", title);
        bundle.putBoolean("lazyLoad", true);
        bundle.putBoolean("sign_info", bean.hasSignToday);
        return bundle;
    }

    public void setTranslationListener(TranslationListener listener) {
        this.translationListener = listener;
    }

    /**
     * Alpha for a parent header when this tab is shown. A page without a banner passes -1000,
     * which gives 0 whenever scrollThreshold is below 1000 px.
     */
    public float getHeaderAlpha() {
        return calcAlpha(hasBanner ? translationY : -1000);
    }

    /**
     * Maps an offset to an alpha by its absolute value. It returns 1 below a third of
     * scrollThreshold and 0 above scrollThreshold, and it falls linearly in between. With
     * scrollThreshold 240, threshold is 80, and an offset of -160 gives 1 - (160 - 80) / (240 -
     * 80) = 0.5.
     */
    private float calcAlpha(int translationY) {
        // The division is done on ints before the result is widened to float, so the remainder of
        // scrollThreshold / 3 is dropped.
        float threshold = scrollThreshold / 3;
        if (Math.abs(translationY) < threshold) {
            return 1;
        }
        if (Math.abs(translationY) <= scrollThreshold) {
            return 1 - (Math.abs(translationY) - threshold) / (scrollThreshold - threshold);
        }
        return 0;
    }

    /**
     * The footer is always placed last, after all mapped rows.
     */
    private void addFooter(List<BaseItem> items) {
        FooterItem footerItem = new FooterItem();
        items.add(footerItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view holders are registered in the shared ItemRegistry before any rows are bound,
        // because the adapter looks up layouts by item class.
        registerViewHolders();
        isInitData = false;
        // The list is cleared first, so the isEmpty check below always passes when arguments
        // exist, and onCreate always tries the cache.
        items.clear();
        if (savedInstanceState != null) {//后台被销毁
            translationY = savedInstanceState.getInt("translationY");
            startColor = savedInstanceState.getInt("startColor");
            endColor = savedInstanceState.getInt("endColor");
        }

        Bundle arguments = getArguments();
        // Without arguments the fragment keeps its defaults: no title, no linkUrl and page id 0.
        if (arguments == null) {
            return;
        }
        hasSignInfo = arguments.getBoolean("sign_info");
        type = arguments.getInt("type");
        pageId = arguments.getLong("id");
        linkUrl = arguments.getString("linkUrl");
        title = arguments.getString("title");
        emptyMsg = arguments.getString("emptyMsg");
        if (items.isEmpty()) {
            // Rows from the cache have no footer here. initData adds the footer when it shows
            // them.
            loadFromCache(title);
        }
    }

    private void saveToCache(String id, List<HomePageBean> list) {
        String json = JsonUtil.toJson(list);
        putCache(id, json);
    }

    public static void putCache(String id, String json) {
        pageCache.put(id, new SoftReference<>(json));
    }

    /**
     * Repeats the bean selection of homePageMapper on cached JSON, but it does not refresh isLogin
     * and adds no footer. A missing or cleared entry, or empty JSON, leaves items empty, and
     * initData then goes to the network.
     */
    private void loadFromCache(String id) {
        SoftReference<String> softReference = pageCache.get(id);
        if (softReference != null) {
            String json = softReference.get();
            if (!TextUtils.isEmpty(json)) {
                // The TypeToken keeps the generic element type, so Gson builds HomePageBean
                // objects rather than untyped maps.
                Type type = new TypeToken<ArrayList<HomePageBean>>() {
                }.getType();
                List<HomePageBean> list = JsonUtil.fromJson(json, type);

                List<BaseItem> resultItems = new ArrayList<>();
                if (list != null && !list.isEmpty()) {

                    if (!TextUtils.isEmpty(linkUrl)) {
                        for (HomePageBean bean : list) {
                            if (TextUtils.equals(linkUrl, bean.linkUrl)) {
                                resultItems.addAll(BaseItemMapper.mapHomePageByName(bean, "featured"));
                                break;
                            }
                        }
                    } else {
                        resultItems.addAll(BaseItemMapper.mapHomePageByName(list.get(0), "free"));
                    }

                }
                items.addAll(resultItems);
            }

        }

    }

    /**
     * Each row class is tied to its layout and view-holder class. The three horizontal-scroll
     * containers share zx_book_list_recycler_view but have different holders.
     */
    private void registerViewHolders() {
        ItemRegistry.getInstance()
                .register(Space.class, R.layout.zx_space, SpaceViewHolder.class);

        ItemRegistry.getInstance()
                .register(Banner.class, R.layout.zx_book_list_banner, BannerViewHolder.class);
        ItemRegistry.getInstance()
                .register(BannerItem.class, R.layout.zx_book_list_banner_item, BannerItemViewHolder.class);

        ItemRegistry.getInstance()
                .register(BannerTimer.class, R.layout.zx_book_list_banner_timer, BannerTimerViewHolder.class);
        ItemRegistry.getInstance()
                .register(BannerTimerItem.class, R.layout.zx_book_list_banner_timer_item, BannerTimerItemViewHolder.class);


        ItemRegistry.getInstance()
                .register(Grid.class, R.layout.zx_book_list_grid, GridViewHolder.class);
        ItemRegistry.getInstance()
                .register(GridItem.class, R.layout.zx_book_list_grid_item, GridItemViewHolder.class);

        ItemRegistry.getInstance()
                .register(Title.class, R.layout.zx_book_list_title, TitleViewHolder.class);
        ItemRegistry.getInstance()
                .register(TitleTimer.class, R.layout.zx_book_list_title_timer, TitleTimerViewHolder.class);


        ItemRegistry.getInstance()
                .register(OneRowHorizontalScroll.class, R.layout.zx_book_list_recycler_view, OneRowHorizontalScrollViewHolder.class);

        ItemRegistry.getInstance()
                .register(TwoRowHorizontalScroll.class, R.layout.zx_book_list_recycler_view, TwoRowHorizontalScrollViewHolder.class);
        ItemRegistry.getInstance()
                .register(TwoRowHorizontalScrollItem.class, R.layout.zx_book_list_two_row_horizontal_scroll_item, TwoRowHorizontalScrollItemViewHolder.class);

        ItemRegistry.getInstance()
                .register(ThreeRowHorizontalScroll.class, R.layout.zx_book_list_recycler_view, ThreeRowHorizontalScrollViewHolder.class);
        ItemRegistry.getInstance()
                .register(ThreeRowHorizontalScrollItem.class, R.layout.zx_book_list_three_row_horizontal_scroll_item, ThreeRowHorizontalScrollItemViewHolder.class);


        ItemRegistry.getInstance()
                .register(ImageName.class, R.layout.zx_book_list_image_name, ImageNameViewHolder.class);

        ItemRegistry.getInstance()
                .register(FourBookOneRow.class, R.layout.zx_book_list_four_book_one_row, FourBookOneRowViewHolder.class);

        ItemRegistry.getInstance()
                .register(OneBookTryRead.class, R.layout.zx_book_list_one_book_try_read, OneBookTryReadViewHolder.class);

        ItemRegistry.getInstance()
                .register(OneBookPopularityList.class, R.layout.zx_book_list_one_book_popularity_list, OneBookPopularityListViewHolder.class);
        ItemRegistry.getInstance()
                .register(OneBookDownload.class, R.layout.zx_book_list_one_book_download, OneBookDownloadViewHolder.class);


        ItemRegistry.getInstance()
                .register(CardList.class, R.layout.zx_book_list_ranking, CardListViewHolder.class);
        ItemRegistry.getInstance()
                .register(CardTab.class, R.layout.zx_book_list_card_tab_item, CardTabViewHolder.class);
        ItemRegistry.getInstance()
                .register(Card.class, R.layout.zx_book_list_card, CardViewHolder.class);
        ItemRegistry.getInstance()
                .register(CardItem.class, R.layout.zx_book_list_image_name_rank_item, CardItemViewHolder.class);

        ItemRegistry.getInstance()
                .register(ImageNameDesc.class, R.layout.zx_book_list_image_name_desc, ImageNameDescViewHolder.class);

        ItemRegistry.getInstance()
                .register(ImageNameReadCount.class, R.layout.zx_book_list_image_name_read_count, ImageNameReadCountViewHolder.class);

        ItemRegistry.getInstance()
                .register(FooterItem.class, R.layout.zx_footer_choiceneess_view, FooterViewHolder.class);

        ItemRegistry.getInstance()
                .register(GainReadTimeItem.class, R.layout.zx_ad_free_read_item, GainReadTimeViewHolder.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_home_page_child;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // The retry button in the error state runs the same load as the first display.
        mStateLayout.setOnRetryClickListener(this::initData);
        RecyclerView.ItemAnimator itemAnimator = getRecyclerView().getItemAnimator();
        // Change animations are turned off so that the frequent notifyItemChanged calls, such as
        // download progress, redraw in place without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // These four registrations pair with the removals in onDestroyView. Without those removals
        // the managers would keep calling back into a destroyed view.
        BookManager.getInstance().addOnBookDeletedListener(this);
        DownloadTaskManager.getInstance().addOnBookDownloadListener(this);
        AdAwardManager.getInstance().addListener(this);
        UserManager.getInstance().addUserChangeListener(this);
        // Old scroll listeners are cleared before this one is added, so the offset is not counted
        // twice if the view is set up again.
        getRecyclerView().clearOnScrollListeners();
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                translationY -= dy;
                mLinearGradientView.setTranslationY(translationY);
                // Only the visible tab updates the shared header alpha. Hidden tabs still track
                // their own offset and move their own gradient.
                if (isVisibleToUser) {
                    notifyTranslation(translationY);
                }
            }
        });


        // Colours restored from saved state are applied at once. Otherwise the gradient stays as
        // it is until a banner page selection sets the colours.
        if (startColor != LinearGradientView.DEFAULT_START_COLOR
                && endColor != LinearGradientView.DEFAULT_END_COLOR) {
            mLinearGradientView.setVisibility(View.VISIBLE);
            mLinearGradientView.setColors(startColor, endColor);
        }//否则绑定数据的时候再设置

        // These casts require the refresh layout and gradient view to sit in a FrameLayout. The
        // list starts below the status bar plus 48dp, and the gradient covers 188dp plus the
        // status bar.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getRefreshLayout().getLayoutParams();
        layoutParams.topMargin = DisplayUtil.getStatusBarHeight(mActivity) + ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_48);
        ((FrameLayout.LayoutParams) mLinearGradientView.getLayoutParams()).height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_188) + DisplayUtil.getStatusBarHeight(mActivity);
        scrollThreshold = DisplayUtil.dpToPx(mActivity, 80.0F);
    }


    /**
     * Does nothing until a listener is set through setTranslationListener.
     */
    private void notifyTranslation(int translationY) {
        if (translationListener != null) {
            // Same rule as getHeaderAlpha: pages without a banner always report alpha 0.
            float alpha = calcAlpha(hasBanner ? translationY : -1000);
            translationListener.onTranslationYChanged(alpha);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The values written here are the keys onCreate reads after the fragment is recreated.
        outState.putInt("translationY", translationY);
        // If the view is gone, no colours are saved, and onCreate later reads 0 for both.
        if (mLinearGradientView != null) {
            int[] startAndEndColor = mLinearGradientView.getStartAndEndColor();
            outState.putInt("startColor", startAndEndColor[0]);
            outState.putInt("endColor", startAndEndColor[1]);
        }

    }

    // UserChangeListener
    @Override
    public void onUserChanged(User user) {
        // An id of -1 counts as logged out, the same rule that updateLoginState uses.
        boolean isLogin = (user != null) && (user.id != -1);
        ArchAdapter adapter = getAdapter();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            BaseItem item = adapter.getItem(i);
            // Every GainReadTimeItem row is updated and redrawn. Other rows are left alone.
            if ((item instanceof GainReadTimeItem)) {
                GainReadTimeItem gainReadTimeItem = (GainReadTimeItem) item;
                gainReadTimeItem.isLogin = isLogin;
                adapter.notifyItemChanged(i);
            }
        }
    }

    // AdAwardListener
    @Override
    public void onAdAwardInfoUpdate(AdAwardBean adAwardBean) {
        // Award updates coming from the manager go through the same row patch used after a
        // reward-ad click.
        updateAdAwardInfo(adAwardBean);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BookManager.getInstance().removeOnBookDeletedListener(this);
        DownloadTaskManager.getInstance().removeOnBookDownloadListener(this);
        AdAwardManager.getInstance().removeListener(this);
        UserManager.getInstance().removeUserChangeListener(this);
    }

    @Override
    public boolean refreshable() {
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        // A page-exposure stat is sent only for types 4 to 7, with the page title as its property.
        if (type == 4 || type == 5 || type == 6 || type == 7) {
            StatsUtils.trackPageExposedWithProp("booklist", "title", title);
        }

        // On first display, rows already filled from the cache are shown at once, with the footer
        // added and no request sent. A pull-to-refresh always goes to the network.
        if (!isRefresh() && !items.isEmpty()) {
            addFooter(items);
            updateAdapter(items);
            return;
        }

        if (!isRefresh()) {
            // The loading view is shown only on first load. During pull-to-refresh the old content
            // stays visible.
            mStateLayout.showLoading();
        }
        // The page id and the base class's refresh count are sent. Mapping runs on the io thread,
        // and the result is handled on the main thread.
        addDisposable(ApiServiceFactory.getInstance().create(BookApiService.class)
                .getHomePage(pageId, getRefreshCount())
                .subscribeOn(Schedulers.io())
                .map(homePageMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> refreshFinish())//不管是异常还是成功都要关闭下拉
                .subscribe(list -> {
                    // A successful result replaces the stored rows, so later cache-less logic sees
                    // the fresh list.
                    items.clear();
                    items.addAll(list);
                    if (list.isEmpty()) {
                        mStateLayout.showEmptyMessage(emptyMsg);
                    } else {//显示数据
                        updateAdapter(list);
                    }
                }, e -> {
                    Logger.e(TAG, "initData error: ", e);
                    // A failed refresh keeps the rows already on screen. Only a failed first load
                    // shows the error view.
                    if (!isRefresh()) {
                        mStateLayout.showError();
                    }
                }));
    }

    /**
     * Sign-in flags are applied before the rows go into the adapter. All adapter rows are replaced
     * and fully redrawn. hasBanner is computed after the rows are added, because hasBannerItem
     * reads the adapter.
     */
    private void updateAdapter(List<BaseItem> items) {
        applySignInfo(items);

        mStateLayout.showContent();
        getAdapter().clearItems();
        getAdapter().addItems(items);
        getAdapter().notifyDataSetChanged();
        // 更新banner状态
        hasBanner = hasBannerItem();
    }

    private void applySignInfo(List<BaseItem> items) {
        // The parent HomePageFragment's current sign-in state overrides the sign_info argument.
        // Under any other parent the argument value is kept.
        Fragment fragment = getParentFragment();
        if (fragment instanceof HomePageFragment) {
            hasSignInfo = ((HomePageFragment) fragment).isSignedToday();
        }
        // Both the Grid and each of its GridItems get the flag. A null or empty gridItems list is
        // skipped.
        for (BaseItem item : items) {
            if (item instanceof Grid) {
                Grid grid = (Grid) item;
                grid.hasSignToday = hasSignInfo;
                if ((grid.gridItems != null) && !grid.gridItems.isEmpty()) {
                    for (GridItem gridItem : grid.gridItems) {
                        gridItem.hasSignToday = hasSignInfo;
                    }
                }
            }
        }
    }

    @Override
    public void onRefreshData() {//下拉刷新，从网络获取最新数据
        initData();
    }

    @Override
    public void onClick(ArchClickListener.Action action, Object extra, int position) {
        super.onClick(action, extra, position);
        // Actions not listed here are left to the base class, which has already handled the click
        // above.
        switch (action) {
            case DOWNLOAD_BOOK:
                downloadBook((OneBookDownload) extra);
                break;
            case BANNER_PAGE_SELECTED:
                BannerItem banner = (BannerItem) extra;
                // The banner's first two colours become the gradient's start and end colours, and
                // the view is made visible. Banners without colours leave the gradient unchanged.
                if (banner.colors != null && mLinearGradientView != null) {
                    mLinearGradientView.setVisibility(View.VISIBLE);
                    mLinearGradientView.setColors(banner.colors[0], banner.colors[1]);
                }
                break;
            case GAIN_FREE_READ_TIME:
                if (extra instanceof GainReadTimeItem) {
                    GainReadTimeItem item = (GainReadTimeItem) extra;
                    // A logged-in user gets the award info fetched on the io thread and handled on
                    // the main thread. A logged-out user is sent through login first, and the row
                    // is updated with the result.
                    if (item.isLogin) {
                        addDisposable(Observable.fromCallable(HomePageChildFragment::fetchAdAward)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(adAwardBean -> {
                                    handleRewardAd(adAwardBean);
                                }, e -> {
                                    logAdError(e);
                                }));
                    } else {//登录
                        addDisposable(UserManager.getInstance()
                                .loginForUserId(getContext())
                                .subscribe(userId -> {
                                    updateLoginState(item, position, userId);
                                }, e -> {
                                    showLoginError(e);
                                }));
                    }
                }
                break;
            default:
                break;
        }
    }

    private static AdAwardBean fetchAdAward() throws Exception {
        return AdAwardManager.getInstance().getAwardInfo();
    }

    /**
     * While the reward video is cooling down, nothing happens and the rows are not updated.
     * Otherwise the rows are refreshed with the award info, and the video opens only if an award
     * can still be claimed; if not, a toast says today's uses are finished.
     */
    private void handleRewardAd(AdAwardBean adAwardBean) throws Exception {
        if (RewardVideoManager.getInstance().checkCoolingDown(true, true)) {
            return;
        }

        updateAdAwardInfo(adAwardBean);

        if (adAwardBean.canReceive) {//可以领取
            AdAwardManager.getInstance().openGainRewardVideo(getContext(), "choiceness");
        } else {//广告次数已用完
            ToastUtil.showShort("今日次数已用完");
        }
    }

    private void logAdError(Throwable e) throws Exception {
        Logger.e(TAG, e);
    }

    /**
     * A returned id of -1 leaves the row in the logged-out state. The row is redrawn at the
     * clicked position.
     */
    private void updateLoginState(GainReadTimeItem item, int position, Long userId) throws Exception {
        item.isLogin = (userId != -1);
        getAdapter().notifyItemChanged(position);
    }

    /**
     * The toast asks the user to try logging in again.
     */
    private void showLoginError(Throwable e) throws Exception {
        Logger.e(TAG, e);
        ToastUtil.showShort("登录失败,请重新尝试");
    }

    /**
     * A null bean is ignored. The used count is derived from the row's own total: with totalCount
     * 5 and canReceiveTimes 2, usedCount becomes 3.
     */
    private void updateAdAwardInfo(AdAwardBean adAwardBean) {
        if (adAwardBean == null) {
            return;
        }
        ArchAdapter adapter = getAdapter();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            BaseItem item = adapter.getItem(i);
            if (item instanceof GainReadTimeItem) {
                GainReadTimeItem gainReadTimeItem = (GainReadTimeItem) item;
                gainReadTimeItem.usedCount = gainReadTimeItem.totalCount - adAwardBean.canReceiveTimes;
                gainReadTimeItem.endTime = adAwardBean.getEndTime();
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public boolean canScroll() {
        // Returns true only while the fragment is resumed and shown to the user.
        return isResumed() && isVisibleToUser;
    }

    /**
     * The download work runs on the io thread. Any failure is only logged, and the row status is
     * left to the download callbacks.
     */
    private void downloadBook(OneBookDownload oneBookDownload) {
        addDisposable(Observable.just(oneBookDownload)
                .subscribeOn(Schedulers.io())
                .doOnNext(item -> doDownloadBook(item))
                .subscribe(item -> {
                }, e -> Logger.e(TAG, e)));
    }

    /**
     * The book is added to the shelf first. All chapters are downloaded for "limited_free" books
     * or VIP users, and only the free chapters otherwise.
     */
    private static void doDownloadBook(OneBookDownload oneBookDownload) throws Exception {
        long userId = UserManager.getInstance().getUserId();
        boolean isVip = UserManager.getInstance().checkVipStatus(false, userId);
        BookManager.getInstance().addBookToShelfByInfo(oneBookDownload.id, oneBookDownload.name, oneBookDownload.imageUrl);
        if (TextUtils.equals("limited_free", oneBookDownload.type) || isVip) {
            BookManager.getInstance().downloadAllChapters(userId, oneBookDownload.id, oneBookDownload.name);
        } else {
            BookManager.getInstance().downloadFreeChapters(oneBookDownload.id, oneBookDownload.name);
        }
    }

    // BookDeletedListener start
    @Override
    public void onBookDeleted(long id, String name) {
        // A deleted book's row goes back to the download state with 0 progress.
        updateDownloadStatus(id, OneBookDownload.STATUS_DOWNLOAD, 0);
    }
    // BookDeletedListener end

    // BookDownloadListener start
    @Override
    public void onDownloadStart(long id, String name, Set<Long> chapters) {
        // 更新状态为下载中，下载进度为0
        updateDownloadStatus(id, OneBookDownload.STATUS_PROGRESS, 0);
    }

    @Override
    public void onDownloadProgress(long id, String name, Set<Long> total, Set<Long> success, Set<Long> failed) {
        // Integer percent, rounded down: 3 of 8 chapters gives 37.
        int percent = success.size() * 100 / total.size();
        updateDownloadStatus(id, OneBookDownload.STATUS_PROGRESS, percent);
    }

    @Override
    public void onDownloadComplete(long id, String name, Set<Long> total, Set<Long> success, Set<Long> failed) {
        // The download counts as finished only when the chapter set is non-empty and every chapter
        // succeeded. With 8 chapters and 7 successes the row goes back to the download state.
        int status = (total.isEmpty() || total.size() != success.size()) ? OneBookDownload.STATUS_DOWNLOAD : OneBookDownload.STATUS_DOWNLOAD_FINISH;
        updateDownloadStatus(id, status, 0);
    }
    // BookDownloadListener end

    private void updateDownloadStatus(long id, int status, int percent) {
        // Every OneBookDownload row with this id is updated and redrawn.
        ArchAdapter adapter = getAdapter();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            BaseItem item = adapter.getItem(i);
            if ((item instanceof OneBookDownload)) {
                OneBookDownload oneBookDownload = (OneBookDownload) item;
                if (oneBookDownload.id == id) {
                    // Only final states are stored in SharedPreferences, under the name followed
                    // by the id; the name "Abc" with id 42 gives the key "Abc42". Progress states
                    // are not stored.
                    if (status != OneBookDownload.STATUS_PROGRESS) {
                        SharedPrefsUtil.putInt2(oneBookDownload.name + oneBookDownload.id,status);
                    }
                    oneBookDownload.status = status;
                    oneBookDownload.downloadProgress = percent;
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * 签到红点
     */
    public void updateSignEntry(boolean hasSignToday) {
        // Only Grid rows with a non-empty gridItems list are checked, and a row is redrawn only
        // when its flag actually changes. This method sets only the Grid flag and leaves the
        // GridItem flags from applySignInfo as they were.
        Logger.d(TAG, "HomePageChildFragment---refreshEntry() called with: hasSignToday = [" + hasSignToday + "]");
        ArchAdapter adapter = getAdapter();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            BaseItem item = adapter.getItem(i);
            if ((item instanceof Grid)) {
                Grid grid = (Grid) item;
                if ((grid.gridItems != null) && !grid.gridItems.isEmpty()) {
                    if (grid.hasSignToday != hasSignToday) {//只有改变了，才需要刷新
                        grid.hasSignToday = hasSignToday;
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Scans the adapter's rows and returns true at the first Banner. A null adapter counts as
     * having no banner.
     */
    private boolean hasBannerItem() {
        ArchAdapter adapter = getAdapter();
        if (adapter != null) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                BaseItem item = adapter.getItem(i);
                if (item instanceof Banner) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this tab becomes visible, hasBanner is recomputed and its current alpha is pushed,
        // so the header matches this tab's own scroll position.
        if (isVisibleToUser) {
            hasBanner = hasBannerItem();
            notifyTranslation(translationY);
        }

    }

    /**
     * Receives the header alpha from calcAlpha, a value from 0 to 1, not the raw translation
     * offset.
     */
    public interface TranslationListener {
        void onTranslationYChanged(float alpha);
    }
}
