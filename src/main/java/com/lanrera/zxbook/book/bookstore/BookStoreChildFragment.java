/*
 * Shows one book store page as two lists: a side list of rank titles and a main list of category
 * blocks and ranked books. Data comes from getBookStoreTabs. onDataLoaded hands it to updateTabs,
 * which rebuilds rankTitles and items, and then showLists pushes both into the adapters. A static
 * per-channel cache holds the tab list as JSON text. createArguments and every successful load
 * fill it, so onCreate can rebuild items before any request. Tapping a title changes pageId and
 * fetches again, and tapping a book opens the reader or the detail screen according to the
 * module's targetType.
 */
package com.lanrera.zxbook.book.bookstore;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.book.bookstore.category.BookCategoryItem;
import com.lanrera.zxbook.book.bookstore.category.BookCategoryListItem;
import com.lanrera.zxbook.book.bookstore.category.BookCategoryListViewHolder;
import com.lanrera.zxbook.book.bookstore.rank.RankBookItem;
import com.lanrera.zxbook.book.bookstore.rank.RankBookViewHolder;
import com.lanrera.zxbook.book.bookstore.rank.RankTitleItem;
import com.lanrera.zxbook.book.bookstore.rank.RankTitleViewHolder;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.view.CornerMarkView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStoreChildFragment extends RecyclerViewFragment {

    /**
     * Shared by all instances and keyed by channel. Soft references let the system drop the JSON
     * under memory pressure, and then get() returns null, which loadCachedList treats as empty.
     */
    private static Map<String, SoftReference<String>> cache = new HashMap<>(3);
    private final String tag = "BookStoreChildFragment";
    private List<RankTitleItem> rankTitles = new ArrayList<>();
    /**
     * Main list content, cleared in onCreate and in updateTabs, so it only ever holds the latest
     * parsed page.
     */
    private List<BaseItem> items = new ArrayList<>();
    private String channel;
    /**
     * Taken from the arguments, overwritten by saved state, and changed whenever a rank title is
     * tapped.
     */
    private long pageId;
    @BindView(R.id.title_list)
    public RecyclerView mTitleList;

    private ArchAdapter titleAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.zx_frag_top_side;
    }

    /**
     * Caches the tabs under channel before building the bundle, so the fragment made from it can
     * fill its lists in onCreate without the network. The tabs themselves are not placed in the
     * bundle.
     */
    public static Bundle createArguments(List<HomePageBean> tabs, String channel, long id) {
        cacheChannelList(channel, tabs);
        Bundle bundle = new Bundle();
        bundle.putString("channel", channel);
        bundle.putLong("page_id", id);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items.clear();
        Bundle arguments = getArguments();
        if (arguments != null) {
            channel = arguments.getString("channel");
            pageId = arguments.getLong("page_id");

            // Saved values override the arguments, so after recreation the fragment keeps the page
            // the user last picked.
            if (savedInstanceState != null) {
                channel = savedInstanceState.getString("channel");
                pageId = savedInstanceState.getLong("page_id");
            }

            // With no entry, or a cleared reference, items stays empty and initData will request
            // the page.
            SoftReference<String> tabsJson = cache.get(channel);
            if (tabsJson != null) {
                loadCachedList(tabsJson.get());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel", channel);
        outState.putLong("page_id", pageId);
    }

    private void loadCachedList(String json) {
        // Only a non-empty string that is not the literal text null reaches the parser.
        if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
            List<HomePageBean> tabs = (List<HomePageBean>) JsonUtil.fromJson(json, new TypeToken<ArrayList<HomePageBean>>() {
            }.getType());
            if (tabs != null && !tabs.isEmpty()) {
                updateTabs(tabs);
            }
        }
    }

    /**
     * Each adapter is replaced only when its source list is non-empty, so an empty result leaves
     * the earlier rows on screen. titleAdapter comes from initView, so this must run after the
     * view exists.
     */
    private void showLists() {
        if (!items.isEmpty()) {
            mStateLayout.showContent();
            getAdapter().clearItems();
            getAdapter().addItems(items);
            getAdapter().notifyDataSetChanged();
        }
        if (!rankTitles.isEmpty()) {
            titleAdapter.clearItems();
            titleAdapter.addItems(rankTitles);
            titleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores JSON text rather than the objects, so each reader parses a separate copy.
     */
    private static void cacheChannelList(String channelKey, List<HomePageBean> tabs) {
        String json = JsonUtil.toJson(tabs);
        cache.put(channelKey, new SoftReference<>(json));
    }

    /**
     * Makes one title per page, and the third RankTitleItem argument is true only for pages that
     * have both channels and modules. The last such page supplies the main items. Example: pages A
     * (no modules) and B (channels and modules) give titles A/false and B/true, with items built
     * from B.
     */
    private void updateTabs(List<HomePageBean> modules) {
        rankTitles.clear();
        items.clear();
        HomePageBean tabsBean = null;
        for (HomePageBean hp : modules) {
            RankTitleItem item;
            if (hp.channels != null && hp.modules != null) {
                tabsBean = hp;
                item = new RankTitleItem(hp.title, hp.id, true);
            } else {
                item = new RankTitleItem(hp.title, hp.id, false);
            }
            rankTitles.add(item);

        }
        // No page carried content, so the titles are kept but items stays empty.
        if (tabsBean == null) {
            return;
        }
        List<HomePageBean.ModuleBean> rankList = tabsBean.modules;

        if (rankList == null || rankList.isEmpty()) {
            return;
        }


        // The module index i is recorded as the position in every ModuleInfo built from that
        // module.
        for (int i = 0; i < rankList.size(); i++) {
            HomePageBean.ModuleBean itd = rankList.get(i);
            String type = itd.type;
            // A null type makes this String switch throw NullPointerException, and types not
            // listed here add nothing.
            switch (type) {
                // A category module becomes one row holding all of its entries, while a book list
                // module adds one row per book.
                case "category":
                case "category_books":
                    BookCategoryListItem item1 = buildCategoryItem(itd, i, type);
                    items.add(item1);
                    break;
                case "booklist_row":
                case "booklist_new":
                    List<RankBookItem> item2 = buildRankItems(itd, i, type);
                    items.addAll(item2);
                    break;
            }
        }
    }


    /**
     * Uses the refresh count as seq and delivers results on the main thread. doOnTerminate runs
     * refreshFinish on both success and error.
     */
    private void requestData() {
        addDisposable(ApiServiceFactory.getInstance().create(BookStoreApi.class)
                .getBookStoreTabs(pageId, channel, getRefreshCount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::refreshFinish)
                .subscribe(this::onDataLoaded, this::onLoadError));
    }

    /**
     * A failed response is thrown as an exception, which RxJava routes from onNext to the error
     * consumer, so onLoadError handles it.
     */
    private void onDataLoaded(HttpResultBean response) throws Exception {
        if (!response.isSuccess()) {
            throw new Exception(response.getMessage());
        }
        List<HomePageBean> tabs = (List<HomePageBean>) response.getValue();
        // The cache key is the channel only, so a fragment recreated for this channel restores
        // whichever page was loaded last.
        cacheChannelList(channel, tabs);
        updateTabs(tabs);
        showLists();
    }

    private void onLoadError(Throwable throwable) throws Exception {
        Logger.e(tag, "initData error: ", throwable);
        refreshFinish();
        // During a pull-to-refresh the existing content stays; only a failed first load shows the
        // error state.
        if (!isRefresh()) {
            mStateLayout.showError();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Unless refreshing, items already rebuilt from the cache in onCreate are shown without a
        // request.
        if (isRefresh() || items.isEmpty()) {
            requestData();
        } else {
            showLists();
        }

    }

    @Override
    public void onRefreshData() {
        initData();
    }

    @Override
    public boolean refreshable() {
        return true;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mTitleList.setLayoutManager(new LinearLayoutManager(getContext()));
        titleAdapter = new ArchAdapter();
        mTitleList.setAdapter(titleAdapter);
        titleAdapter.setArchClickListener(this::onRankPageChanged);

        getAdapter().setArchClickListener(this::onItemClick);
        // Maps each item class to its layout and holder class, covering both the main list rows
        // and the title rows.
        ItemRegistry.getInstance().register(BookCategoryListItem.class, R.layout.zx_recycler_view, BookCategoryListViewHolder.class);
        ItemRegistry.getInstance().register(RankBookItem.class, R.layout.zx_item_rank_book_view, RankBookViewHolder.class);
        ItemRegistry.getInstance().register(RankTitleItem.class, R.layout.zx_item_rank_title, RankTitleViewHolder.class);
    }

    /**
     * Handles only CHANGE_RANK_PAGE. The tapped title's id becomes pageId and the page is fetched
     * again, which replaces both lists on success.
     */
    private void onRankPageChanged(ArchClickListener.Action action, Object o, int position) {
        if (ArchClickListener.Action.CHANGE_RANK_PAGE.equals(action)) {
            RankTitleItem item = (RankTitleItem) o;
            pageId = item.id;
            Logger.d(tag, "onClick()" + position + " pageId = " + pageId);
            requestData();
        }
    }

    private void onItemClick(ArchClickListener.Action action, Object o, int position) {

        // In both cases a non-empty targetType other than book_detail opens the reader, and
        // anything else, including an empty targetType, opens the detail screen.
        switch (action) {
            case CATEGORY_BOOK_ITEM:
                if (o instanceof BookCategoryItem) {
                    BookCategoryItem categoryItem = (BookCategoryItem) o;
                    String targetType = categoryItem.targetType;
                    if (!TextUtils.isEmpty(targetType) && !"book_detail".equals(targetType)) {
                        // For a category, position indexes that category's mBookItems, not the
                        // adapter row.
                        ReaderActivity.startByBookId(getContext(), categoryItem.mBookItems.get(position).bookId, 9);
                    } else {
                        BookDetailActivity.start(getContext(), categoryItem.mBookItems.get(position).bookId, "rank");
                    }
                } else {
                    Logger.w(tag, "cast to BookCategoryItem failed");
                }
                break;
            case RANK_ITEM_CLICK:
                if (o instanceof RankBookItem) {
                    RankBookItem rankBookItem = (RankBookItem) o;
                    String rbTargetType = rankBookItem.targetType;
                    if (!TextUtils.isEmpty(rbTargetType) && !"book_detail".equals(rbTargetType)) {
                        ReaderActivity.startByBookId(getContext(), rankBookItem.bookId, 9);
                    } else {
                        BookDetailActivity.start(getContext(), rankBookItem.bookId, "rank");
                    }
                } else {
                    Logger.w(tag, "cast to RankBookItem failed");
                }
                break;

        }
    }

    /**
     * Makes one list item whose entries mirror the module's items, and each entry gets its own
     * ModuleInfo with the module's id, title and index. itd.items must be non-null, or the loop
     * throws.
     */
    private BookCategoryListItem buildCategoryItem(HomePageBean.ModuleBean itd, int libraryIdx, String type) {
        BookCategoryListItem firstCateListItem = new BookCategoryListItem();
        firstCateListItem.mOneBookCategoryItems = new ArrayList<>();
        for (HomePageBean.ModuleBean.ItemsBean itb : itd.items) {
            BookCategoryItem cateItem = new BookCategoryItem();
            cateItem.name = itb.name;
            cateItem.linkUrl = itb.linkUrl;
            cateItem.mSubItems = new ArrayList<>();
            cateItem.targetType = itd.targetType;
            cateItem.mModuleInfo = new ModuleInfo(itd.id, itd.title, libraryIdx, "book_store", type);
            // Missing sub or books lists become empty lists, never null, so holders can iterate
            // them directly.
            if (itb.sub != null && !itb.sub.isEmpty()) {
                for (HomePageBean.SubBean bean : itb.sub) {
                    BookCategoryItem.SubCategoryItem subCategoryItem = new BookCategoryItem.SubCategoryItem();
                    subCategoryItem.title = bean.name;
                    subCategoryItem.linkUrl = bean.linkUrl;
                    subCategoryItem.color = bean.color;
                    cateItem.mSubItems.add(subCategoryItem);
                }
            }

            cateItem.mBookItems = new ArrayList<>();
            if (itb.books != null && !itb.books.isEmpty()) {
                for (HomePageBean.ModuleBean.ItemsBean b : itb.books) {
                    BookCategoryItem.BookItem book = new BookCategoryItem.BookItem();
                    book.bookId = b.bookId;
                    book.coverUrl = b.coverUrl;
                    book.linkUrl = b.linkUrl;
                    book.name = b.name;

                    cateItem.mBookItems.add(book);
                }
            }
            firstCateListItem.mOneBookCategoryItems.add(cateItem);
        }
        return firstCateListItem;
    }

    /**
     * Makes one RankBookItem per module entry. All of them share the module's targetType and
     * index, and each gets a separate ModuleInfo.
     */
    private List<RankBookItem> buildRankItems(HomePageBean.ModuleBean itbm, int index, String type) {
        List<RankBookItem> rankItems = new ArrayList<>();
        for (int i = 0; i < itbm.items.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean itb = itbm.items.get(i);
            RankBookItem packageRankBookItem = new RankBookItem();
            packageRankBookItem.bookId = itb.bookId;
            packageRankBookItem.coverUrl = itb.coverUrl;
            packageRankBookItem.bookName = itb.name;
            // A non-empty customDesc overrides shortDesc.
            packageRankBookItem.desc = TextUtils.isEmpty(itb.customDesc) ? itb.shortDesc : itb.customDesc;
            packageRankBookItem.author = itb.author;
            packageRankBookItem.mainCategoryName = itb.parentCategory;
            packageRankBookItem.subCategoryName = itb.category;
            packageRankBookItem.wordCount = formatWordCount(itb.wordCount);

            // A server mark is used as it is. Otherwise bookMark is shown with the PURPLE corner
            // style, and cornerMarkType is set only in that branch.
            if (!TextUtils.isEmpty((itb.mark))) {
                packageRankBookItem.cornerMarkTip = itb.mark;
            } else {
                packageRankBookItem.cornerMarkTip = itb.bookMark;
                packageRankBookItem.cornerMarkType = CornerMarkView.GradientType.PURPLE.name();
            }
            packageRankBookItem.targetType = itbm.targetType;
            packageRankBookItem.moduleInfo = new ModuleInfo(itbm.id, itbm.title, index, "book_store", type);
            rankItems.add(packageRankBookItem);
        }

        return rankItems;
    }

    /**
     * A negative count gives an empty string, and a count below 10000 is shown as it is. Larger
     * counts use units of ten thousand with the remainder dropped, for example 9999 gives 9999字
     * and 25800 gives 2万字.
     */
    private String formatWordCount(int wordCount) {
        if (wordCount < 0) {
            return "";
        }
        if (wordCount < 10000) {
            return wordCount + "字";
        } else {
            return wordCount / 10000 + "万字";
        }
    }
}
