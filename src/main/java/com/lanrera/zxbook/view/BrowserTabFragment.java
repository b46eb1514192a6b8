/*
 * Shows a themed, pull-to-refresh list of book sections: the page-list API result is mapped into
 * BaseItem rows, whose item classes are tied to layouts and holders in onCreate. On a first load
 * with no cached rows it runs auto-login on an io thread before fetching. Later loads either
 * redisplay the cached items list or fetch again when refreshing. Book deletion, download,
 * ad-award and user-change callbacks patch the matching rows in the adapter and notify only those
 * positions. Theme changes recolor the refresh header and state layout, pass the theme to the bind
 * listener and rebind every row.
 */
package com.lanrera.zxbook.view;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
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
import com.lanrera.zxbook.book.homepage.HomePageBean;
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
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoManager;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardListener;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.utils.CtaHelper;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BrowserTabFragment extends RecyclerViewFragment implements BookManager.BookDeletedListener,
        DownloadTaskManager.OnBookDownloadListener, IBannerScroll, UserChangeListener, AdAwardListener, ThemeChangeListener {

    /**
     * Cache of the last non-empty list mapped from the API. Nothing in onDestroyView clears it, so
     * initData can redisplay it without a request when the view is built again.
     */
    private List<BaseItem> items = new ArrayList<>();
    /**
     * Mapping step that loadPageList runs on the io thread; an exception thrown by toBaseItems,
     * such as a non-success result, reaches the subscriber as onPageListError.
     */
    private Function<HttpResultBean<List<HomePageBean>>, List<BaseItem>> beanToItems = (bean) -> toBaseItems(bean);
    /**
     * Created in initView and installed as the adapter's bind listener; onThemeChanged pushes new
     * themes into it. It is null until initView runs, hence the null check there.
     */
    private ThemeColorUpdater bindListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Item classes must be registered before the adapter binds any row, because each row's
        // layout and holder are looked up by the item's class.
        registerItemTypes();
        CtaHelper.getInstance().runWhenReady(null, true);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Applies the theme that is current when the view is built, since onThemeChanged only
        // fires on later changes.
        updateLoadingState(BrowserThemeManager.getTheme());
        //刷新
        mStateLayout.setOnRetryClickListener(this::initData);

        // Turning off change animations lets the frequent notifyItemChanged calls from download
        // progress and award updates redraw rows in place without a cross-fade.
        RecyclerView.ItemAnimator animator = getRecyclerView().getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // Each listener added here is removed in onDestroyView, except the theme listener, which
        // stays until onDestroy.
        BookManager.getInstance().addOnBookDeletedListener(this);
        DownloadTaskManager.getInstance().addOnBookDownloadListener(this);
        AdAwardManager.getInstance().addListener(this);
        UserManager.getInstance().addUserChangeListener(this);
        bindListener = new ThemeColorUpdater();
        getAdapter().setOnBindViewHolderListener(bindListener);
        BrowserThemeManager.addThemeListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        StatsUtils.trackPageExposedWithProp("browser_tab", "title", "");
        // A cached list is shown again; a FooterItem is appended only if toBaseItems did not
        // already add one.
        if (!isRefresh() && !items.isEmpty()) {
            if (!(items.get(items.size() - 1) instanceof FooterItem)) {
                appendFooter(items);
            }
            showItems(items);
        } else if (isRefresh()) {
            // A refresh always goes to the network, even when cached items exist.
            loadPageList();
        } else {
            // First load with no cache: show the loading view, run auto-login on io, then fetch
            // the page list. If auto-login throws, the error view is shown and no fetch is made.
            mStateLayout.showLoading();
            addDisposable(Observable.fromCallable(BrowserTabFragment::refreshUserInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(b -> onUserRefreshed(b), e -> onInitDataError(e)));
        }
    }

    /**
     * Runs on the io thread; the returned value only signals success to onUserRefreshed.
     */
    private static Boolean refreshUserInfo() throws Exception {
        UserManager.getInstance().autoLogin();
        return true;
    }

    private void onUserRefreshed(Boolean b) throws Exception {
        loadPageList();
    }

    private void onInitDataError(Throwable e) throws Exception {
        Logger.d(TAG, "initData: showErrorView");
        mStateLayout.showError();
    }

    /**
     * Night theme uses a white refresh header, the dark state layout and half opacity on the
     * refresh layout; day reverses all three.
     */
    private void updateLoadingState(int theme) {
        if (theme == BrowserThemeManager.THEME_NIGHT) {
            getRefreshLayout().tintHeaderWhite();
            mStateLayout.setDarkTheme();
            getRefreshLayout().setAlpha(0.5f);
        } else {
            getRefreshLayout().tintHeaderBlack();
            mStateLayout.setLightTheme();
            getRefreshLayout().setAlpha(1f);
        }
    }

    /**
     * The request and the bean-to-item mapping both run on io, and results arrive on the main
     * thread. doOnTerminate ends the refresh animation on both success and error.
     */
    private void loadPageList() {
        addDisposable(ApiServiceFactory.getInstance().create(BookApiService.class)
                .getPageList(0, "weather", 0).subscribeOn(Schedulers.io()).map(beanToItems).observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> onRequestTerminated())
                .subscribe((list) -> onPageListLoaded(list),
                        (e) -> onPageListError(e)));
    }

    private void onRequestTerminated() throws Exception {
        refreshFinish();
    }

    /**
     * An empty result keeps both the cache and whatever rows are shown. For example, a refresh
     * returning no sections while ten rows are visible just shows content; the empty view appears
     * only when the adapter has no rows.
     */
    private void onPageListLoaded(List list) throws Exception {
        if (!list.isEmpty()) {
            items.clear();
            items.addAll(list);
            showItems(list);
        } else if (getAdapter().getItems().isEmpty()) {
            mStateLayout.showEmpty();
        } else {
            mStateLayout.showContent();
        }
    }

    /**
     * If rows are already on screen, a failed request keeps them visible instead of replacing them
     * with the error view.
     */
    private void onPageListError(Throwable e) throws Exception {
        Logger.e(TAG, "initData error: ", e);
        if (getAdapter().getItemCount() == 0) {
            mStateLayout.showError();
        } else {
            mStateLayout.showContent();
        }
    }

    /**
     * Replaces the whole adapter content and does a full rebind, so the list passed in becomes the
     * only source of rows.
     */
    private void showItems(List<BaseItem> list) {
        mStateLayout.showContent();
        getAdapter().clearItems();
        getAdapter().addItems(list);
        getAdapter().notifyDataSetChanged();
    }

    private void appendFooter(List<BaseItem> list) {
        list.add(new FooterItem());
    }


    @Override
    public void onUserChanged(User user) {
        // A user id of -1 counts as logged out, the same as a null user.
        boolean loggedIn = user != null && user.id != -1L;
        ArchAdapter adapter = getAdapter();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            BaseItem item = adapter.getItem(i);
            // Only GainReadTimeItem rows depend on login state, so only their positions are
            // notified.
            if (item instanceof GainReadTimeItem) {
                ((GainReadTimeItem) item).isLogin = loggedIn;
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onAdAwardInfoUpdate(AdAwardBean bean) {
        applyAdAwardInfo(bean);
    }

    /**
     * Used count is derived from the award info: with totalCount 5 and canReceiveTimes 2,
     * usedCount becomes 3. A null bean leaves the rows untouched.
     */
    private void applyAdAwardInfo(AdAwardBean bean) {
        if (bean == null) {
            return;
        }
        ArchAdapter adapter = getAdapter();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            BaseItem item = adapter.getItem(i);
            if (item instanceof GainReadTimeItem) {
                GainReadTimeItem freeReadItem = (GainReadTimeItem) item;
                freeReadItem.usedCount = freeReadItem.totalCount - bean.canReceiveTimes;
                freeReadItem.endTime = bean.getEndTime();
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Does nothing before the refresh layout exists.
     */
    public void refreshData() {
        if (getRefreshLayout() != null) {
            getRefreshLayout().autoRefresh();
        }
    }

    /**
     * 注册view类型与对应的viewHolder
     */
    private void registerItemTypes() {
        // Each item class maps to exactly one layout and holder. The one-, two- and three-row
        // horizontal scroll containers share the same recycler view layout and differ only in
        // their holder.
        ItemRegistry.getInstance().register(Space.class, R.layout.zx_space, SpaceViewHolder.class);
        ItemRegistry.getInstance().register(Banner.class, R.layout.zx_book_list_banner, BannerViewHolder.class);
        ItemRegistry.getInstance().register(BannerItem.class, R.layout.zx_book_list_banner_item, BannerItemViewHolder.class);
        ItemRegistry.getInstance().register(BannerTimer.class, R.layout.zx_book_list_banner_timer, BannerTimerViewHolder.class);
        ItemRegistry.getInstance().register(BannerTimerItem.class, R.layout.zx_book_list_banner_timer_item, BannerTimerItemViewHolder.class);
        ItemRegistry.getInstance().register(Grid.class, R.layout.zx_book_list_grid, GridViewHolder.class);
        ItemRegistry.getInstance().register(GridItem.class, R.layout.zx_book_list_grid_item, GridItemViewHolder.class);
        ItemRegistry.getInstance().register(Title.class, R.layout.zx_book_list_title, TitleViewHolder.class);
        ItemRegistry.getInstance().register(TitleTimer.class, R.layout.zx_book_list_title_timer, TitleTimerViewHolder.class);
        ItemRegistry.getInstance().register(OneRowHorizontalScroll.class, R.layout.zx_book_list_recycler_view, OneRowHorizontalScrollViewHolder.class);
        ItemRegistry.getInstance().register(TwoRowHorizontalScroll.class, R.layout.zx_book_list_recycler_view, TwoRowHorizontalScrollViewHolder.class);
        ItemRegistry.getInstance().register(TwoRowHorizontalScrollItem.class, R.layout.zx_book_list_two_row_horizontal_scroll_item, TwoRowHorizontalScrollItemViewHolder.class);
        ItemRegistry.getInstance().register(ThreeRowHorizontalScroll.class, R.layout.zx_book_list_recycler_view, ThreeRowHorizontalScrollViewHolder.class);
        ItemRegistry.getInstance().register(ThreeRowHorizontalScrollItem.class, R.layout.zx_book_list_three_row_horizontal_scroll_item, ThreeRowHorizontalScrollItemViewHolder.class);
        ItemRegistry.getInstance().register(ImageName.class, R.layout.zx_book_list_image_name, ImageNameViewHolder.class);
        ItemRegistry.getInstance().register(FourBookOneRow.class, R.layout.zx_book_list_four_book_one_row, FourBookOneRowViewHolder.class);
        ItemRegistry.getInstance().register(OneBookTryRead.class, R.layout.zx_book_list_one_book_try_read, OneBookTryReadViewHolder.class);
        ItemRegistry.getInstance().register(OneBookPopularityList.class, R.layout.zx_book_list_one_book_popularity_list, OneBookPopularityListViewHolder.class);
        ItemRegistry.getInstance().register(OneBookDownload.class, R.layout.zx_book_list_one_book_download, OneBookDownloadViewHolder.class);
        ItemRegistry.getInstance().register(CardList.class, R.layout.zx_book_list_ranking, CardListViewHolder.class);
        ItemRegistry.getInstance().register(CardTab.class, R.layout.zx_book_list_card_tab_item, CardTabViewHolder.class);
        ItemRegistry.getInstance().register(Card.class, R.layout.zx_book_list_card, CardViewHolder.class);
        ItemRegistry.getInstance().register(CardItem.class, R.layout.zx_book_list_image_name_rank_item, CardItemViewHolder.class);
        ItemRegistry.getInstance().register(ImageNameDesc.class, R.layout.zx_book_list_image_name_desc, ImageNameDescViewHolder.class);
        ItemRegistry.getInstance().register(ImageNameReadCount.class, R.layout.zx_book_list_image_name_read_count, ImageNameReadCountViewHolder.class);
        ItemRegistry.getInstance().register(FooterItem.class, R.layout.zx_footer_choiceneess_view, FooterViewHolder.class);
        ItemRegistry.getInstance().register(GainReadTimeItem.class, R.layout.zx_ad_free_read_item, GainReadTimeViewHolder.class);
    }


    /**
     * 列表转基本item
     */
    private List toBaseItems(HttpResultBean bean) throws Exception {
        // A non-success result throws with the server's message, which loadPageList delivers to
        // onPageListError.
        if (bean.isSuccess()) {
            List<BaseItem> baseItems = new ArrayList<>();
            List<HomePageBean> homePageBeans = (List<HomePageBean>) bean.getValue();
            // A null or empty value yields an empty list with no footer, which onPageListLoaded
            // treats as nothing new.
            if (homePageBeans != null && !homePageBeans.isEmpty()) {
                // 目前只取其中之一
                HomePageBean homePageBean = homePageBeans.get(0);
                // The login state is stored on the bean before mapping so the mapped rows start
                // with the right state.
                homePageBean.isLogin = UserManager.getInstance().isLoggedIn();
                baseItems.addAll(BaseItemMapper.mapHomePageByName(homePageBean, "browser_tab"));
                // The footer is added only when sections were mapped, which is why initData checks
                // for it before adding one to the cache.
                appendFooter(baseItems);
            }
            return baseItems;
        } else {
            throw new Exception(bean.getMessage());
        }
    }

    @Override
    public boolean canScroll() {
        // Banner auto-scroll is allowed only while the fragment is resumed and visible to the
        // user.
        return isResumed() && isVisibleToUser;
    }

    /**
     * The book, download, ad-award and user listeners are removed here. The theme listener is
     * removed in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BookManager.getInstance().removeOnBookDeletedListener(this);
        DownloadTaskManager.getInstance().removeOnBookDownloadListener(this);
        AdAwardManager.getInstance().removeListener(this);
        UserManager.getInstance().removeUserChangeListener(this);
    }

    @Override
    public void onRefreshData() {
        // Pull-to-refresh goes through initData, which fetches again when isRefresh() reports a
        // refresh in progress.
        initData();
    }

    @Override
    public void onClick(ArchClickListener.Action action, Object value, int position) {
        super.onClick(action, value, position);
        switch (action) {
            case DOWNLOAD_BOOK:
                // The value passed with DOWNLOAD_BOOK must be a OneBookDownload, because it is
                // cast without a check.
                startDownloadBook((OneBookDownload) value);
                break;
            case GAIN_FREE_READ_TIME:
                if (value instanceof GainReadTimeItem) {
                    GainReadTimeItem freeReadTimeItem = (GainReadTimeItem) value;
                    // A logged-in row fetches award info on io and tries to claim it. Otherwise
                    // the click only starts the login flow and updates the row's login flag,
                    // without claiming in the same click.
                    if (freeReadTimeItem.isLogin) {
                        addDisposable(Observable.fromCallable(BrowserTabFragment::fetchAdAward).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(bean -> onAdAwardClaim(bean), e -> onAwardError(e)));
                    } else {
                        addDisposable(UserManager.getInstance().loginForUserId(getContext()).subscribe(l -> onLoginStateFetched(freeReadTimeItem, position, l), e -> onLoginError(e)));
                    }
                }
                break;
        }
    }

    private static AdAwardBean fetchAdAward() throws Exception {
        return AdAwardManager.getInstance().getAwardInfo();
    }

    /**
     * While the reward video is cooling down the click returns before touching the row. Otherwise
     * the row counts are refreshed first, then the reward video opens if an award can be received;
     * if not, a toast says today's attempts are used up.
     */
    private void onAdAwardClaim(AdAwardBean bean) throws Exception {
        if (RewardVideoManager.getInstance().checkCoolingDown(true, true)) {
            return;
        }
        applyAdAwardInfo(bean);
        if (bean.canReceive) {
            AdAwardManager.getInstance().openGainRewardVideo(getContext(), "choiceness");
        } else {
            ToastUtil.showShort("今日次数已用完");
        }
    }

    private void onAwardError(Throwable e) throws Exception {
        Logger.e(TAG, e);
    }

    /**
     * A user id of -1 means the login gave no user. The clicked row's flag is set either way and
     * only that position is rebound.
     */
    private void onLoginStateFetched(GainReadTimeItem freeReadTimeItem, int position, Long userId) throws Exception {
        if (userId != -1L) {
            freeReadTimeItem.isLogin = true;
            getAdapter().notifyItemChanged(position);
        } else {
            freeReadTimeItem.isLogin = false;
            getAdapter().notifyItemChanged(position);
        }
    }

    private void onLoginError(Throwable e) throws Exception {
        Logger.e(TAG, e);
        ToastUtil.showShort("登录失败,请重新尝试");
    }

    private void startDownloadBook(OneBookDownload item) {
        // Adding to the shelf and starting the download run on io. The result is not observed and
        // errors are logged.
        addDisposable(Observable.just(item).subscribeOn(Schedulers.io()).doOnNext(item2 -> {
            addDownloadedBook(item2);
        }).subscribe(item2 -> { }, e -> Logger.e(TAG, e)));
    }

    /**
     * The book goes onto the shelf before its chapters are fetched. Limited-free books and VIP
     * users get every chapter; everyone else gets only the free chapters.
     */
    private static void addDownloadedBook(OneBookDownload item2) throws Exception {
        long userId = UserManager.getInstance().getUserId();
        boolean isVip = UserManager.getInstance().checkVipStatus(false, userId);
        BookManager.getInstance().addBookToShelfByInfo(item2.id, item2.name, item2.imageUrl);
        if ("limited_free".equals(item2.type) || isVip) {
            BookManager.getInstance().downloadAllChapters(userId, item2.id, item2.name);
        } else {
            BookManager.getInstance().downloadFreeChapters(item2.id, item2.name);
        }
    }

    @Override
    public void onBookDeleted(long bookId, String bookName) {
        // Deleting a book resets its row to status 0, which updateItemStatus also stores.
        updateItemStatus(bookId, 0, 0);
    }

    @Override
    public void onDownloadStart(long bookId, String bookName, Set<Long> downloadedIds) {
        updateItemStatus(bookId, 1, 0);
    }

    @Override
    public void onDownloadProgress(long bookId, String bookName, Set<Long> downloadingIds, Set<Long> successIds, Set<Long> errorIds) {
        // Percent done uses integer math with the multiplication first: 3 successes of 12
        // downloading ids gives 300 / 12 = 25.
        updateItemStatus(bookId, 1, successIds.size() * 100 / downloadingIds.size());
    }

    @Override
    public void onDownloadComplete(long bookId, String bookName, Set<Long> allIds, Set<Long> successIds, Set<Long> errorIds) {
        // Status 3 needs a non-empty id set in which every id succeeded. For example, 10 successes
        // out of 12 resets the row to 0.
        updateItemStatus(bookId, !allIds.isEmpty() && allIds.size() == successIds.size() ? 3 : 0, 0);
    }

    // status: 0 = not downloaded, 1 = downloading, 3 = downloaded
    private void updateItemStatus(long bookId, int status, int downloadProgress) {
        ArchAdapter adapter = getAdapter();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            BaseItem item = adapter.getItem(i);
            // The loop does not stop at the first match, so every row for the same book is
            // updated.
            if (item instanceof OneBookDownload) {
                OneBookDownload oneDownloadItem = (OneBookDownload) item;
                if (oneDownloadItem.id != bookId) {
                    continue;
                }
                // Only the final states 0 and 3 are stored, under the key name + id; the
                // in-progress state 1 is never stored.
                if (status != 1) {
                    SharedPrefsUtil.putInt2(oneDownloadItem.name + oneDownloadItem.id, status);
                }
                oneDownloadItem.status = status;
                oneDownloadItem.downloadProgress = downloadProgress;
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The theme listener outlives the view until this point, so onThemeChanged can run while
        // no view exists; it null-checks the bind listener and the adapter.
        BrowserThemeManager.removeThemeListener(this);
    }

    @Override
    public boolean refreshable() {
        return true;
    }

    @Override
    public void onThemeChanged(int theme) {
        updateLoadingState(theme);
        if (bindListener != null) {
            bindListener.setTheme(theme);
        }
        ArchAdapter adapter = getAdapter();
        if (adapter != null) {
            // A full rebind makes every holder repaint through the bind listener with the new
            // theme.
            adapter.notifyDataSetChanged();
        }
    }
}
