/*
 * Loads the home page sections for the main tab currently selected in MainActivity and builds one
 * child page per section in a ViewPager with a SmartTabLayout tab strip. As pages scroll, it fades
 * the top bar between two looks. A header progress from 0 to 1 drives that styling. applyProgress
 * takes the progress directly from the active child's translation callback. onPageScrolled instead
 * interpolates between the header alpha of the two neighbouring children through blendUi. initData
 * parses the response on the io scheduler, and showPages or onLoadError update the StateLayout on
 * the main thread. The signed-in-today flag is read while parsing and kept in step with
 * SigninManager through onSigninInfoChanged, which pushes changes into every child.
 */
package com.lanrera.zxbook.book.homepage;

import android.animation.ArgbEvaluator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.signin.SigninInfo;
import com.lanrera.zxbook.user.signin.SigninInfoListener;
import com.lanrera.zxbook.user.signin.SigninManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends ArchFragment implements ViewPager.OnPageChangeListener, SigninInfoListener {
    /**
     * Progress last set through applyProgress; onHiddenChanged reuses it so the status bar mode
     * matches the header when the fragment is shown again.
     */
    private float mScrollProgress;
    @BindView(R.id.rl_top)
    RelativeLayout mRlTop;
    @BindView(R.id.status_bar_mask)
    View mStatusBarMask;
    private StateLayout mStateLayout;
    private ViewPager mViewPager;
    private SmartTabLayout mSmartTabLayout;
    private HomePageViewPagerAdapter mPagerAdapter;
    /**
     * One evaluator serves every color blend, since ArgbEvaluator keeps no state between evaluate
     * calls.
     */
    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

    @BindView(R.id.view_search_mask)
    View mViewSearMask;
    @BindView(R.id.iv_search_white)
    ImageView mIvSearchWhite;
    @BindView(R.id.iv_search)
    ImageView mIvSearch;
    /**
     * Parsed sections from the last successful load. It is null before the first load and after an
     * error, and onPageSelected checks that before indexing it.
     */
    private HomePageSections mHomeData;
    /**
     * Page selected after loading: the index of the last section with a non-empty item list, or 0.
     */
    private int mInitialPage;
    private boolean mHasSignToday; //当天是否签到

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_home_page;
    }

    /**
     * At progress 0 the dark search icon and status bar mask are fully visible. At 1 the search
     * mask and white icon are, and the second argument to setLightStatusBar turns false. At 0.5
     * each of these views sits at half alpha and the selected tab color is halfway between red and
     * white. The tab loop is skipped until an adapter is set, because tabs exist only after
     * setViewPager.
     */
    private void applyProgress(float progress) {
        mScrollProgress = progress;
        StatusBarUtils.setLightStatusBar(mActivity, mScrollProgress < 1f);
        mViewSearMask.setAlpha(progress);
        mIvSearchWhite.setAlpha(progress);
        mIvSearch.setAlpha(1f - progress);
        mStatusBarMask.setAlpha(1f - progress);
        if (mViewPager.getAdapter() != null) {
            mSmartTabLayout.setSelectedIndicatorColors((Integer) mArgbEvaluator.evaluate(progress, ResourceUtil.getColor2(R.color.zx_color_red_100), ResourceUtil.getColor2(R.color.zx_color_white_100)));
            int currentItem = mViewPager.getCurrentItem();
            // Restyles every tab: the current one bold and blended from red to white, the others
            // normal and blended from the black_33 color to white.
            for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
                View view = mSmartTabLayout.getTabAt(i);
                TextView name = view.findViewById(R.id.tv_name);
                name.setTypeface(Typeface.defaultFromStyle(i == currentItem ? Typeface.BOLD : Typeface.NORMAL));
                if (i == currentItem) {
                    name.setTextColor((Integer) mArgbEvaluator.evaluate(progress, ResourceUtil.getColor2(R.color.zx_color_red_100), ResourceUtil.getColor2(R.color.zx_color_white_100)));
                } else {
                    name.setTextColor((Integer) mArgbEvaluator.evaluate(progress, ResourceUtil.getColor2(R.color.zx_color_black_33), ResourceUtil.getColor2(R.color.zx_color_white_100)));
                }
            }
        }
    }

    /**
     * Wired by the view binding to the search mask and both search icons; any of them opens the
     * search screen from the host activity.
     */
    @OnClick({R.id.view_search_mask, R.id.iv_search, R.id.iv_search_white})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.view_search_mask:
            case R.id.iv_search:
            case R.id.iv_search_white:
                SearchActivity.launch(mActivity);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView(View view) {
        mStateLayout = view.findViewById(R.id.state_layout);
        mViewPager = view.findViewById(R.id.view_pager);
        mSmartTabLayout = view.findViewById(R.id.smart_tab_layout);
        view.findViewById(R.id.iv_search).setOnClickListener(this::onSearchClick);
        // The status bar height becomes the top bar's top margin so the bar sits below the status
        // bar. The mask is made tall enough to cover the status bar plus the 48 distance
        // dimension.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRlTop.getLayoutParams();
        params.topMargin = DisplayUtil.getStatusBarHeight(mActivity);
        mRlTop.setLayoutParams(params);
        FrameLayout.LayoutParams maskParams = (FrameLayout.LayoutParams) mStatusBarMask.getLayoutParams();
        maskParams.height = DisplayUtil.getStatusBarHeight(mActivity) + ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_48);
        // Each tab inflates zx_home_page_tab_item; applyProgress and blendUi later look up its
        // tv_name text on every tab.
        mSmartTabLayout.setCustomTabView(R.layout.zx_home_page_tab_item, R.id.tv_name);
        // Page events are taken from the tab layout, which forwards the ViewPager's events once
        // setViewPager has been called.
        mSmartTabLayout.setOnPageChangeListener(this);
        // Retry reruns the whole load, including the loading state.
        mStateLayout.setOnRetryClickListener(this::initData);
        // Paired with removeListener in onDestroyView.
        SigninManager.getInstance().addListener(this);
        StatusBarUtils.setLightStatusBar(mActivity, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatsUtils.trackPageExposedSimple("featured");
            //切到前台 重新设置状态栏
            StatusBarUtils.setLightStatusBar(mActivity, mScrollProgress < 1f);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatsUtils.trackPageExposedSimple("featured");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Zero offset means the pager rests on a page, so there is nothing to blend.
        if (positionOffset == 0f && positionOffsetPixels == 0) {
            return;
        }

        // The last page has no right-hand neighbour to blend toward.
        if (position + 1 < mPagerAdapter.getCount()) {
            int nextPosition = position + 1;
            HomePageChildFragment nextFragment = (HomePageChildFragment) mPagerAdapter.getItem(nextPosition);
            HomePageChildFragment prevFragment = (HomePageChildFragment) mPagerAdapter.getItem(position);
            if (nextFragment != null && prevFragment != null) {
                float nextProgress = nextFragment.getHeaderAlpha();
                float prevProgress = prevFragment.getHeaderAlpha();
                blendUi(positionOffset, prevProgress, nextProgress);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mHomeData == null) {
            //还没加载出来
            return;
        }
        // Pages were added one per section in the same order, so position indexes sections
        // directly.
        StatsUtils.trackPageExposedWithProp("featured", "title", mHomeData.sections.get(position).header.title);
        Fragment item = mPagerAdapter.getItem(position);
        if (item != null) {
            ((HomePageChildFragment) item).setTranslationListener(this::setProgress);
        }
    }

    /**
     * Applies the same styling as applyProgress for an interpolated value, but leaves
     * mScrollProgress unchanged.
     */
    private void blendUi(float offset, float from, float to) {
        // Linear interpolation: offset 0 yields from, offset 1 yields to.
        float progress = from + (to - from) * offset;
        mViewSearMask.setAlpha(progress);
        mViewSearMask.setAlpha(progress);
        mIvSearchWhite.setAlpha(progress);
        mIvSearch.setAlpha(1f - progress);
        mStatusBarMask.setAlpha(1f - progress);
        StatusBarUtils.setLightStatusBar(mActivity, progress < 1f);
        if (mViewPager.getAdapter() != null) {
            mSmartTabLayout.setSelectedIndicatorColors((Integer) mArgbEvaluator.evaluate(progress, ResourceUtil.getColor2(R.color.zx_color_red_100), ResourceUtil.getColor2(R.color.zx_color_white_100)));
            int currentItem = mViewPager.getCurrentItem();
            for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
                View view = mSmartTabLayout.getTabAt(i);
                TextView name = view.findViewById(R.id.tv_name);
                name.setTypeface(Typeface.defaultFromStyle(i == currentItem ? Typeface.BOLD : Typeface.NORMAL));
                if (i == currentItem) {
                    name.setTextColor((Integer) mArgbEvaluator.evaluate(progress, ResourceUtil.getColor2(R.color.zx_color_red_100), ResourceUtil.getColor2(R.color.zx_color_white_100)));
                } else {
                    name.setTextColor((Integer) mArgbEvaluator.evaluate(progress, ResourceUtil.getColor2(R.color.zx_color_black_33), ResourceUtil.getColor2(R.color.zx_color_white_100)));
                }
            }
        }
    }

    /**
     * Handed to child fragments as their translation listener.
     */
    public void setProgress(float mOffset) {
        applyProgress(mOffset);
    }

    void onSearchClick(View view) {
        SearchActivity.launch(view.getContext());
    }

    @Override
    public void initData() {
        // Shows loading, then requests the home page for the selected main tab with 0 as the
        // second argument. Parsing runs inside map on the io thread, and addDisposable keeps the
        // subscription.
        mStateLayout.showLoading();

        addDisposable(ApiServiceFactory.getInstance().create(BookApiService.class).getHomePage(getMainTabIndex(), 0)
                .subscribeOn(Schedulers.io())
                .map(bean -> parseHomePage(bean))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPages, this::onLoadError));
    }

    /**
     * Runs on the io thread. A failed response throws with its message, so the error consumer
     * handles it. Missing or empty data gives an empty section list, which showPages turns into
     * the empty state.
     */
    private HomePageSections parseHomePage(HttpResultBean bean) throws Exception {
        if (!bean.isSuccess()) {
            throw new Exception(bean.getMessage());
        }

        HomePageSections homePageSections = new HomePageSections();
        homePageSections.sections = new ArrayList<>();
        List<HomePageBean> data = (List<HomePageBean>) bean.getValue();
        if (data == null || data.isEmpty()) {
            return homePageSections;
        }

        // Stores the whole list, serialized as JSON, once under each section title, so every title
        // maps to the same full data.
        for (HomePageBean homePageBean : data) {
            cacheBookList(data, homePageBean.title);
        }
        //获取签到信息
        try {
            // The flag is taken only when info and its inner info exist and shouldRefresh is
            // false. Otherwise mHasSignToday keeps its previous value, and any exception is logged
            // so loading still succeeds.
            SigninInfo info = SigninManager.getInstance().getSignInInfo();
            if (!SigninManager.getInstance().shouldRefresh() && info != null && info.info != null) {
                Logger.d(TAG,"initData has sign ");
                mHasSignToday = info.info.hasSignToday;
            }
        } catch (Exception e) {
            Logger.d(TAG, "get sign info error");
        }
        for (HomePageBean homePageBean : data) {
            HomePageSections.HomePageSection homePageSection = new HomePageSections.HomePageSection();
            homePageSection.header = homePageBean;
            // Flags are written onto the bean itself, so the header later passed to buildArguments
            // carries them.
            homePageSection.header.isLogin = UserManager.getInstance().isLoggedIn();
            homePageSection.header.hasSignToday = mHasSignToday;
            homePageSection.items = BaseItemMapper.mapHomePageByName(homePageBean, "featured");
            homePageSections.sections.add(homePageSection);
        }

        return homePageSections;
    }

    /**
     * Replaces mHomeData, then shows either the empty state or a fresh adapter with one
     * HomePageChildFragment per section.
     */
    private void showPages(HomePageSections homePageSections) throws Exception {
        mHomeData = homePageSections;
        if (homePageSections.sections.isEmpty()) {
            //空数据
            mStateLayout.showEmpty();
        } else {
            //有数据
            mStateLayout.clear();

            FragmentPagerItems.Creator adapter = FragmentPagerItems.with(getContext());
            mInitialPage = 0;
            for (int i = 0; i < homePageSections.sections.size(); i++) {
                HomePageSections.HomePageSection item = homePageSections.sections.get(i);
                Bundle bundle = HomePageChildFragment.buildArguments(item.header);
                adapter.add(FragmentPagerItem.of(item.header.title, HomePageChildFragment.class, bundle));

                // A later non-empty section overrides an earlier one: if sections 0 and 2 have
                // items, the initial page is 2.
                if (!item.items.isEmpty()) {
                    mInitialPage = i;
                }
            }
            mPagerAdapter = new HomePageViewPagerAdapter(getChildFragmentManager(), adapter.create());
            mViewPager.setAdapter(mPagerAdapter);
            mSmartTabLayout.setViewPager(mViewPager);
            mViewPager.setCurrentItem(mInitialPage);
            //设置滚动效果
            if (mInitialPage == 0) {
                // Page 0 is hooked here directly; another initial page gets its listener in
                // onPageSelected when setCurrentItem selects it.
                Fragment i = mPagerAdapter.getItem(mInitialPage);
                if (i != null) {
                    ((HomePageChildFragment) i).setTranslationListener(this::setProgress);
                }
            }
        }
    }

    /**
     * Clearing mHomeData makes onPageSelected ignore selections. hideOnError switches the
     * StateLayout, whose retry listener reruns initData.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        Logger.e(TAG, "initData error: ", throwable);
        mHomeData = null;
        mStateLayout.hideOnError();
    }

    /**
     * The host MainActivity's selected id is sent as the tab index; any other host gets 0.
     */
    private int getMainTabIndex() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getSelectedId();
        }
        return 0;
    }

    private void cacheBookList(List<HomePageBean> data, String title) {
        String cacheData = JsonUtil.toJson(data);
        HomePageChildFragment.putCache(title, cacheData);
    }

    public boolean isSignedToday() {
        return mHasSignToday;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SigninManager.getInstance().removeListener(this);
    }

    @Override
    public void onSigninInfoChanged(SigninInfo info) {
        boolean hasSignToday = false;
        if (info != null && info.info != null) {
            hasSignToday = info.info.hasSignToday;
        }
        if (mPagerAdapter != null && mHasSignToday != hasSignToday) {
            mHasSignToday = hasSignToday;
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                Fragment fragment = mPagerAdapter.getItem(i);
                if (fragment instanceof HomePageChildFragment) {
                    HomePageChildFragment childFragment = (HomePageChildFragment) fragment;
                    Bundle bundle = childFragment.getArguments();
                    if (bundle != null) {
                        // Each child's arguments get the new value under sign_info, even for
                        // children not yet added; only added children update their entry at once.
                        bundle.putBoolean("sign_info", hasSignToday);
                        if (childFragment.isAdded()) {
                            childFragment.updateSignEntry(mHasSignToday);
                        }
                    }
                }
            }
        }
    }
}
