/*
 * Shows keyword search results in a paged list inside a parent search fragment, with filter
 * changes that restart the search from the first page. initView registers the result item types
 * and wraps the list adapter in a load-more adapter whose footer drives paging, while initData
 * reads the keyword and search id. requestSearch sends the query with the current filter map and
 * advances the shared offset field before the response arrives. handleSearchResult fills the list,
 * adding special items and a count header only for the first page, and handleSearchError rolls the
 * offset back. An empty first page is replaced by hot words, and clicks on result items are
 * reported to stats.
 */
package com.lanrera.zxbook.book.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchLoadMoreAdapter;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemEventListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.search.beans.SearchBean;
import com.lanrera.zxbook.book.search.items.HotWordItem;
import com.lanrera.zxbook.book.search.items.SearchEmptyItem;
import com.lanrera.zxbook.book.search.items.SearchResultAuthor;
import com.lanrera.zxbook.book.search.items.SearchResultBook;
import com.lanrera.zxbook.book.search.items.SearchResultCategory;
import com.lanrera.zxbook.book.search.items.SearchResultCountItem;
import com.lanrera.zxbook.book.search.items.SearchResultExactBook;
import com.lanrera.zxbook.book.search.items.SearchResultFourBookOneRow;
import com.lanrera.zxbook.book.search.items.SearchResultFreeList;
import com.lanrera.zxbook.book.search.items.SearchTitle;
import com.lanrera.zxbook.book.search.items.TitleItem;
import com.lanrera.zxbook.book.search.views.SearchEmptyViewHolder;
import com.lanrera.zxbook.book.search.views.SearchResultAuthorViewHolder;
import com.lanrera.zxbook.book.search.views.SearchResultBookViewHolder;
import com.lanrera.zxbook.book.search.views.SearchResultCategoryViewHolder;
import com.lanrera.zxbook.book.search.views.SearchResultCountViewHolder;
import com.lanrera.zxbook.book.search.views.SearchResultExactBookViewHolder;
import com.lanrera.zxbook.book.search.views.SearchResultFourBookOneRowViewHolder;
import com.lanrera.zxbook.book.search.views.SearchResultFreeViewHolder;
import com.lanrera.zxbook.book.search.views.SearchTitleViewHolder;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.DefaultLoadingFooter;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果 Fragment
 */
public class ResultFragment extends BookListFragment implements SearchFilterDialog.FilterChangeListener {
    /**
     * Query text from the "key_word" argument; every page request and stats event uses it.
     */
    private String keyWord;
    /**
     * Entry source from the "source" argument, used only in the page exposure event.
     */
    private String source;
    private BookApiService searchService;
    private ArchLoadMoreAdapter loadMoreAdapter;
    /**
     * Start of the next page to request. requestSearch adds pageSize before the response arrives,
     * so after the first request (start 0) it is already 10, and handleSearchError subtracts it
     * again.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * Current filter values, shared by the load-more listener, retry paths and onFilterChange;
     * every request turns it into query parameters.
     */
    SearchFilter filterState = new SearchFilter();
    /**
     * Id attached to stats events and mapped result items; initData takes the activity's current
     * id, and resetSearch draws a new one.
     */
    private int searchId;


