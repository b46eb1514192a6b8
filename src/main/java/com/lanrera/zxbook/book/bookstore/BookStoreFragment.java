/*
 * Hosts the book store screen: a tab strip over a view pager whose pages are child fragments, one
 * page per channel of a book store page. initData or setSelectTab sets pageId and channel, then
 * calls loadTabs. loadTabs shows the loading state and fetches the tab list on an IO thread. Back
 * on the main thread, it builds one page per channel of the first entry that has both modules and
 * channels. The picked channel becomes the current page and is highlighted by updateTabSelection,
 * which relies on tabCount from the last successful load; a failure shows an error state whose
 * retry repeats the same request.
 */
package com.lanrera.zxbook.book.bookstore;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.bookstore.rank.RankTitleItem;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BookStoreFragment extends ArchFragment {

    @BindView(R.id.smart_tab_layout)
    SmartTabLayout mSmartTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;

    private FragmentStatePagerItemAdapter pagerAdapter;
    /**
     * Number of pages in the current adapter; it is 0 until a load succeeds, so updateTabSelection
     * rejects every position before then.
     */
    private int tabCount;
    private final String tag = "BookStoreFragment";

    /**
     * Page and channel of the last request, set from the arguments or from setSelectTab; after a
     * successful load, channel is replaced by the picked channel's key.
     */
    private long pageId = 0;
    /**
     * Each successful load appends the key of every channel it builds, in tab order.
     */
    private List<String> channelKeys = new ArrayList<>();

    private String channel = "";

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_bookstore_charge;
    }

    @Override
    public void initView(View view) {
        // Pushes the tab strip container down by the status bar height so the tabs are not drawn
        // under the status bar; this pairs with the light status bar set at the end of this
        // method.
        view.findViewById(R.id.stl_container).setPadding(0, DisplayUtil.getStatusBarHeight(mActivity), 0 , 0);
        // Each tab is inflated from this layout, and updateTabSelection restyles the tab_title
        // TextView inside it.
        mSmartTabLayout.setCustomTabView(R.layout.zx_book_top_tab_view, R.id.tab_title);
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restyles the tabs whenever the pager settles on a new page, whether the user
                // swiped or tapped a tab.
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        StatusBarUtils.setLightStatusBar(mActivity, true);
    }

    private void updateTabSelection(int position) {
        if (mSmartTabLayout == null) {
            Logger.w(tag, "smartTabLayout is null");
            return;
        }

        int childCount = tabCount;
        // Rejects positions outside 0..tabCount-1; before the first load tabCount is 0, so every
        // call stops here.
        if (childCount < 0 || position < 0 || position >= childCount) {
            Logger.w(tag, "position or childCount error, mChildCount = " + tabCount + ", position = " + position);
            return;
        }

        // The selected tab gets the theme color in bold and all others get the dark color in
        // normal weight; e.g. position 1 of 3 highlights tab 1 and resets tabs 0 and 2.
        for (int i = 0; i < tabCount; i++) {
            View view = mSmartTabLayout.getTabAt(i);
            if (view != null) {
                TextView titleTv = view.findViewById(R.id.tab_title);
                if (titleTv != null) {
                    titleTv.setTextColor(ResourceUtil.getColor2(i == position ? R.color.zx_main_theme_color : R.color.zx_color_black_33));
                    titleTv.setTypeface(Typeface.defaultFromStyle(i == position ? Typeface.BOLD : Typeface.NORMAL));
                } else {
                    Logger.d(tag, "onPageSelected --- titleTv is null in tab position " + i);
                }
            } else {
                Logger.d(tag, "onPageSelected --- view is null " + i);
            }
        }
    }

    /**
     * Copies "page_id" (default 0) and "channel" (null if absent) from an intent into a bundle in
     * the shape setSelectTab and initData read.
     */
    public static Bundle toBundle(Intent intent) {
        long pageId = intent.getLongExtra("page_id", 0);
        String channel = intent.getStringExtra("channel");

        Bundle bundle = new Bundle();
        bundle.putLong("page_id", pageId);
        bundle.putString("channel", channel);
        return bundle;
    }

    public void setSelectTab(Bundle bundle) {
        // Ignored while the fragment is not attached, so no request starts without views to show
        // its result.
        if (!this.isAdded()) {
            return;
        }
        // Missing keys read as 0 and null, and these still replace the previous page and channel.
        long pageId = bundle.getLong("page_id");
        String channel = bundle.getString("channel");
        Logger.d(tag, "setSelectTab() called with: pageId = [" + pageId + "], channel = [" + channel + "]");
        this.pageId = pageId;
        this.channel = channel;
        loadTabs(this.pageId, this.channel);
    }

    @Override
    public void initData() {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments follow the toBundle shape; without arguments, the request uses pageId
            // 0 and an empty channel.
            this.pageId = bundle.getLong("page_id");
            this.channel = bundle.getString("channel");
        }
        loadTabs(this.pageId, this.channel);
    }

    private void loadTabs(long pageId, String channel) {
        // The loading state stays until the subscription ends in content or error; the
        // subscription is registered through addDisposable.
        mStateLayout.showLoading();

        addDisposable(ApiServiceFactory.getInstance()
                .create(BookStoreApi.class)
                .getBookStoreTabs(pageId, channel, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        List<HomePageBean> bookBeans = response.getValue();
                        FragmentPagerItems pages = new FragmentPagerItems(getContext());
                        List<RankTitleItem> rankTitleItems = new ArrayList<>();
                        // Index of the first entry having both modules and channels; stays 0 when
                        // no entry has both.
                        int pagePosition = 0;
                        boolean segmentFound = false;
                        // Builds one rank title per entry and marks entries with both modules and
                        // channels as segments; e.g. entries [A, B with both, C with both] give
                        // pagePosition 1 and segment flags false, true, true.
                        for (int i = 0; i < bookBeans.size(); i++) {
                            HomePageBean homePageBean = bookBeans.get(i);
                            boolean isSegment = false;
                            Bundle bundle = new Bundle();
                            if (homePageBean.modules != null && homePageBean.channels != null) {
                                if (!segmentFound) {
                                    pagePosition = i;
                                    segmentFound = true;
                                }
                                isSegment = true;
                            } else {
                                bundle.putLong("page_id", homePageBean.id);
                            }
                            rankTitleItems.add(new RankTitleItem(homePageBean.title, homePageBean.id,
                                isSegment));
                        }
                        HomePageBean homePageBean = bookBeans.get(pagePosition);
                        // The rank titles of all entries are attached to the chosen entry, and
                        // that entry's channels become the pages.
                        homePageBean.rankTitles = rankTitleItems;
                        int channelPosition = 0;
                        for (int j = 0; j < homePageBean.channels.size(); j++) {
                            HomePageBean.ChannelBean channelBean = homePageBean.channels.get(j);
                            String realChannel;
                            // The channel key is the channel query parameter of the link; a parse
                            // failure gives an empty key, and a link without that parameter gives
                            // null.
                            try {
                                realChannel = Uri.parse(channelBean.linkUrl).getQueryParameter("channel");
                            } catch (Exception e) {
                                Logger.d(tag, e);
                                realChannel = "";
                            }
                            // When several channels are picked, the last one wins; when none is
                            // picked, the first tab is selected.
                            if (channelBean.picked) {
                                channelPosition = j;
                            }
                            channelBean.key = realChannel;
                            channelKeys.add(channelBean.key);
                            Logger.d(tag, "add bookStore child channel : " + channelBean.channelEnum + " pageId : " + homePageBean.id);
                            // Only the picked channel's page receives the full entry list; every
                            // other page gets null.
                            Bundle bundle = BookStoreChildFragment.createArguments(channelBean.picked ? bookBeans : null,
                                channelBean.channelEnum, homePageBean.id);
                            pages.add(FragmentPagerItem.of(channelBean.name, BookStoreChildFragment.class,
                                bundle));
                        }
                        // The picked channel's key becomes the current channel.
                        this.channel = homePageBean.channels.get(channelPosition).key;
                        pagerAdapter = new FragmentStatePagerItemAdapter(
                            getChildFragmentManager(), pages);
                        // tabCount must be set before updateTabSelection runs, or that call would
                        // reject the position.
                        tabCount = pages.size();
                        mViewPager.setAdapter(pagerAdapter);
                        // The tab strip is attached after the adapter so it builds tabs for these
                        // pages; updateTabSelection needs those tab views to exist.
                        mSmartTabLayout.setViewPager(mViewPager);
                        updateTabSelection(channelPosition);
                        mViewPager.setCurrentItem(channelPosition);
                        mStateLayout.showContent();
                    } else {
                        // An exception thrown inside the success callback is routed by RxJava to
                        // the error callback below, so a failed response and a network error both
                        // end in the error state.
                        throw new RuntimeException(response.getMessage());
                    }
                }, throwable -> {
                    mStateLayout.showError();
                    // Retry repeats the request with this call's arguments, not the fields, so a
                    // channel picked since then is not used.
                    mStateLayout.setOnRetryClickListener(() -> {
                        retryLoadTabs(pageId, channel);
                    });
                    Logger.w(tag, throwable);
                }));
    }

    private void retryLoadTabs(long pageId, String channel) {
        loadTabs(pageId, channel);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Counts a page exposure and restores the light status bar each time the fragment is shown
        // again.
        if (!hidden) {
            StatsUtils.trackPageExposedSimple("book_store");
            StatusBarUtils.setLightStatusBar(mActivity, true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // An exposure is also counted when a pager makes this fragment visible to the user.
        if (isVisibleToUser) {
            StatsUtils.trackPageExposedSimple("book_store");
        }
    }

    @OnClick(R.id.iv_search)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                SearchActivity.launch(getActivity());
                break;
            default:
        }
    }
}
