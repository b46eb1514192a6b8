/*
 * Hosts the search result screen: a tab strip over a ViewPager that holds the result page and,
 * outside SDK builds, a local-search page, plus a RecyclerView of special items shown through
 * ArchAdapter. Callers drive it through SearchResultView. addItems replaces the special list,
 * setLocalTabVisible adds or removes the local page, and setOnFilterChangedListener registers who
 * receives filter choices. Tapping the filter icon or text opens SearchFilterDialog with this
 * fragment as its listener, and onFilterChange forwards the three labels. Page callbacks restyle
 * the tab titles and fade or hide the filter entry.
 */
package com.lanrera.zxbook.book.search;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.bookstore.filter.ExpandFilterFragment;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.search.items.SearchResultAuthor;
import com.lanrera.zxbook.book.search.items.SearchResultCategory;
import com.lanrera.zxbook.book.search.items.SearchResultFreeList;
import com.lanrera.zxbook.book.search.items.SearchTitle;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.Collection;

public class SearchResultPagerFragment extends ArchFragment implements ViewPager.OnPageChangeListener, ArchClickListener, SearchResultView, SearchFilterDialog.FilterChangeListener {
    SmartTabLayout tabLayout;
    ViewPager viewPager;
    RecyclerView recyclerView;
    private ArchAdapter archAdapter;

    private FragmentPagerItems pagerItems;
    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Created once in initData and kept even while it is removed from pagerItems, so
     * setLocalTabVisible can re-add the same item; it stays null when local search is disabled.
     */
    private FragmentPagerItem localPageItem;
    private View filterIconView;
    private View filterTextView;
    /**
     * Receives filter labels relayed from the dialog; it is null until setOnFilterChangedListener
     * is called.
     */
    private SearchFilterDialog.FilterChangeListener filterListener;

    /**
     * Local search is off exactly in SDK builds. This gates both the initial local page and every
     * later setLocalTabVisible call.
     */
    private boolean isLocalSearchEnabled() {
        return !BuildFlags.isSdkBuild;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_search_result_pager;
    }

    @Override
    public void initView(View view) {
        tabLayout = view.findViewById(R.id.smart_tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        filterIconView = view.findViewById(R.id.iv_filter);
        filterTextView = view.findViewById(R.id.tv_filter);
        // Both views open the same dialog and are faded and hidden together in the page callbacks.
        filterIconView.setOnClickListener(this::onFilterClick);
        filterTextView.setOnClickListener(this::onFilterClick);

        recyclerView = view.findViewById(R.id.rv_special);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        archAdapter = new ArchAdapter();

        archAdapter.setArchClickListener(this);
        recyclerView.setAdapter(archAdapter);
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();

        FragmentManager manager = getChildFragmentManager();
        pagerItems = new FragmentPagerItems(getContext());
        // Both pages receive this fragment's own arguments bundle.
        pagerItems.add(FragmentPagerItem.of("", ResultFragment.class, arguments));

        if (isLocalSearchEnabled()) {
            localPageItem = FragmentPagerItem.of("", SearchResultLocalFragment.class, arguments);
            pagerItems.add(localPageItem);
        }

        pagerAdapter = new FragmentPagerItemAdapter(manager, pagerItems);

        viewPager.setAdapter(pagerAdapter);
        // The custom tab view must be set before setViewPager builds the tabs; onPageSelected
        // later looks up R.id.tv_name inside each of those tabs.
        tabLayout.setCustomTabView(R.layout.zx_home_page_tab_item, R.id.tv_name);
        // The tab layout forwards the pager's page events to this fragment's OnPageChangeListener
        // methods.
        tabLayout.setOnPageChangeListener(this);
        tabLayout.setSelectedIndicatorColors(ResourceUtil.getColor2(R.color.zx_text_color_red));
        tabLayout.setDefaultTabTextColor(ResourceUtil.getColor2(R.color.zx_text_color));
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset runs from 0 to 1 while moving from position toward position+1. At 0.25
        // the filter entry is drawn at 0.75 alpha, and it is back to 1 once the scroll settles at
        // offset 0.
        filterIconView.setAlpha(1 - positionOffset);
        filterTextView.setAlpha(1 - positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // Styling is keyed on the pager's current item rather than the position argument; the loop
        // bolds that tab and greys every other tab.
        int currentItem = viewPager.getCurrentItem();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            TextView text = tabLayout.getTabAt(i).findViewById(R.id.tv_name);
            text.setTypeface(Typeface.defaultFromStyle(i == currentItem ? Typeface.BOLD : Typeface.NORMAL));
            if (i == currentItem) {
                text.setTextColor(ResourceUtil.getColor2(R.color.zx_text_color));
            } else {
                text.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_33));
            }
        }

