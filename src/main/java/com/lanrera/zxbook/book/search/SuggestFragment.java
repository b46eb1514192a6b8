/*
 * Shows live search suggestions for a keyword in a RecyclerView, under an inserted header that
 * highlights the keyword and shows a count. initData starts a request when the arguments carry a
 * non-empty key_word, and searchSuggest can be called again for each new keyword. Each call logs
 * an exposure, cancels any earlier request, fetches up to 20 suggestions on the io scheduler, and
 * on the main thread turns each HotwordBean into a list item. Taps either run a new search through
 * the hosting SearchActivity or open a book list or book detail page, tracking the item's click.
 */
package com.lanrera.zxbook.book.search;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.base.stat.StatPageInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.search.items.SearchSuggestAuthor;
import com.lanrera.zxbook.book.search.items.SearchSuggestAuthorExact;
import com.lanrera.zxbook.book.search.items.SearchSuggestBook;
import com.lanrera.zxbook.book.search.items.SearchSuggestWord;
import com.lanrera.zxbook.book.search.items.SuggestItem;
import com.lanrera.zxbook.book.search.views.SearchSuggestAuthorExactHolder;
import com.lanrera.zxbook.book.search.views.SearchSuggestBookHolder;
import com.lanrera.zxbook.book.search.views.SearchSuggestWordHolder;
import com.lanrera.zxbook.book.search.views.SuggestViewHolder;
import com.lanrera.zxbook.utils.HighlightBuilder;
import com.lanrera.zxbook.utils.ResourceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SuggestFragment extends RecyclerViewFragment {

    private TextView titleView;
    private TextView tipView;
    /**
     * Holds only the current suggestion request, because cancelRequests clears it before each new
     * one; it is also passed to the base class through addDisposable.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void initView(View view) {
        super.initView(view);
        // Maps each item class to its row layout and holder. SearchSuggestAuthor reuses the
        // exact-author holder with its own layout, and SuggestItem and SearchSuggestWord share one
        // layout but use different holders.
        ItemRegistry.getInstance().register(SuggestItem.class, R.layout.zx_item_search_suggest, SuggestViewHolder.class);
        ItemRegistry.getInstance().register(SearchSuggestAuthorExact.class, R.layout.zx_item_search_suggest_author_exact, SearchSuggestAuthorExactHolder.class);
        ItemRegistry.getInstance().register(SearchSuggestAuthor.class, R.layout.zx_item_search_suggest_author, SearchSuggestAuthorExactHolder.class);
        ItemRegistry.getInstance().register(SearchSuggestBook.class, R.layout.zx_item_search_suggest_book, SearchSuggestBookHolder.class);
        ItemRegistry.getInstance().register(SearchSuggestWord.class, R.layout.zx_item_search_suggest, SearchSuggestWordHolder.class);

        RecyclerView recyclerView = getRecyclerView();
        ViewParent recyclerParent = recyclerView.getParent();
        // The header is added only when the list's parent is a LinearLayout; otherwise titleView
        // and tipView stay null and updateHeader skips them.
        if (recyclerParent instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) recyclerParent;
            View chooseHeader = LayoutInflater.from(getContext()).inflate(R.layout.zx_item_search_hotword_title, null);
            chooseHeader.setBackgroundColor(ResourceUtil.getColor2(R.color.zx_color_white_100));

            titleView = chooseHeader.findViewById(R.id.tv_title);
            tipView = chooseHeader.findViewById(R.id.tv_tip);
            tipView.setVisibility(View.VISIBLE);
            // Index 0 places the header above the list inside the same parent, so it stays in
            // place while the rows scroll.
            linearLayout.addView(chooseHeader, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        getBottomView().setBackgroundColor(ResourceUtil.getColor2(R.color.zx_white));
        recyclerView.setBackgroundColor(ResourceUtil.getColor2(R.color.zx_color_white));

        // Content is shown at once and pull-to-refresh is off, since data only arrives through
        // searchSuggest.
        mStateLayout.showContent();
        enableRefresh(false);
        addDisposable(disposables);
    }

    @Override
    public void initData() {
        super.initData();
        // Arguments must be set; a missing or empty key_word leaves the list empty until
        // searchSuggest is called directly.
        String keyword = getArguments().getString("key_word");
        if (!TextUtils.isEmpty(keyword)) {
            searchSuggest(keyword);
        }
    }

    @Override
    public void onClick(ArchClickListener.Action action, Object value, int position) {
        // The cast requires the host to be a SearchActivity for every row tap, including taps that
        // never call search.
        SearchActivity activity = (SearchActivity) mActivity;
        if (value instanceof SuggestItem) {
            // Plain suggestion rows start a search without tracking a click; the other row types
            // track their ItemInfo when one is present.
            activity.search("suggest", ((SuggestItem) value).keyword);
        } else if (value instanceof SearchSuggestAuthorExact) {
            SearchSuggestAuthorExact authorExact = (SearchSuggestAuthorExact) value;
            BookListFragment.startTitle(getContext(), 9, authorExact.bookId, authorExact.mTitle);
            ItemInfo itemInfo = authorExact.getItemInfo();
            if (itemInfo != null) {
                StatsUtils.trackItemClick(itemInfo);
            }
        } else if (value instanceof SearchSuggestBook) {
            SearchSuggestBook searchSuggestBook = (SearchSuggestBook) value;
            BookDetailActivity.start(getContext(), searchSuggestBook.id, "suggest");
            // Book rows read the itemInfo field directly, while the other row types call
            // getItemInfo.
            ItemInfo itemInfo = searchSuggestBook.itemInfo;
            if (itemInfo != null) {
                StatsUtils.trackItemClick(itemInfo);
            }
        } else if (value instanceof SearchSuggestWord) {
            SearchSuggestWord searchSuggest = (SearchSuggestWord) value;
            activity.search("suggest", searchSuggest.mTitle);
            ItemInfo itemInfo = searchSuggest.getItemInfo();
            if (itemInfo != null) {
                StatsUtils.trackItemClick(itemInfo);
            }
        }
    }

    public void searchSuggest(final String keyword) {
        Logger.i(TAG, "search: ");
        Map<String, String> exposureParams = new HashMap<>();
        exposureParams.put("search_suggest", keyword);
        StatsUtils.trackPageExposed("search_suggest", exposureParams);

        // Clearing disposes any request still in flight, and its doOnDispose runs clearAdapter, so
        // rows for the previous keyword are removed before the new ones arrive.
        cancelRequests();
        disposables.add(ApiServiceFactory.getInstance().create(BookApiService.class)
                .getSearchSuggest(keyword, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(this::clearAdapter)
                .subscribe(new Consumer<HttpResultBean<List<HotwordBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HotwordBean>> result) throws Exception {
                        // A result that arrives while the fragment is hidden empties the adapter
                        // without a redraw and leaves the header untouched.
                        if (!isVisible()) {
                            getAdapter().replaceItems(Collections.emptyList());
                            return;
                        }
                        if (result.isSuccess()) {
                            List<BaseItem> items = new ArrayList<>();
                            List<HotwordBean> list = result.getValue();
                            StatPageInfo pageInfo = new StatPageInfo("search_suggest");
                            pageInfo.setKeyword(keyword);
                            ModuleInfo module = new ModuleInfo(pageInfo, 0L, "", 0, "");
                            for (int i = 0; i < list.size(); i++) {
                                // i is the index in the raw response, so positions stay tied to
                                // server order. For example, if bean 1 maps to null, bean 2 still
                                // gets index 2 even though it becomes the second row.
                                BaseItem item = list.get(i).getItem(keyword, module, i);
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                            getAdapter().replaceItems(items);
                            getAdapter().notifyDataSetChanged();
                            // The header count is the number of rows kept after null items are
                            // dropped, not the size of the response.
                            updateHeader(keyword, items.size());
                        } else {
                            // Throwing inside the success consumer sends the error to the error
                            // consumer below, which only logs it. A failed response therefore
                            // leaves the current rows unchanged.
                            throw new Exception(result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "search exception : " + throwable);
                    }
                }));
    }

    /**
     * Runs as the doOnDispose action when a pending request is cancelled.
     */
    private void clearAdapter() throws Exception {
        getAdapter().clearItems();
    }

    public void cancelRequests() {
        disposables.clear();
    }

    private void updateHeader(String mKeyword, int size) {
        if (titleView != null) {
            // Only the keyword segment gets the red foreground span; the segments appended around
            // it keep the default text colour.
            SpannableStringBuilder sb = HighlightBuilder.span("")
                    .append(mKeyword)
                    .setForegroundColor(ResourceUtil.getColor2(R.color.zx_color_red_100))
                    .append("")
                    .build();
            titleView.setText(sb);
        }

        if (tipView != null) {
            // Locale.CHINA fixes how the count is formatted, whatever the device locale is.
            tipView.setText(String.format(Locale.CHINA, "", size));
        }
    }
}
