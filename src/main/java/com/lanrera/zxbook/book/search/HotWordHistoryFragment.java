/*
 * Shows a search page's list: a "猜你喜欢" section of hot words fetched from BookApiService, with the
 * saved search history placed above it. initView registers item layouts and shows loading.
 * initData or onRefreshData then calls loadHotWords. Success fills in the hot words and failures
 * land in handleError; both paths end in showHistory, which rebuilds the history section from
 * stored prefs and reveals the content. Taps become searches on the hosting SearchActivity, or
 * clear the stored history.
 */
package com.lanrera.zxbook.book.search;

import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.search.beans.HistoryWordBean;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.search.items.HotWordItem;
import com.lanrera.zxbook.book.search.items.SearchHistoryItem;
import com.lanrera.zxbook.book.search.items.TitleItem;
import com.lanrera.zxbook.book.search.views.HotWordViewHolder;
import com.lanrera.zxbook.book.search.views.SearchHistoryViewHolder;
import com.lanrera.zxbook.book.search.views.TitleViewHolder;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史 与 搜索热词 fragment
 */
public class HotWordHistoryFragment extends RecyclerViewFragment {
    private BookApiService bookApiService;
    private SearchHistoryItem historyItem;
    private TitleItem historyTitleItem;

    @Override
    public void initView(View view) {
        super.initView(view);
        getBottomView().setBackgroundColor(ResourceUtil.getColor2(R.color.zx_white));
        getRecyclerView().setPadding(0, DeviceUtils.dip2px(getContext(), 8.0F), 0, 0);
        // Each registration ties an item class to the layout and holder the adapter uses for it.
        ItemRegistry.getInstance().register(TitleItem.class, R.layout.zx_item_search_hotword_title, TitleViewHolder.class);
        // The names read crossed but fit: zx_item_search_hotword holds the history's label layout.
        ItemRegistry.getInstance().register(SearchHistoryItem.class, R.layout.zx_item_search_hotword, SearchHistoryViewHolder.class);
        ItemRegistry.getInstance().register(HotWordItem.class, R.layout.zx_item_search_history, HotWordViewHolder.class);
        bookApiService = ApiServiceFactory.getInstance().create(BookApiService.class);
        // Loading stays visible until showHistory calls showContent.
        mStateLayout.showLoading();
        StatsUtils.trackPageExposedSimple("search_hotword");
        // Kept as one instance so showHistory can find and remove it before adding it again.
        historyTitleItem = new TitleItem("搜索历史", false, true);
        enableRefresh(false);
    }

    @Override
    public void onRefreshData() {
        loadHotWords();
    }

    @Override
    public void initData() {
        super.initData();
        loadHotWords();
    }

    private void loadHotWords() {
        // Requests 20 hot words with the refresh count on an io thread and delivers the result on
        // the main thread. doOnTerminate calls refreshFinish after either success or error.
        addDisposable(bookApiService.getSearchHotword(20, getRefreshCount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::refreshFinish)
                .subscribe(bean -> this.handleHotWords(bean), e -> this.handleError(e))
        );
    }

    /**
     * RxJava passes any exception thrown here to the error consumer, including the one thrown for
     * a failed or empty response, so handleError still shows the history.
     */
    public void handleHotWords(HttpResultBean<List<HotwordBean>> bean) throws Exception {
        List<HotwordBean> value = bean.getValue();
        if (bean.isSuccess() && !value.isEmpty()) {
            ((SearchActivity) mActivity).setSearchHint(value.get(0).keyword);
            // Clearing also drops any history section; showHistory adds it back at the top.
            getAdapter().clearItems();
            getAdapter().addItem(new TitleItem("猜你喜欢", false));
            int size = value.size();
            for (int i = 0; i < size; i++) {
                HotwordBean hotwordBean = value.get(i);
                HotWordItem hotWordItem = new HotWordItem(hotwordBean.keyword, hotwordBean.subtitle, i);
                getAdapter().addItem(hotWordItem);
            }
            showHistory();
        } else {
            throw new Exception(bean.getMessage());
        }
    }

    /**
     * showHistory still runs, so the saved history is shown and the loading view is hidden when the
     * hot words fail to load.
     */
    public void handleError(Throwable e) throws Exception {
        Logger.e(TAG, "initData exception : " + e);
        showHistory();
    }

    public void showHistory() {
        // History is stored as JSON for HistoryWordBean; a missing or empty string means no
        // history.
        String json = SharedPrefsUtil.getString("search_history");
        ArchAdapter adapter = getAdapter();
        // Removing the old entries first stops the section from being added twice on repeated
        // calls.
        adapter.removeItem(historyTitleItem);
        adapter.removeItem(historyItem);
        List<String> keywords = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            HistoryWordBean historyWordBean = JsonUtil.fromJson(json, HistoryWordBean.class);
            if (null != historyWordBean && !historyWordBean.keywords.isEmpty()) {
                int size = historyWordBean.keywords.size();
                // Keywords are copied in reverse, so stored [a, b, c] become [c, b, a]. Every new
                // SearchHistoryItem wraps the same list, so the one left in historyItem holds all
                // of them.
                for (int i = size - 1; i >= 0; i--) {
                    keywords.add(historyWordBean.keywords.get(i));
                    historyItem = new SearchHistoryItem(keywords);
                }
            }
        }
        // With no keywords nothing is added, so the history section stays removed.
        if (!keywords.isEmpty()) {
            // Both calls insert at 0, so the title, added second, ends up above the history row,
            // and the hot words follow.
            adapter.addItemAt(0, historyItem);
            adapter.addItemAt(0, historyTitleItem);
        }
        adapter.notifyDataSetChanged();
        mStateLayout.showContent();
    }

    @Override
    public void onClick(ArchClickListener.Action actionEvent, Object data, int position) {
        switch (actionEvent) {
            case CHARGE_TO_SEARCH_HISTORY:
                SearchHistoryItem historyItem = (SearchHistoryItem) data;
                String word = historyItem.keywordList.get(position);
                ((SearchActivity) mActivity).search("hot_word", word);
                break;
            case CHARGE_TO_SEARCH_HOT_WORD:
                HotWordItem hotWordItem = (HotWordItem) data;
                ((SearchActivity) mActivity).search("history", hotWordItem.word);
                break;
            case CHARGE_TO_SEARCH_HISTORY_REMOVE:
                // Storing an empty string counts as no history, so showHistory then removes the
                // history section.
                SharedPrefsUtil.putString2("search_history", "");
                showHistory();
                break;
            default:
                break;
        }
    }
}
