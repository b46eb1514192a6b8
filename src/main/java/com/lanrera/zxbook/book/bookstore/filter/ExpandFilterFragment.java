/*
 * Shows a paged book list for one parent category, narrowed by sub-category, pay type, serial
 * status, word count and sort order. initData fetches the sub-categories, bindFilterLists fills
 * the four tag views, and each selection writes into the matching field. A sub-category or sort
 * change reloads at once; pay, status and word choices only change the filter indicator until the
 * OK button calls reloadList. loadPage sends the current fields with pageStart, which
 * requestConditionPage advances by pageSize before each request and onConditionError rolls back.
 * Scrolling and tag-view expansion drive CollapseLayout calls and an animated top padding on the
 * list.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.ArchLoadMoreAdapter;
import com.lanrera.zxbook.base.arch.BaseEmptyItem;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemEventListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.base.stat.StatPageInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.bookstore.BookStoreApi;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.utils.FeatureFlags;
import com.lanrera.zxbook.utils.ResourceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支持大部分筛选的筛选页
 */
public class ExpandFilterFragment extends ArchFragment {
    @BindView(R.id.collapse_layout)
    CollapseLayout mCollapseLayout;
    @BindView(R.id.collapse_layout_filter)
    CollapseLayout mCollapseLayoutFilter;
    @BindView(R.id.expand_tag_view_first)
    ExpandTagView mExpandTagViewFirst;
    @BindView(R.id.expand_tag_view_second)
    ExpandTagView mExpandTagViewSecond;
    @BindView(R.id.expand_tag_view_third)
    ExpandTagView mExpandTagViewThird;
    @BindView(R.id.expand_tag_view_fourth)
    ExpandTagView mExpandTagViewFourth;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_filter)
    ImageView mIvFilter;
    @BindView(R.id.tv_ok)
    TextView mTvOk;
    @BindView(R.id.v_mask)
    View mMaskView;
    @BindView(R.id.tv_sort)
    TextView mTvSort;
    @BindView(R.id.tv_sort_default)
    TextView mTvSortDefault;
    @BindView(R.id.tv_sort_popular)
    TextView mTvSortPopular;
    @BindView(R.id.tv_sort_word_all)
    TextView mTvSortWordAll;

    /**
     * Created in initData; loadSecondLevelFilters and requestConditionPage both depend on it, so
     * those must not run before initData.
     */
    private BookStoreApi bookStoreApi;
    /**
     * Offset of the next page to request. requestConditionPage adds pageSize to it before the
     * response arrives, so after the first request it is 10 while that request's start is still 0.
     */
    private int pageStart = 0;
    private int pageSize = 10;
    /**
     * Starts as "all", the same value that the all-words button sets and that the stats fall back
     * to when the value is empty.
     */
    private String wordCondition = "all";
    private String pageName;
    private FilterItem categoryFilter;
    private FilterItem payFilter;
    private FilterItem endStatusFilter;
    private FilterItem wordFilter;
    private ArchLoadMoreAdapter loadMoreAdapter;

    private final String endStatusKey = "endStatus";
    private final String payTypeKey = "payType";
    private final String wordConditionKey = "wordCondition";
    /**
     * endStatus, payType and sortCondition start as null and are passed to the API unchanged until
     * a tag or sort button sets them.
     */
    private String endStatus;
    private String payType;
    private int categoryId;
    private String sortCondition;

    /**
     * Shared by animateRecyclerPadding and animatePaddingToZero; each cancels a started animator
     * before replacing it, so only one padding animation runs at a time.
     */
    private ValueAnimator paddingAnimator;
    /**
     * Duration in milliseconds for the scroll-driven padding animations; the tag-view expand
     * callback uses 0 instead so the padding jumps at once.
     */
    private final int animDuration = 400;
    private StatPageInfo statPageInfo;

    /**
     * The "title" query parameter becomes the page name and "categoryId" the parent category; a
     * missing or unparsable id is passed on with 0 as the fallback value.
     */
    public static void openFromUri(Context context, String title, String uri) {
        Uri data = Uri.parse(uri);
        String categoryName = data.getQueryParameter("title");
        int categoryId = StringUtil.parseInt(data.getQueryParameter("categoryId"), 0);
        startConditionQuery(context, title, categoryName, categoryId, null);
    }

    /**
     * initData reads the "pageName", "id" and "parent_item" extras back under these exact keys, so
     * renaming any of them here needs a matching change there.
     */
    public static void startConditionQuery(Context context, String title, String pageName, int categoryId, SearchItemInfo itemInfo) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "contidition_query");
        intent.putExtra("id", categoryId);
        intent.putExtra("pageName", pageName);
        intent.putExtra("parent_item", itemInfo);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_expand_filter;
    }

    @Override
    public void initView(View view) {
        // Links ConditionQueryItem to its layout and view holder; this has to happen before
        // onConditionResult adds such items to the adapter.
        ItemRegistry.getInstance().register(ConditionQueryItem.class, R.layout.zx_item_bookstore_condition_query, ConditionQueryViewHolder.class);

        // The inner ArchAdapter holds the book rows, and the wrapper adds the footer that shows
        // loading, error and no-more states.
        loadMoreAdapter = new ArchLoadMoreAdapter(new ArchAdapter());
        mRecyclerView.setAdapter(loadMoreAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final FilterRecyclerViewFooter footer = new FilterRecyclerViewFooter(mActivity);
        footer.setEmptyText(ResourceUtil.getString2(R.string.zx_book_list_empty));
        loadMoreAdapter.setLoadMoreView(footer);

        // Both callbacks call loadPage, which requests from the current pageStart, so after
        // reloadList they fetch page 0.
        loadMoreAdapter.setLoadMoreListener(new ItemEventListener() {

            @Override
            public void onItemRefresh() {
                loadPage();
            }

            @Override
            public void onItemAction(int action) {
                // Only action code 2 is acted on. It puts the footer back into its load-more state
                // before requesting the same page again.
                if (action == 2) {
                    loadMoreAdapter.showLoadMore();
                    loadPage();
                }
            }
        });

        loadMoreAdapter.getAdapter().setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object data, int position) {
                // The cast assumes every clickable row is a ConditionQueryItem; the only other row
                // onConditionResult adds is the trailing BaseEmptyItem.
                ConditionQueryItem item = (ConditionQueryItem) data;
                BookDetailActivity.start(mActivity, item.bookId, "ExpandFilterFragment Click");
            }
        });

        mExpandTagViewFirst.addListener(new ExpandTagView.OnTagActionListener() {
            @Override
            public void onExpandChanged(boolean expand) {
                if (!expand) {
                    // With a duration of 0 the padding is set at once. It equals the collapsed or
                    // full height of the first tag view plus a fixed 40-unit dimension, so the
                    // list starts below the tag strip.
                    animateRecyclerPadding(mExpandTagViewFirst.getCollapseHeight() + (int) ResourceUtil.getDimension2(R.dimen.zx_distance_40), 0);
                } else {
                    animateRecyclerPadding(mExpandTagViewFirst.getHeight() + (int) ResourceUtil.getDimension2(R.dimen.zx_distance_40), 0);
                }
            }

            @Override
            public void onPositionSelected(int position) {
                // Position 0 is the "全部" entry, which carries the parent categoryId, so picking it
                // goes back to the whole parent category. The list reloads at once, unlike the
                // other three filters.
                categoryId = categoryFilter.items.get(position).id;
                reloadList();
            }
        });

        mExpandTagViewSecond.addListener(new ExpandTagView.OnTagActionListener() {
            @Override
            public void onExpandChanged(boolean expand) {

            }

            @Override
            public void onPositionSelected(int position) {
                // The value is stored but no request is made; updateFilterSelection only refreshes
                // the indicator, and the change takes effect when tv_ok calls reloadList.
                payType = payFilter.items.get(position).value;
                updateFilterSelection();
            }
        });

        mExpandTagViewThird.addListener(new ExpandTagView.OnTagActionListener() {
            @Override
            public void onExpandChanged(boolean expand) {

            }

            @Override
            public void onPositionSelected(int position) {
                // Like the pay filter, this stores the value and waits for the OK button before
                // the list reloads.
                endStatus = endStatusFilter.items.get(position).value;
                updateFilterSelection();
            }
        });

        mExpandTagViewFourth.addListener(new ExpandTagView.OnTagActionListener() {
            @Override
            public void onExpandChanged(boolean expand) {

            }

            @Override
            public void onPositionSelected(int position) {
                wordCondition = wordFilter.items.get(position).value;
                // A specific word range replaces the all-words choice, so that button is
                // deselected to keep only one of the two highlighted.
                mTvSortWordAll.setSelected(false);
                updateFilterSelection();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only movement while the user is dragging toggles the header; fling and
                // programmatic scrolls are ignored, so the smooth scroll in animateRecyclerPadding
                // does not retrigger it.
                if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // The isExpanded checks stop repeated calls, so each drag direction fires the
                    // expand or collapse pair at most once until the state flips.
                    if (dy > 0 && !mCollapseLayout.isExpanded()) {
                        mCollapseLayout.expand(mExpandTagViewFirst.getMeasuredHeight());
                        animatePaddingToZero(animDuration);
                    } else if (dy < 0 && mCollapseLayout.isExpanded()) {
                        mCollapseLayout.collapse();
                        // Restores the padding that the tag-view callback sets, with the same
                        // height plus the 40-unit dimension, but animated over animDuration.
                        animateRecyclerPadding(mExpandTagViewFirst.getHeight() + (int) ResourceUtil.getDimension2(R.dimen.zx_distance_40), animDuration);
                    }
                }
            }
        });

        mCollapseLayoutFilter.addCollapseListener(collapse -> updateFilterMask(collapse));

        mMaskView.setOnClickListener(v -> onMaskClicked(v));

        // When the online flag is off the pay filter is hidden. Its "全部" entry still stays
        // selected at position 0, so updateFilterSelection treats it as the default.
        if (!FeatureFlags.isOnlineEnabled()) {
            mExpandTagViewSecond.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭状态全可点（供关闭）,展开状态仅mask可点（供收起）
     */
    private void updateFilterMask(boolean collapse) {
        // Guards against the callback arriving once the bound views are gone.
        if (mMaskView == null) {
            return;
        }
        if (collapse) {
            mMaskView.setVisibility(View.GONE);
            mCollapseLayoutFilter.setClickable(false);
        } else {
            mMaskView.setVisibility(View.VISIBLE);
            mCollapseLayoutFilter.setClickable(true);
        }
    }

    private void onMaskClicked(View view) {
        // Hides the mask at once, then makes the same expand call the OK button uses, without
        // reloading the list.
        mMaskView.setVisibility(View.GONE);
        mCollapseLayoutFilter.expand(mCollapseLayoutFilter.getMeasuredHeight());
    }

    /**
     * 动画改变列表顶部内边距，结束时若列表接近顶部则滚回顶部
     */
    private void animateRecyclerPadding(int end, int duration) {
        // Cancelling first keeps an older animator from writing padding at the same time as the
        // new one.
        if (paddingAnimator != null && paddingAnimator.isStarted()) {
            paddingAnimator.cancel();
        }
        // Animates from the current top padding, so an interrupted animation continues from where
        // it stopped rather than jumping.
        paddingAnimator = ValueAnimator.ofInt(mRecyclerView.getPaddingTop(), end);
        paddingAnimator.setDuration(duration);
        paddingAnimator.addUpdateListener(animation -> {
            onExpandAnimUpdate(animation);
        });
        paddingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the padding change ends, a list scrolled less than 300 pixels is smoothly
                // moved back to its first item; deeper scroll positions are left as they are.
                if (mRecyclerView.computeVerticalScrollOffset() < 300) {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
        paddingAnimator.start();
    }

    private void onExpandAnimUpdate(ValueAnimator animation) {
        int round = (int) animation.getAnimatedValue();
        mRecyclerView.setPadding(0, round, 0, 0);
    }

    /**
     * Same pattern as animateRecyclerPadding with 0 as the target, but with no end listener, so it
     * never scrolls the list back to the top.
     */
    private void animatePaddingToZero(int duration) {
        int begin = mRecyclerView.getPaddingTop();
        if (paddingAnimator != null && paddingAnimator.isStarted()) {
            paddingAnimator.cancel();
        }
        paddingAnimator = ValueAnimator.ofInt(begin, 0);
        paddingAnimator.setDuration(duration);
        paddingAnimator.addUpdateListener(animation -> {
            onCollapseAnimUpdate(animation);
        });
        paddingAnimator.start();
    }

    private void onCollapseAnimUpdate(ValueAnimator animation) {
        int round = (int) animation.getAnimatedValue();
        mRecyclerView.setPadding(0, round, 0, 0);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops update callbacks from calling setPadding on the list once the view is
        // torn down.
        if (paddingAnimator != null && paddingAnimator.isStarted()) {
            paddingAnimator.cancel();
            paddingAnimator = null;
        }

        // The null checks cover views that were never bound; the listeners are cleared so the view
        // objects drop their references to this fragment's callbacks.
        if (mCollapseLayout != null) {
            mCollapseLayout.clearListeners();
        }
        if (mCollapseLayoutFilter != null) {
            mCollapseLayoutFilter.clearListeners();
        }
        if (mExpandTagViewFirst != null) {
            mExpandTagViewFirst.clearListeners();
        }
        if (mExpandTagViewSecond != null) {
            mExpandTagViewSecond.clearListeners();
        }
        if (mExpandTagViewThird != null) {
            mExpandTagViewThird.clearListeners();
        }
        if (mExpandTagViewFourth != null) {
            mExpandTagViewFourth.clearListeners();
        }
        super.onDestroyView();
    }

    @Override
    public void initData() {
        statPageInfo = new StatPageInfo("expand_filter");
        bookStoreApi = ApiServiceFactory.getInstance().create(BookStoreApi.class);
        Bundle arguments = getArguments();
        // Without arguments nothing is fetched and the tag views stay empty, because
        // bindFilterLists is only reached through loadSecondLevelFilters.
        if (arguments != null) {
            pageName = arguments.getString("pageName");
            categoryId = arguments.getInt("id");
            SearchItemInfo searchItemInfo = (SearchItemInfo) arguments.getSerializable("parent_item");
            statPageInfo.setParentInfo(searchItemInfo);
            loadSecondLevelFilters(categoryId);
            StatsUtils.trackPageExposedWithProp("expand_filter", "title", pageName);
        }
    }

    private void loadSecondLevelFilters(int categoryId) {
        // The request runs on the io scheduler and its result is handled on the main thread, which
        // bindFilterLists needs because it touches views. The disposable is added through
        // addDisposable.
        addDisposable(bookStoreApi.getListSecondLevel(categoryId).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(httpResultBean -> checkFilterResult(httpResultBean),
                        throwable -> onFilterLoadError(throwable)));
    }

    private void checkFilterResult(HttpResultBean filterListResult) throws Exception {
        // In RxJava 2, an exception thrown from this success consumer is sent to the error
        // consumer, so a failed response ends in onFilterLoadError, which only logs it.
        if (!filterListResult.isSuccess()) {
            throw new Exception(filterListResult.getMessage());
        }
        // Unchecked cast: the response body is assumed to be a list of FilterBean.
        List<FilterBean> filterLists = (List<FilterBean>) filterListResult.getValue();
        bindFilterLists(filterLists);
    }

    private void onFilterLoadError(Throwable throwable) throws Exception {
        Logger.e(TAG, "load data exception : " + throwable);
    }

    private void bindFilterLists(List<FilterBean> filterLists) {
        //分类
        categoryFilter = new FilterItem();
        // Each sub-category tag stores its id both as the numeric id and as a string value; none
        // starts selected.
        for (FilterBean filterBean : filterLists) {
            categoryFilter.items.add(new FilterItem.ItemsBean(filterBean.name, filterBean.id, "categoryId", filterBean.id + "", false));
        }
        // Inserted at index 0 after the loop, so a server list of 3 sub-categories gives 4 tags
        // with "全部" first and selected. Position p in the view then maps to items.get(p).
        categoryFilter.items.add(0, new FilterItem.ItemsBean("全部", categoryId, "categoryId", categoryId + "", true));
        mExpandTagViewFirst.setExpandable(true);
        mExpandTagViewFirst.setShowTextDrawable(true);
        bindTagView(categoryFilter, mExpandTagViewFirst);

        //价格
        payFilter = new FilterItem();
        // The "全部" entries for pay and status carry an empty value, which the API receives as is;
        // requestConditionPage records it as "default" in the stats.
        payFilter.items.add(new FilterItem.ItemsBean("全部", 0, "payType", "", true));
        payFilter.items.add(new FilterItem.ItemsBean("收费", 0, "payType", "need_pay", false));
        payFilter.items.add(new FilterItem.ItemsBean("免费", 0, "payType", "free", false));
        bindTagView(payFilter, mExpandTagViewSecond);

        //状态
        endStatusFilter = new FilterItem();
        endStatusFilter.items.add(new FilterItem.ItemsBean("全部", 0, "endStatus", "", true));
        endStatusFilter.items.add(new FilterItem.ItemsBean("连载", 0, "endStatus", "updating", false));
        endStatusFilter.items.add(new FilterItem.ItemsBean("完结", 0, "endStatus", "finished", false));
        bindTagView(endStatusFilter, mExpandTagViewThird);

        //字数
        wordFilter = new FilterItem();
        // No word-count entry starts selected, so bindTagView gives position -1; that matches the
        // all-words button being selected below and the -1 check in updateFilterSelection.
        wordFilter.items.add(new FilterItem.ItemsBean("20万字", 0, "wordCondition", "w2", false));
        wordFilter.items.add(new FilterItem.ItemsBean("20-30万字", 0, "wordCondition", "w23", false));
        wordFilter.items.add(new FilterItem.ItemsBean("30-50万字", 0, "wordCondition", "w35", false));
        wordFilter.items.add(new FilterItem.ItemsBean("50-100万字", 0, "wordCondition", "w51", false));
        wordFilter.items.add(new FilterItem.ItemsBean("100-200万字", 0, "wordCondition", "w120", false));
        wordFilter.items.add(new FilterItem.ItemsBean("200万字以上", 0, "wordCondition", "w200", false));
        bindTagView(wordFilter, mExpandTagViewFourth);

        //默认排序
        mTvSortDefault.setSelected(true);

        //全部字数
        mTvSortWordAll.setSelected(true);

        // Posted so it runs after the current message, when the panel has had a chance to measure
        // the tags just bound; its measured height is used in the expand call.
        mCollapseLayoutFilter.post(() -> showFilterPanel());
    }

    /**
     * 初始化筛选面板状态并显示
     */
    private void showFilterPanel() {
        // The null check covers a view destroyed before the posted task runs; the expand call with
        // 0 is followed by making the panel visible.
        if (mCollapseLayoutFilter != null) {
            mCollapseLayoutFilter.expand(mCollapseLayoutFilter.getMeasuredHeight(), 0);
            mCollapseLayoutFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定数据 具体哪项选中
     */
    private void bindTagView(FilterItem filterItem, ExpandTagView expandTagView) {
        List<String> tags = new ArrayList<>();
        // If several entries are selected the last one wins, and -1 is left when none is, which is
        // the case for the word-count filter.
        int position = -1;
        for (int i = 0; i < filterItem.items.size(); i++) {
            tags.add(filterItem.items.get(i).name);
            if (filterItem.items.get(i).selected) {
                position = i;
            }
        }
        expandTagView.setTags(tags);
        expandTagView.setSelectedPosition(position);
    }

    void loadPage() {
        // Logs every field that goes into the request, including the starting offset.
        Logger.i(TAG, String.format(Locale.CHINA, "loadPage endStatus : %s, payType : %s, categoryId : %d, " +
                "sortCondition : %s , wordwordCondition : %s ,start : %d", endStatus, payType, categoryId, sortCondition,
                wordCondition, pageStart));
        requestConditionPage(pageStart, pageSize, endStatus, payType, categoryId, sortCondition, wordCondition);
    }

    /**
     * 获取筛选列表
     */
    void requestConditionPage(int start, int number, String endStatus, String payType, long categoryId,
                              String sortCondition, String wordCondition) {
        // pageStart moves ahead here, before the network call, while the request keeps the start
        // passed in. onConditionError undoes this step if the call fails.
        pageStart += pageSize;
        Map<String, String> props = new HashMap();
        // Empty or null filters are recorded as "default" in the stats event (word count as
        // "all"), but the API call below gets the raw values.
        props.put("pay_type", TextUtils.isEmpty(payType) ? "default" : payType);
        props.put("category_id", String.valueOf(categoryId));
        props.put("end_status", TextUtils.isEmpty(endStatus) ? "default" : endStatus);
        props.put("page_start", String.valueOf(start));
        props.put("sort_condition", TextUtils.isEmpty(sortCondition) ? "default" : sortCondition);
        props.put("word_condition", TextUtils.isEmpty(wordCondition) ? "all" : wordCondition);
        StatsUtils.dispatchEvent("filter_condition_click", "expand_filter", props);
        addDisposable(bookStoreApi.getConditionQuery(endStatus, payType, categoryId, sortCondition, wordCondition, start, number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bookListHttpBean -> onConditionResult(bookListHttpBean, start), this::onConditionError));
    }

    private void onConditionResult(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> bookListHttpBean, int start) throws Exception {
        // As with the filter list, this exception is sent on to onConditionError, which also rolls
        // back pageStart.
        if (!bookListHttpBean.isSuccess()) {
            throw new Exception(bookListHttpBean.getMessage());
        }

        List<HomePageBean.ModuleBean.ItemsBean> items = bookListHttpBean.getValue();
        List<BaseItem> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean book = items.get(i);
            // The loop index i is the position within this page, not within the whole list, so
            // ranks restart at 0 on every page.
            ModuleInfo moduleInfo = new ModuleInfo(statPageInfo, book.bookId, book.name, i, "booklist");
            SearchItemInfo itemInfo = new SearchItemInfo(moduleInfo, book.bookId, book.name, i);
            ConditionQueryItem conditionQueryItem = BaseItemMapper.createConditionQueryItem(book,itemInfo);
            conditionQueryItem.mItemInfo = itemInfo;
            list.add(conditionQueryItem);
        }
        // A short page, such as 4 items against a pageSize of 10, gets a white spacer row
        // appended, so 5 rows are added, and the footer is switched to showLoading.
        if (items.size() < pageSize) {
            list.add(new BaseEmptyItem((int) ResourceUtil.getDimension2(R.dimen.zx_distance_8), ResourceUtil.getColor2(R.color.zx_colorWhite)));
            loadMoreAdapter.showLoading();
        }

        // An empty first page discards the spacer that was just added and shows the no-more state,
        // so the list holds no rows at all. An empty later page keeps the spacer.
        if (items.isEmpty() && start == 0) {
            list.clear();
            loadMoreAdapter.showNoMore();
        }
        loadMoreAdapter.getAdapter().addItems(list);
        loadMoreAdapter.notifyDataSetChanged();
    }

    private void onConditionError(Throwable throwable) throws Exception {
        Logger.e(TAG, "loadPage exception : " + throwable);
        // Undoes the advance made in requestConditionPage: for example, a failed request from 20
        // returns pageStart from 30 to 20. The check keeps it from going negative.
        if (pageStart >= pageSize) {
            pageStart = pageStart - pageSize;
        }
        loadMoreAdapter.showError();
    }

    @OnClick({R.id.tv_sort_default, R.id.tv_sort_popular, R.id.tv_sort, R.id.tv_sort_word_all, R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_sort_default:
                // sortCondition is null until one of these buttons is pressed. Both buttons reload
                // at once, with the other one deselected.
                sortCondition = "by_default";
                mTvSortDefault.setSelected(true);
                mTvSortPopular.setSelected(false);
                reloadList();
                break;
            case R.id.tv_sort_popular:
                sortCondition = "by_reading";
                mTvSortPopular.setSelected(true);
                mTvSortDefault.setSelected(false);
                reloadList();
                break;
            case R.id.tv_sort_word_all:
                wordCondition = "all";
                // Clearing the word tag to -1 and selecting the all-words button brings back the
                // defaults that bindFilterLists set. Like the tag filters, it only takes effect
                // when OK is pressed.
                mExpandTagViewFourth.setSelectedPosition(-1);
                mTvSortWordAll.setSelected(true);
                updateFilterSelection();
                break;
            case R.id.tv_sort:
                // Toggles the filter panel with the CollapseLayout calls; updateFilterMask then
                // shows or hides the mask through the collapse listener.
                if (mCollapseLayoutFilter.isExpanded()) {
                    mCollapseLayoutFilter.collapse();
                } else {
                    mCollapseLayoutFilter.expand(mCollapseLayoutFilter.getMeasuredHeight());
                }
                break;

            case R.id.tv_ok:
                // Makes the same panel call as tapping the mask, then reloads the list with all
                // pending filter values.
                mCollapseLayoutFilter.expand(mCollapseLayoutFilter.getMeasuredHeight());
                reloadList();
                break;
            default:
                break;
        }
    }

    /**
     * This resets paging and shows the load-more footer; it does not request data itself. The
     * load-more listener calls loadPage to fetch page 0.
     */
    private void reloadList() {
        pageStart = 0;
        // Clears the adapter items so rows from the old filters do not mix with the new results.
        loadMoreAdapter.getAdapter().clearItems();
        loadMoreAdapter.showLoadMore();
        loadMoreAdapter.notifyDataSetChanged();
    }

    private void updateFilterSelection() {
        // The indicator is off only when pay and status sit on their "全部" entry at position 0 and
        // no word range is chosen (-1). Sub-category and sort order are not counted.
        if (mExpandTagViewSecond.getSelectedPosition() == 0 &&
                mExpandTagViewThird.getSelectedPosition() == 0 &&
                mExpandTagViewFourth.getSelectedPosition() == -1) {
            mTvSort.setSelected(false);
            mIvFilter.setSelected(false);
        } else {
            mTvSort.setSelected(true);
            mIvFilter.setSelected(true);
        }
    }

}
