/*
 * Shows a pull-to-refresh list of book modules, either from items handed in through fragment
 * arguments or fetched from a book API chosen by an integer list type. onCreate registers each
 * item class with its layout and view holder in ItemRegistry and then reads the arguments.
 * initData either shows the stored items or calls requestPage, whose observable maps the HTTP
 * result into a BaseItem list ending in a FooterItem. While the view exists, the fragment listens
 * to BookManager and DownloadTaskManager, and updateBookStatus pushes deletions and download
 * progress into matching OneBookDownload rows.
 */
package com.lanrera.zxbook.book.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.base.stat.StatPageInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.choiceness.FooterItem;
import com.lanrera.zxbook.book.choiceness.FooterViewHolder;
import com.lanrera.zxbook.book.download.DownloadTaskManager;
import com.lanrera.zxbook.book.homepage.HomePageBean;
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
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BookListFragment extends RecyclerViewFragment implements BookManager.BookDeletedListener, DownloadTaskManager.OnBookDownloadListener, IBannerScroll {
    private static final String TAG = "BookListFragment";
    /**
     * Chooses which API requestPage calls and whether initData records a page exposure; it is read
     * from the "list_type" argument and is 0 when that key is absent.
     */
    private int listType;
    /**
     * Id sent with every page request; newInstance never sets "id", so fragments built that way
     * request with 0.
     */
    private long bookId;
    /**
     * Query parameter "pageType" from the link, used only by requestPage's default branch
     * (getPageList).
     */
    private String pageType;
    /**
     * When set, homePageMapper keeps only the returned page whose linkUrl equals this value; when
     * empty, it takes the first page.
     */
    private String linkUrl;
    private String title;
    /**
     * Text shown by the state layout when a request returns no items; it is null unless the
     * "emptyMsg" argument was supplied.
     */
    private String emptyMsg;
    /**
     * Items currently backing the list: seeded from the "data" argument in onCreate and replaced
     * wholesale by each successful request.
     */
    private List<BaseItem> items = new ArrayList<>();

    /**
     * Page size forwarded only to the guess-you-like and same-author requests (types 6, 7 and 9);
     * 0 when the "size" argument is absent.
     */
    private int size = 0;
    //是否延迟加载
    private boolean lazyLoad = true;

    /**
     * Builds a fragment whose arguments carry the items, type, title and lazy flag but no id,
     * pageType, linkUrl or size, so those fields keep their defaults in onCreate.
     */
    public static BookListFragment newInstance(int listType, String title, boolean lazyLoad, List<BaseItem> items) {
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable value
        // and the List interface is not one.
        args.putSerializable("data", new ArrayList<>(items));
        args.putInt("list_type", listType);
        args.putString("title", title);
        args.putBoolean("lazyLoad", lazyLoad);
        BookListFragment fragment = new BookListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Derives the list type and page id from the module's link URL and bundles them with a copy of
     * the items; lazy loading is always switched on here.
     */
    public static Bundle buildArguments(HomePageBean item, List<BaseItem> items) {
        String linkUrl = item.linkUrl;
        Uri uri = Uri.parse(linkUrl);
        String path = uri.getPath();
        // getQueryParameter returns null when the parameter is missing, which matters for the
        // equality test below.
        String pageType = uri.getQueryParameter("pageType");
        String idStr = uri.getQueryParameter("pageId");
        // A missing or unparsable pageId is read with 0 given as the fallback value.
        long id = StringUtil.parseLong(idStr, 0);
        int listType;
        // Any path other than "/list_page" gives type 1 (home page request). For "/list_page", a
        // pageType that is present but empty gives type 2 (free page). A non-empty or absent
        // pageType gives type 3, because TextUtils.equals(null, "") is false, and type 3 falls to
        // requestPage's default getPageList branch.
        if (!"/list_page".equals(path)) {
            listType = 1;
        } else {
            if (TextUtils.equals(pageType, "")) {
                listType = 2;
            } else {
                listType = 3;
            }
        }
        String title = item.title;

        Bundle arguments = new Bundle();
        arguments.putSerializable("data", new ArrayList<>(items));
        arguments.putInt("list_type", listType);
        arguments.putLong("id", id);
        arguments.putString("pageType", pageType);
        arguments.putString("linkUrl", linkUrl);
        arguments.putString("title", title);
        arguments.putBoolean("lazyLoad", true);
        return arguments;
    }


    /**
     * Start a single BookListFragment
     *
     * @param context  context
     * @param listType 列表类型
     * @param bookId   查询列表的id
     */
    public static void startTitle(Context context, int listType, long bookId, int size, String title) {
        // Passes a null parent, so onCreate would store no parent info or search id for
        // statistics.
        startTitle(context, listType, bookId, size, title, null);
    }

    /**
     * Start a single BookListFragment
     *
     * @param context  context
     * @param listType 列表类型
     * @param bookId   查询列表的id
     */
    public static void startTitle(Context context, int listType, long bookId, int size, String title, SearchItemInfo parent) {
        // The extras use the same keys that onCreate reads from the arguments ("list_type",
        // "title", "id", "size", "emptyMsg", "parent_item"), plus "type" set to "booklist".
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("type", "booklist");
        intent.putExtra("list_type", listType);
        intent.putExtra("title", title);
        intent.putExtra("id", bookId);
        intent.putExtra("parent_item", parent);
        // A size of 0 is left out rather than stored, and a missing "size" reads back as 0 anyway.
        if (size != 0) {
            intent.putExtra("size", size);
        }
        intent.putExtra("emptyMsg", ResourceUtil.getString2(R.string.zx_book_list_empty));
        context.startActivity(intent);
    }

    /**
     * Convenience overload with size 0, so no "size" extra is written.
     */
    public static void startTitle(Context context, int listType, long bookId, String title) {
        startTitle(context, listType, bookId, 0, title);
    }

    /**
     * Turns a home-page style response into display items. Throwing on an unsuccessful result
     * sends the flow to the error consumer in initData instead of showing an empty list.
     */
    private Function<HttpResultBean<List<HomePageBean>>, List<BaseItem>> homePageMapper = new Function<HttpResultBean<List<HomePageBean>>, List<BaseItem>>() {
        @Override
        public List<BaseItem> apply(HttpResultBean<List<HomePageBean>> result) throws Exception {
            if (!result.isSuccess()) {
                throw new Exception(result.getMessage());
            }
            List<BaseItem> items = new ArrayList<>();
            List<HomePageBean> data = result.getValue();
            if (data != null && !data.isEmpty()) {
                // Only the first page whose linkUrl matches is used. If none matches, items stays
                // empty but the footer is still added below, so initData shows a list holding just
                // the footer instead of the empty message.
                if (!TextUtils.isEmpty(linkUrl)) {
                    for (HomePageBean pageBean : data) {
                        if (TextUtils.equals(linkUrl, pageBean.linkUrl)) {
                            items.addAll(BaseItemMapper.mapHomePage(pageBean, new StatPageInfo("featured")));
                            break;
                        }
                    }
                } else {
                    //取第一个
                    HomePageBean homePageBean = data.get(0);
                    items.addAll(BaseItemMapper.mapHomePage(homePageBean, new StatPageInfo("free")));
                }
                // The footer is appended only when the server returned at least one page; null or
                // empty data yields an empty list, which initData turns into the empty message.
                addFooter(items);
            }
            return items;
        }
    };

    /**
     * Appends a FooterItem; initData checks for one at the end of the stored list so that a second
     * footer is not added.
     */
    private void addFooter(List<BaseItem> items) {
        items.add(new FooterItem());
    }

    /**
     * Shared statistics context for flat book lists; onCreate attaches the parent search item and
     * its search id when one was passed.
     */
    private StatPageInfo statPageInfo = new StatPageInfo("booklist");

    /**
     * Turns a flat list of book entries into display items labelled with this fragment's title and
     * statPageInfo. Like homePageMapper, it throws on an unsuccessful result and adds a footer
     * only when entries came back.
     */
    private Function<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>, List<BaseItem>> bookListMapper = new Function<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>, List<BaseItem>>() {
        @Override
        public List<BaseItem> apply(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> result) throws Exception {
            if (!result.isSuccess()) {
                throw new Exception(result.getMessage());
            }
            List<BaseItem> items = new ArrayList<>();
            List<HomePageBean.ModuleBean.ItemsBean> data = result.getValue();
            if (data != null && !data.isEmpty()) {
                items.addAll(BaseItemMapper.mapItemList(data, title, statPageInfo));
                addFooter(items);
            }

            return items;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration runs before the arguments are read, so every item type the mappers or
        // arguments can produce has a layout and view holder by the time the adapter binds it.
        super.onCreate(savedInstanceState);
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
        // The one-, two- and three-row horizontal scroll containers share one recycler view layout
        // and differ only in their view holder; their child items register separate layouts.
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
        Bundle arguments = getArguments();
        Log.d(TAG, "onCreate: arguments = " + arguments);
        if (arguments != null) {
            // Unchecked cast: the "data" argument is expected to be the ArrayList written by
            // newInstance or buildArguments.
            ArrayList<BaseItem> items = (ArrayList<BaseItem>) arguments.getSerializable("data");
            if (items != null) {
                this.items.addAll(items);
            }
            // Every field here is overwritten whenever an arguments bundle exists, so a bundle
            // without "lazyLoad" turns lazy loading off (Bundle.getBoolean defaults to false)
            // despite the field initializer.
            listType = arguments.getInt("list_type");
            bookId = arguments.getLong("id");
            pageType = arguments.getString("pageType");
            linkUrl = arguments.getString("linkUrl");
            title = arguments.getString("title");
            lazyLoad = arguments.getBoolean("lazyLoad");
            size = arguments.getInt("size");
            emptyMsg = arguments.getString("emptyMsg");
            // The parent item is set even when null; a search id is copied only when a parent
            // exists.
            SearchItemInfo item = (SearchItemInfo) arguments.getSerializable("parent_item");
            statPageInfo.setParentInfo(item);
            if (item != null) statPageInfo.setSearchId(item.getSearchId());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Retrying from the error state runs the same initData path as a first load.
        mStateLayout.setOnRetryClickListener(this::initData);
        // Change animations are turned off so that the repeated notifyItemChanged calls from
        // download progress redraw rows in place instead of cross-fading them.
        RecyclerView.ItemAnimator itemAnimator = getRecyclerView().getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // These registrations are paired with the removals in onDestroyView, so callbacks only
        // reach the adapter while the view exists.
        BookManager.getInstance().addOnBookDeletedListener(this);
        DownloadTaskManager.getInstance().addOnBookDownloadListener(this);
    }

    /**
     * banner是否可以不停的轮播
     */
    @Override
    public boolean canScroll() {
        // Banner auto-scrolling is allowed only while the fragment is resumed and its visibility
        // flag is set; either condition alone stops it.
        return isResumed() && isVisibleToUser;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BookManager.getInstance().removeOnBookDeletedListener(this);
        DownloadTaskManager.getInstance().removeOnBookDownloadListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        Logger.d(TAG, "initData: title = " + title);
        // Page exposure is tracked only for types 4 to 7; types 8 and 9 also load flat book lists
        // but are not tracked here.
        if (listType == 4 || listType == 5 || listType == 6 || listType == 7) {
            StatsUtils.trackPageExposedWithProp("booklist", "title", title);
        }
        // A first load with items passed in through arguments shows them directly with no network
        // request; a pull-to-refresh always goes to the server. A footer is appended to the stored
        // list only when it does not already end with one.
        if (!isRefresh() && !items.isEmpty()) {
            // The adapter is cleared first so that re-running this branch does not duplicate rows.
            getAdapter().clearItems();
            if (!(items.get(items.size() - 1) instanceof FooterItem)) {
                addFooter(items);
            }
            getAdapter().addItems(items);
            getAdapter().notifyDataSetChanged();
        } else {
            if (!isRefresh()) {
                // The full-screen loading view is shown only on a first load; during a
                // pull-to-refresh the current rows stay visible.
                mStateLayout.showLoading();
            }
            // The refresh count is used as the page number. Results are observed on the main
            // thread because the consumers touch the adapter and the state layout.
            addDisposable(requestPage(getRefreshCount())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new io.reactivex.functions.Action() {
                        @Override
                        public void run() throws Exception {
                            // Runs on both success and error, so the refresh indicator is always
                            // released.
                            refreshFinish();
                        }
                    })
                    .subscribe(new Consumer<List<BaseItem>>() {
                        @Override
                        public void accept(List<BaseItem> items) throws Exception {
                            // The lambda parameter shadows the field, hence the explicit
                            // outer-class reference. The stored list is replaced even when empty,
                            // so a later first-load call with no items will fetch again.
                            BookListFragment.this.items.clear();
                            BookListFragment.this.items.addAll(items);
                            if (items.isEmpty()) {
                                // The adapter is not cleared in this case, so rows from an earlier
                                // load may remain behind the empty message.
                                mStateLayout.showEmptyMessage(emptyMsg);
                            } else {
                                mStateLayout.showContent();
                                getAdapter().clearItems();
                                getAdapter().addItems(items);
                                getAdapter().notifyDataSetChanged();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.e(TAG, "initData error: ", throwable);
                            // A failed refresh only logs and keeps the existing content; only a
                            // failed first load switches to the error view with its retry button.
                            if (!isRefresh()) {
                                mStateLayout.showError();
                            }
                        }
                    }));
        }
    }

    /**
     * Selects the endpoint by listType. Types 1 and 2 and the default return page structures
     * mapped by homePageMapper; types 4 to 9 return flat book entries mapped by bookListMapper.
     * Every request subscribes on the IO scheduler, so the mapping also runs off the main thread.
     */
    private Observable<List<BaseItem>> requestPage(int page) {
        BookApiService apiService = ApiServiceFactory.getInstance().create(BookApiService.class);
        switch (listType) {
            case 1: {
                Observable<HttpResultBean<List<HomePageBean>>> observable = apiService.getHomePage(bookId, page);
                return observable.subscribeOn(Schedulers.io()).map(homePageMapper);
            }
            case 2: {
                Observable<HttpResultBean<List<HomePageBean>>> observable = apiService.getFreePage(bookId, page);
                return observable.subscribeOn(Schedulers.io()).map(homePageMapper);
            }
            case 4: {
                Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> observable = apiService.getBookList(bookId, page);
                return observable.subscribeOn(Schedulers.io()).map(bookListMapper);
            }
            case 5: {
                Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> observable = apiService.getDiscountList(bookId, page);
                return observable.subscribeOn(Schedulers.io()).map(bookListMapper);
            }
            case 6: {

                // Only types 6, 7 and 9 pass the size field; the other endpoints take the id and
                // page alone.
                Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> observable = apiService.getGuestYouLike(bookId, size, page);
                return observable.subscribeOn(Schedulers.io()).map(bookListMapper);
            }
            case 7: {
                // Types 7 and 9 call the same endpoint and differ only in this boolean flag, false
                // here and true for type 9.
                Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> observable = apiService.getSameAuthor(bookId, false, size, page);
                return observable.subscribeOn(Schedulers.io()).map(bookListMapper);
            }
            case 9: {
                Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> observable = apiService.getSameAuthor(bookId, true, size, page);
                return observable.subscribeOn(Schedulers.io()).map(bookListMapper);
            }
            case 8: {
                Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> observable = apiService.getTaskFreeList(bookId, page);
                return observable.subscribeOn(Schedulers.io()).map(bookListMapper);
            }
            default: {
                // Reached for type 3, which buildArguments produces, and for any other unlisted
                // value; the request uses pageType.
                Observable<HttpResultBean<List<HomePageBean>>> observable = apiService.getPageList(bookId, pageType, page);
                return observable.subscribeOn(Schedulers.io()).map(homePageMapper);
            }
        }
    }

    @Override
    public boolean refreshable() {
        // Pull-to-refresh is always enabled for this fragment.
        return true;
    }

    @Override
    protected boolean isLjzLoad() {
        // Returns the lazy flag read from the arguments, which decides whether loading waits for
        // the base fragment's lazy trigger.
        return lazyLoad;
    }

    @Override
    public void onRefreshData() {
        // A refresh reuses initData; its isRefresh() checks keep it off the stored-items branch
        // and skip the loading view.
        initData();
    }

    @Override
    public void onClick(ArchClickListener.Action action, Object data, int position) {
        // The base class handles every action first; only DOWNLOAD_BOOK gets extra handling here,
        // and it requires the clicked data to be a OneBookDownload, otherwise the cast throws.
        super.onClick(action, data, position);
        switch (action) {
            case DOWNLOAD_BOOK: {
                downloadBook((OneBookDownload) data);
                break;
            }
            default:
                break;
        }
    }

    private void downloadBook(OneBookDownload bean) {
        // Shelf insertion and chapter downloads run off the main thread; errors are logged by
        // this subscription.
        addDisposable(Observable.just(bean)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<OneBookDownload>() {
                    @Override
                    public void accept(OneBookDownload bean) throws Exception {
                        // VIP status is checked for the current user id. VIP users and books of
                        // type "limited_free" get every chapter, passing the user id; everyone
                        // else gets only the free chapters.
                        long userId = UserManager.getInstance().getUserId();
                        boolean isVip = UserManager.getInstance().checkVipStatus(false, userId);
                        // The book is put on the shelf before any chapter download starts.
                        BookManager.getInstance().addBookToShelfByInfo(bean.id, bean.name, bean.imageUrl);
                        if ("limited_free".equals(bean.type) || isVip) {
                            //下载全本
                            BookManager.getInstance().downloadAllChapters(userId, bean.id, bean.name);
                        } else {
                            //下载免费
                            BookManager.getInstance().downloadFreeChapters(bean.id, bean.name);
                        }
                    }
                })
                .subscribe(b -> {
                }, throwable -> Logger.e(TAG, "downloadBook error: ", throwable)));

    }

    @Override
    public void onBookDeleted(long bookId, String bookName) {
        // A deleted book goes back to the downloadable state with zero progress; that status is
        // also written to shared preferences.
        updateBookStatus(bookId, OneBookDownload.STATUS_DOWNLOAD, 0);
    }

    @Override
    public void onDownloadStart(long bookId, String bookName, Set<Long> waitDownloadChapterIds) {
        // Start shows the progress state at 0%. Progress states are never persisted, only applied
        // to the row.
        updateBookStatus(bookId, OneBookDownload.STATUS_PROGRESS, 0);
    }

    @Override
    public void onDownloadProgress(long bookId, String bookName, Set<Long> waitDownloadChapterIds, Set<Long> downloadedChapterIds, Set<Long> errorDownloadChapterIds) {
        //正在下载时显示下载进度
        updateBookStatus(bookId, OneBookDownload.STATUS_PROGRESS, downloadedChapterIds.size() * 100 / waitDownloadChapterIds.size());
    }

    @Override
    public void onDownloadComplete(long bookId, String bookName, Set<Long> waitDownloadChapterIds, Set<Long> successfulDownloadChapterIds, Set<Long> errorDownloadChapterIds) {
        //下载完成后更新状态
        updateBookStatus(bookId, !waitDownloadChapterIds.isEmpty() && waitDownloadChapterIds.size() == successfulDownloadChapterIds.size() ? OneBookDownload.STATUS_DOWNLOAD_FINISH : OneBookDownload.STATUS_DOWNLOAD, 0);
    }

    /**
     * Scans every adapter row and updates each OneBookDownload with this id, so duplicate rows of
     * the same book all change. The local size shadows the page-size field.
     */
    private void updateBookStatus(long bookId, int status, int progress) {
        ArchAdapter adapter = getAdapter();
        int size = adapter.getItemCount();
        for (int i = 0; i < size; i++) {
            BaseItem item = adapter.getItem(i);
            if (item instanceof OneBookDownload) {
                OneBookDownload oneBookDownload = (OneBookDownload) item;
                if (oneBookDownload.id == bookId) {
                    if (status != OneBookDownload.STATUS_PROGRESS) {
                        // Only settled statuses are persisted, under the book name followed by its
                        // id. A book named "Dune" with id 42 is stored under "Dune42".
                        SharedPrefsUtil.putInt2(oneBookDownload.name + oneBookDownload.id, status);
                    }
                    oneBookDownload.status = status;
                    oneBookDownload.downloadProgress = progress;
                    // Refreshes just this row; with change animations off in initView, the new
                    // status or progress appears without a flash.
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }
}