    @Override
    public void initView(View contentView) {
        super.initView(contentView);
        // The parent fragment has to implement SearchResultView, because getResultView casts it without
        // checking.
        getResultView().setOnFilterChangedListener(this::onFilterChange);
        // Each registration links an item class to its layout and view holder so the adapter can
        // render that item type; all nine search result types are registered before any result is
        // added.
        ItemRegistry.getInstance().register(SearchEmptyItem.class,
                R.layout.zx_item_search_empty,
                SearchEmptyViewHolder.class);
        ItemRegistry.getInstance().register(SearchResultBook.class,
                R.layout.zx_book_list_one_book_download,
                SearchResultBookViewHolder.class);
        ItemRegistry.getInstance().register(SearchResultAuthor.class,
                R.layout.zx_search_result_author,
                SearchResultAuthorViewHolder.class);
        ItemRegistry.getInstance().register(SearchResultCategory.class,
                R.layout.zx_search_result_category,
                SearchResultCategoryViewHolder.class);
        ItemRegistry.getInstance().register(SearchResultFreeList.class,
                R.layout.zx_search_result_free,
                SearchResultFreeViewHolder.class);
        ItemRegistry.getInstance().register(SearchResultFourBookOneRow.class,
                R.layout.zx_book_list_four_book_one_row_search_result,
                SearchResultFourBookOneRowViewHolder.class);
        ItemRegistry.getInstance().register(SearchResultExactBook.class,
                R.layout.zx_book_list_book_search_result_exact,
                SearchResultExactBookViewHolder.class);
        ItemRegistry.getInstance().register(SearchTitle.class,
                R.layout.zx_book_list_title_search,
                SearchTitleViewHolder.class);
        ItemRegistry.getInstance().register(SearchResultCountItem.class,
                R.layout.zx_search_result_count_title,
                SearchResultCountViewHolder.class);

        RecyclerView recyclerView = getRecyclerView();
        // The load-more adapter wraps the base adapter and is what the RecyclerView shows, so
        // changes made through getAdapter() are announced via
        // loadMoreAdapter.notifyDataSetChanged().
        loadMoreAdapter = new ArchLoadMoreAdapter(getAdapter());
        recyclerView.setAdapter(loadMoreAdapter);
        recyclerView.setBackgroundColor(ResourceUtil.getColor2(R.color.zx_colorWhite));

        searchService = ApiServiceFactory.getInstance().create(BookApiService.class);
        DefaultLoadingFooter footerView = new DefaultLoadingFooter(mActivity);
        footerView.setEmptyText(ResourceUtil.getString2(R.string.zx_book_list_empty));
        loadMoreAdapter.setLoadMoreView(footerView);
        // The footer asks for the next page here, passing the offset field, which already points
        // past the last requested page.
        loadMoreAdapter.setLoadMoreListener(new ItemEventListener() {
            @Override
            public void onItemRefresh() {
                requestSearch(offset, pageSize, keyWord, filterState);
            }

            @Override
            public void onItemAction(int action) {
                // 2: retry loading the next page
                if (action == 2) {
                    loadMoreAdapter.showLoadMore();
                    requestSearch(offset, pageSize, keyWord, filterState);
                }
            }
        });

        // Full-screen retry after a first-page failure; handleSearchError has rolled offset back
        // to 0 by then, so the search restarts at the first page.
        mStateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                loadMoreAdapter.showLoadMore();
                mStateLayout.showLoading();
                search(offset, pageSize, keyWord);
            }
        });
        // Loading stays visible until a response calls showContent or showError.
        mStateLayout.showLoading();
        mStateLayout.setBackgroundColor(ResourceUtil.getColor2(R.color.zx_color_white_100));
        // Pull-to-refresh is turned off here and by refreshable(), so paging happens only through
        // the footer.
        enableRefresh(false);
    }


    @Override
    public void onRefreshData() {
        search(offset, pageSize, keyWord);
    }

    void search(int offset, int pageSize, String keyWord) {
        searchOrReset(offset, pageSize, keyWord);
    }

    /**
     * If any filter was set, updateFilter clears all three and returns true; the search then
     * restarts from 0 with a new search id. With no filters set it returns false and the given
     * offset is used as is.
     */
    void searchOrReset(int offset, int pageSize, String keyWord) {
        // 过滤更新成功则全量搜索
        if (filterState.updateFilter("", "", "")) {
            resetSearch();
            offset = 0;
        }
        requestSearch(offset, pageSize, keyWord, filterState);
    }

    /**
     * Rewinds paging to the first page, re-arms the footer and reports a new search trigger. Its
     * stats source is "search_key_word_from_filter" whichever path called it.
     */
    private void resetSearch() {
        this.offset = 0;
        loadMoreAdapter.showLoadMore();
        searchId = SearchActivity.nextSearchId();
        Map<String, String> attr = new HashMap<>();
        attr.put("search_id", String.valueOf(searchId));
        attr.put("search_key_word", keyWord);
        attr.put("source", "search_key_word_from_filter");
        StatsUtils.dispatchEvent("search_trigger", "search", attr);
    }

    /**
     * The offset parameter is the start sent to the server; the field is advanced separately.
     * Example: requestSearch(10, 10, ...) asks for rows from 10 and sets the field to 20.
     * doOnTerminate stops the refresh indicator on both success and error.
     */
    void requestSearch(int offset, int pageSize, final String keyWord, SearchFilter searchFilter) {
        Log.i("ResultFragment", "search: ");
        this.offset += this.pageSize;
        addDisposable(
                searchService.search(keyWord, offset, pageSize, SearchFilter.toQueryMap(searchFilter))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(this::refreshFinish)
                        .subscribe(
                                bean -> handleSearchResult(offset, keyWord, bean),
                                this::handleSearchError));
    }

    /**
     * The offset passed in is the requested start, not the field, so offset == 0 means this
     * response is the first page. A failed result throws, and the subscriber routes that exception
     * to handleSearchError.
     */
    private void handleSearchResult(int offset, final String keyWord, HttpResultBean resultBean) throws Exception {
        if (!resultBean.isSuccess()) throw new Exception(resultBean.getMessage());
        SearchBean searchBean = (SearchBean) resultBean.getValue();
        // Only the first page carries special items, which go to the parent view, and the local
        // tab state; the tab is shown when the server's local flag is false.
        if (offset == 0) {
            List<BaseItem> itemList = buildItems(searchBean.special, keyWord, "special");
            getResultView().addItems(itemList);
            boolean local = !searchBean.local;
            getResultView().setLocalTabVisible(local);
        }
        List<HomePageBean.ModuleBean.ItemsBean> items = searchBean.result;
        // A null result list is handled like an empty one: the content is shown and, on the first
        // page, hot words are loaded instead of results; a later page just ends the list. The
        // adapter is not cleared here, so handleHotwords replaces its contents.
        if (items == null) {
            mStateLayout.showContent();
            if (offset == 0) {
                loadHotwords();
            } else {
                loadMoreAdapter.showLoading();
            }
            return;
        }
        List<BaseItem> itemList = buildItems(items, keyWord, "result");
        mStateLayout.showContent();
        // A first page replaces the list. A count header goes first when totalRow is positive,
        // e.g. totalRow 37 adds SearchResultCountItem(37), while 0 adds none.
        if (offset == 0) {
            getAdapter().clearItems();
            BaseItem pageItem = requestPage(searchBean.totalRow);
            if (pageItem != null) {
                getAdapter().addItem(pageItem);
            }
        }
        getAdapter().addItems(itemList);
        loadMoreAdapter.notifyDataSetChanged();
        // Once the server reports no more pages, the footer switches to its end row ("no more";
        // showLoading shows it) so that no further page is requested.
        if (!searchBean.hasMore) {
            loadMoreAdapter.showLoading();
        }
        // An empty first page falls back to hot words, whose handler clears the list again; an
        // empty later page leaves the list as is.
        if (itemList.isEmpty()) {
            if (offset == 0) {
                loadHotwords();
            }
        }
    }

    /**
     * Undoes the offset advance made by requestSearch. Example: a failing second page moves the
     * field from 20 back to 10, so the footer retry asks for 10 again; a failing first page goes
     * from 10 to 0 and shows the full-screen error.
     */
    private void handleSearchError(Throwable error) throws Exception {
        Logger.e("ResultFragment", "loadPage exception : " + error);
        if (offset >= pageSize) offset -= pageSize;
        if (offset == 0) {
            loadMoreAdapter.showNoMore();
            loadMoreAdapter.hideFooter();
            mStateLayout.showError("网络异常，请重新加载");
        } else {
            loadMoreAdapter.showError();//display loadMoreFoot
        }
    }

    /**
     * Returns a header showing the total row count, or null when the total is zero or negative, so
     * no header is added.
     */
    private BaseItem requestPage(int total) {
        if (total > 0) {
            return new SearchResultCountItem(total);
        } else {
            return null;
        }
    }

    /**
     * Maps server items to list items tagged with page "search_result", the keyword, the block
     * source ("special" or "result") and the current search id.
     */
    private List<BaseItem> buildItems(List<HomePageBean.ModuleBean.ItemsBean> items, String keyWord, String source) {
        return BaseItemMapper.mapSearchItemList(items, "search_result", keyWord, source, searchId);
    }


    /**
     * Asks for 20 hot words, passing getRefreshCount(); like requestSearch, the refresh indicator
     * stops when the request ends either way.
     */
    private void loadHotwords() {
        addDisposable(
                searchService.getSearchHotword(20, getRefreshCount())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(this::refreshFinish)
                        .subscribe(this::handleHotwords, this::handleHotwordError));
    }

    /**
     * A failed response or an empty list throws, which the subscriber sends to handleHotwordError.
     * On success the first keyword becomes the search box hint, and the list is rebuilt as the
     * empty-result row, a title and one row per hot word, each tagged with its index.
     */
    private void handleHotwords(HttpResultBean resultBean) throws Exception {
        List<HotwordBean> list = (List<HotwordBean>) resultBean.getValue();
        if (!resultBean.isSuccess() || list.isEmpty()) throw new Exception(resultBean.getMessage());
        ((SearchActivity) mActivity).setSearchHint(list.get(0).keyword);
        getAdapter().clearItems();
        getAdapter().addItem(new SearchEmptyItem());
        getAdapter().addItem(new TitleItem("猜你喜欢", false));
        for (int i = 0; i < list.size(); i++) {
            HotwordBean item = list.get(i);
            HotWordItem wordItem = new HotWordItem(item.keyword, item.subtitle, i);
            getAdapter().addItem(wordItem);
        }
        // Switches the footer to its end row so the hot word list does not page.
        loadMoreAdapter.showLoading();
        loadMoreAdapter.notifyDataSetChanged();
    }

    /**
     * Without hot words the list shows only the empty-result row.
     */
    private void handleHotwordError(Throwable error) throws Exception {
        Logger.e("ResultFragment", "initData exception : " + error);
        getAdapter().clearItems();
        getAdapter().addItem(new SearchEmptyItem());
        loadMoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        // Without arguments keyWord and source stay null and no exposure event is sent.
        Bundle arguments = getArguments();
        if (arguments != null) {
            keyWord = arguments.getString("key_word");
            source = arguments.getString("source");
            Map<String, String> attr = new HashMap<>();
            attr.put("search_key_word", keyWord);
            attr.put("search_source", source);
            StatsUtils.trackPageExposed("search_result", attr);
        }
        // Uses the activity's current search id rather than drawing a new one; only resetSearch
        // draws new ids.
        searchId = SearchActivity.getSearchId();
    }

    @Override
    public void onClick(ArchClickListener.Action action, Object arg, int position) {
        super.onClick(action, arg, position);
        // Tapping a hot word starts a new search in the activity with the source label "history".
        switch (action) {
            case CHARGE_TO_SEARCH_HOT_WORD:
                HotWordItem hotWordItem = (HotWordItem) arg;
                ((SearchActivity) mActivity).search("history", hotWordItem.word);
                break;
            default:
                break;
        }
        // Exact-match book clicks report a different event for each action (opening, reading,
        // adding to the shelf); the other result types only report a plain click when they have
        // item info.
        if (arg instanceof SearchResultExactBook) {
            SearchResultBook item = (SearchResultBook) arg;
            switch (action) {
                case COMMON_ITEM_CLICK:
                    if (item.itemInfo != null) {
                        item.itemInfo.clicked();
                    }
                    break;
                case TO_READER:
                    if (item.itemInfo != null) {
                        item.itemInfo.clicked("click_result_exact_reader", "reader");
                    }
                    break;
                case ADD_TO_BOOK_SHELF:
                    if (item.itemInfo != null) {
                        item.itemInfo.clicked("click_result_exact_add_bookshelf", "shelf");
                    }
                    break;
                default:
                    break;
            }
        } else if (arg instanceof SearchResultBook) {
            SearchResultBook item = (SearchResultBook) arg;
            if (item.itemInfo != null) {
                item.itemInfo.clicked();
            }
        } else if (arg instanceof SearchResultAuthor) {
            SearchResultAuthor item = (SearchResultAuthor) arg;
            ItemInfo itemInfo = item.getItemInfo();
            if (itemInfo != null) {
                StatsUtils.trackItemClick(itemInfo);
            }
        } else if (arg instanceof SearchResultCategory) {
            SearchResultCategory item = (SearchResultCategory) arg;
            ItemInfo itemInfo = item.getItemInfo();
            if (itemInfo != null) {
                StatsUtils.trackItemClick(itemInfo);
            }
        } else if (arg instanceof SearchResultFreeList) {
            SearchResultFreeList item = (SearchResultFreeList) arg;
            ItemInfo itemInfo = item.getItemInfo();
            if (itemInfo != null) {
                StatsUtils.trackItemClick(itemInfo);
            }
        }
    }

    public SearchResultView getResultView() {
        return ((SearchResultView) getParentFragment());
    }

    @Override
    public boolean refreshable() {
        return false;
    }

    @Override
    public void onFilterChange(String payType, String status, String words) {
        Logger.i("ResultFragment", "onFilterChange() called with: payType = [" + payType + "], endStatus = [" + status + "], size = [" + words + "]");
        // 过滤更新成功则需全量搜索
        if (filterState.updateFilter(payType, status, words)) {
            resetSearch();
            requestSearch(offset, pageSize, keyWord, filterState);
        }
    }

    /**
     * Holds the three filter values; an empty string means the filter is not applied.
     */
    public static class SearchFilter {
        String payType = "";
        String endStatus = "";
        String wordCondition = "";

        /**
         * Always overwrites all three values and returns whether any of them differed. Example:
         * from ("", "", "") an update to ("x", "", "") returns true, and repeating it returns
         * false. TextUtils.equals treats two nulls as equal.
         */
        public boolean updateFilter(String payType, String endStatus, String wordCondition) {
            boolean changed = !TextUtils.equals(this.payType, payType)
                    || !TextUtils.equals(this.endStatus, endStatus)
                    || !TextUtils.equals(this.wordCondition, wordCondition);
            this.payType = payType;
            this.endStatus = endStatus;
            this.wordCondition = wordCondition;
            return changed;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return TextUtils.isEmpty(payType)
                        && TextUtils.isEmpty(endStatus)
                        && TextUtils.isEmpty(wordCondition);
            } else if (!(obj instanceof SearchFilter)) {
                return false;
            } else {
                SearchFilter other = (SearchFilter) obj;
                return TextUtils.equals(this.payType, other.payType)
                        && TextUtils.equals(this.endStatus, other.endStatus)
                        && TextUtils.equals(this.wordCondition, other.wordCondition);
            }
        }

        /**
         * Builds the query parameters, skipping empty values: with only payType set the map holds
         * that one key, and with no values set, or a null filter, it is empty.
         */
        private static Map<String, String> toQueryMap(SearchFilter searchFilter) {
            if (searchFilter == null) return new HashMap<>();
            Map<String, String> param = new HashMap<>();
            if (!TextUtils.isEmpty(searchFilter.payType)) {
                param.put("payType", searchFilter.payType);
            }
            if (!TextUtils.isEmpty(searchFilter.endStatus)) {
                param.put("endStatus", searchFilter.endStatus);
            }
            if (!TextUtils.isEmpty(searchFilter.wordCondition)) {
                param.put("wordCondition", searchFilter.wordCondition);
            }
            return param;
        }
    }
}