        // The filter entry only belongs to the first page.
        boolean show = position == 0;
        filterIconView.setVisibility(show ? View.VISIBLE : View.GONE);
        filterTextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag makes the entry visible again even on a page where it was hidden, so the alpha
        // fade can show it returning toward the first page. onPageSelected hides it again if a
        // later page is chosen.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            filterIconView.setVisibility(View.VISIBLE);
            filterTextView.setVisibility(View.VISIBLE);
        }
    }

    public ArchAdapter getArchAdapter() {
        return archAdapter;
    }

    @Override
    public void addItems(Collection<? extends BaseItem> items) {
        // Replaces the whole special list rather than appending to it, then redraws all rows.
        getArchAdapter().replaceItems(items);
        getArchAdapter().notifyDataSetChanged();
    }

    @Override
    public void setLocalTabVisible(boolean visible) {
        // When local search is disabled localPageItem is null, so returning here also keeps null
        // out of pagerItems.
        if (!isLocalSearchEnabled()) {
            return;
        }
        if (visible) {
            // The contains check stops a second copy from being added on repeated true calls; a
            // re-added page goes at the end, after the result page.
            if (!pagerItems.contains(localPageItem)) {
                pagerItems.add(localPageItem);
                pagerAdapter.notifyDataSetChanged();
                // Re-attaching the pager makes the tab strip rebuild its tabs for the new page
                // count.
                tabLayout.setViewPager(viewPager);
            }
        } else {
            // remove returns false when the page is already gone, so repeated false calls skip the
            // refresh.
            if (pagerItems.remove(localPageItem)) {
                pagerAdapter.notifyDataSetChanged();
                tabLayout.setViewPager(viewPager);
            }
        }
    }

    @Override
    public void setOnFilterChangedListener(SearchFilterDialog.FilterChangeListener listener) {
        filterListener = listener;
    }

    @Override
    public void onClick(ArchClickListener.Action action, Object object, int position) {
        switch (action) {
            // Category, free-list and title rows report their click before navigating, while the
            // author row navigates first. Each row passes its own fixed integer and its own id
            // field to startTitle. Only the title row checks that its ItemInfo is a
            // SearchItemInfo; the others cast it directly.
            case ACTION_ITEM_CLICK:
                if (object instanceof SearchResultCategory) {
                    SearchResultCategory category = (SearchResultCategory) object;
                    ItemInfo itemInfo = category.getItemInfo();
                    if (itemInfo != null) {
                        itemInfo.clicked("booklist");
                    }
                    String name = category.name;
                    ExpandFilterFragment.startConditionQuery(getContext(), name, name, category.id, (SearchItemInfo) itemInfo);
                } else if (object instanceof SearchResultAuthor) {
                    SearchResultAuthor author = (SearchResultAuthor) object;
                    BookListFragment.startTitle(getContext(), 9, author.bookId,
                        0, author.author, (SearchItemInfo) author.getItemInfo());
                    ItemInfo itemInfo = author.getItemInfo();
                    if (itemInfo != null) {
                        itemInfo.clicked("author");
                    }
                } else if (object instanceof SearchResultFreeList) {
                    SearchResultFreeList freeList = (SearchResultFreeList) object;
                    ItemInfo itemInfo = freeList.getItemInfo();
                    if (itemInfo != null) {
                        itemInfo.clicked("booklist");
                    }
                    BookListFragment.startTitle(getContext(), 8, freeList.taskFreelistId,
                        0, freeList.name, (SearchItemInfo) itemInfo);
                } else if (object instanceof SearchTitle) {
                    SearchTitle title = (SearchTitle) object;
                    ItemInfo titleInfo = title.getItemInfo();
                    SearchItemInfo searchInfo = titleInfo instanceof SearchItemInfo ? (SearchItemInfo) titleInfo : null;
                    BookListFragment.startTitle(getContext(), 4, title.mBooklistId,
                        0, title.mSubTitle, searchInfo);
                    ItemInfo itemInfo = title.getItemInfo();
                    if (itemInfo != null) {
                        itemInfo.clicked();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onFilterClick(View view) {
        final Context context = getContext();
        // The fragment may be detached when the tap arrives; without a context no dialog is shown
        // and no stat is sent.
        if (context == null) {
            return;
        }
        // A new dialog is built on each tap, so no selection carries over between openings.
        new SearchFilterDialog(context, this).show();
        StatsUtils.trackEventOnPage("click_search_result_filter", "search_result");
    }

    @Override
    public void onFilterChange(String pay, String complete, String size) {
        // Choices made before a listener is registered are dropped, not queued.
        if (filterListener != null) {
            filterListener.onFilterChange(pay, complete, size);
        }
    }
}
