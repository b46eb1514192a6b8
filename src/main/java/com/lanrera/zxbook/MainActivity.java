/*
 * Hosts the app's main screen: a bottom bar of book tabs, plus bookshelf guide overlays, a
 * feedback reply banner and a recommend dialog. Each tab is backed by a fragment that is added on
 * first selection and afterwards only shown or hidden. Startup runs through initData2, which picks
 * the starting tab, builds the tab map and wires the dialog and listeners. initView and
 * onNewIntent pass each incoming intent through handleIntent to selectTab. Tabs are keyed by
 * fragment class name in tabs, selectedTab holds the current key, and the resumed and
 * pendingRecommend flags, set by the lifecycle callbacks, decide when a deferred recommend dialog
 * is requested.
 */
package com.lanrera.zxbook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.CrashHandler;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.config.UserConfig;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.bookstore.BookStoreFragment;
import com.lanrera.zxbook.book.free.FreeFragment;
import com.lanrera.zxbook.book.homepage.HomePageFragment;
import com.lanrera.zxbook.book.shelf.BookShelfFragment;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.auth.AuthManager;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.main.BookCityTab;
import com.lanrera.zxbook.main.BookShelfTab;
import com.lanrera.zxbook.main.ChoicenessTab;
import com.lanrera.zxbook.main.FreeTabItem;
import com.lanrera.zxbook.main.MainTab;
import com.lanrera.zxbook.main.NetworkTipsManager;
import com.lanrera.zxbook.main.TabItem;
import com.lanrera.zxbook.main.WelfareTabItem;
import com.lanrera.zxbook.main.exit.ExitListener;
import com.lanrera.zxbook.main.exit.ExitManager;
import com.lanrera.zxbook.reader.ReaderJumpHelper;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.feedback.MessageCallback;
import com.lanrera.zxbook.user.feedback.OnMessageDeletedListener;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;
import com.lanrera.zxbook.user.update.UpdateController;
import com.lanrera.zxbook.user.welfare.WelfareFragment;
import com.lanrera.zxbook.utils.FeatureFlags;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.view.FloatWidget;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogTracker.ActivityChecker;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

public class MainActivity extends ArchActivity implements RecommendDialogHost, ExitListener, OnMessageDeletedListener, MessageCallback {

    /**
     * Bound by MainActivity_ViewBinding; toggled by setBottomViewVisible and also used as the
     * handler that posts the delayed ebook jump.
     */
    @BindView(R.id.bottom_view)
    View mBottomView;
    /**
     * Chronometer used as a self-hiding feedback reply banner; its ticks drive the countdown text
     * in onChronometerTick.
     */
    @BindView(R.id.tv_feedback_tip)
    Chronometer mTvFeedbackTip;
    /**
     * Top and bottom bookshelf guides; each stays hidden for good once its prefs key has been set.
     */
    @BindView(R.id.ll_top_guide)
    View mBookshelfTopGuide;
    @BindView(R.id.ll_bottom_guide)
    View mBookshelfBottomGuide;

    /**
     * Bundle key under which onSaveInstanceState stores selectedTab and restoreSelectedTab reads
     * it back.
     */
    private final String tabKey = "current_tab";
    public final int countDownTime = 3;
    /**
     * Prefs keys recording that a guide was already seen; once true, the matching show method
     * leaves that guide hidden.
     */
    private final String topGuideKey = "book_shelf_top_guide";
    private final String bottomGuideKey = "book_shelf_bottom_guide";
    /**
     * Maps a fragment class name to its tab; filled only in setupTabs, and only tabs in this map
     * can be selected, highlighted or clicked. Being a HashMap, its iteration order is
     * unspecified.
     */
    private Map<String, MainTab> tabs = new HashMap<>();
    /**
     * Key of the current tab; starts at the home page, and restoreSelectedTab,
     * applyFirstIntoWelfare and handleIntent may replace it.
     */
    private String selectedTab = HomePageFragment.class.getName();
    private RecommendDialogHelper recommendDialog;
    /**
     * Set when a recommend dialog should be requested on the next onResume; cleared there when
     * consumed.
     */
    private boolean pendingRecommend = false;
    /**
     * True between onResume and onPause; gates the delayed ebook jump and is what isHostAlive
     * reports.
     */
    private boolean resumed;

    private FloatWidget floatWidget;
    /**
     * Welfare tab title; applyFirstIntoWelfare may replace it from config, which must happen
     * before setupTabs because the title also serves as the fragment tag.
     */
    private String welfareTabName = "福利";

    /**
     * Every starter adds FLAG_ACTIVITY_CLEAR_TOP, so any activities above an existing MainActivity
     * in the task are cleared.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The handle_jump flag makes handleIntent offer the URI to Router before it selects a tab.
     */
    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("handle_jump", true);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * tab must be a fragment class name that matches a key in tabs; id ends up in selectedId and
     * is read back through getSelectedId.
     */
    public static void startWithTab(Context context, Class<? extends ArchFragment> tab, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab", tab.getName());
        intent.putExtra("id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startWithId(Context context, int id) {
        startWithTab(context, HomePageFragment.class, id);
    }

    public static void startBookStore(Context context) {
        startWithTab(context, BookStoreFragment.class, 0);
    }

    /**
     * Carries no id extra, so handleIntent sets selectedId to 0; page_id and channel reach the
     * store fragment through BookStoreFragment.toBundle in selectTab.
     */
    public static void startBookStoreWithChannel(Context context, long pageId, String channel) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab", BookStoreFragment.class.getName());
        intent.putExtra("page_id", pageId);
        intent.putExtra("channel", channel);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startBookShelf(Context context) {
        startWithTab(context, BookShelfFragment.class, 0);
    }

    public static void startWelfare(Context context) {
        startWithTab(context, WelfareFragment.class, 0);
    }

    public static void startFree(Context context) {
        startWithTab(context, FreeFragment.class, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_main;
    }

    public void setBottomViewVisible(boolean visible) {
        mBottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after initData2 has created recommendDialog.
     */
    public void requestRecommendDialog() {
        recommendDialog.requestDialog();
    }

    /**
     * Passes false so that a launch intent whose URI Router handles still goes on to select a tab.
     */
    @Override
    public void initView() {
        handleIntent(getIntent(), false);
        ExitManager.getInstance().register(this);
        if (BuildFlags.isLocalRelease) {
            CrashHandler.enableDumpHprofData();
        }
    }

    /**
     * Consumes a recommend request deferred by onStop or onRecommendCheck.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        floatWidget.onResume();
        if (pendingRecommend) {
            pendingRecommend = false;
            requestRecommendDialog();
        }
    }

    /**
     * Starts a 500 ms check that may defer a recommend dialog until the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        floatWidget.onPause();
        scheduleRecommendCheck();
    }

    /**
     * Only SDK builds schedule the jump, and only when a specific reader package is installed,
     * ReaderJumpHelper wants the jump and the wait is positive. For example, a wait of 3 posts
     * openEbookPage after 3000 ms on mBottomView's handler.
     */
    public void scheduleEbookJump() {
        if (!BuildFlags.isSdkBuild) {
            return;
        }

        int waitTimes = ReaderJumpHelper.getHomePageWaitTimes();
        if (PackageUtil.checkInstall(this, "com.meizu.media.ebook") && ReaderJumpHelper.isNeedHomePageJump() && waitTimes > 0) {
            if (mBottomView != null) {
                mBottomView.postDelayed(() -> MainActivity.this.openEbookPage(), waitTimes * 1000);
            }
        }
    }

    /**
     * Checks resumed when the delay fires, so a jump scheduled before the user left this screen is
     * dropped.
     */
    private void openEbookPage() {
        if (resumed) {
            Uri uri = ReaderJumpHelper.getJumpUriFromHomePage();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * setIntent comes first so that later getIntent calls, such as BookStoreFragment.toBundle in
     * selectTab, read the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent, true);
    }

    /**
     * Offers a flagged URI to Router; when Router handles it on a new intent, the current tab is
     * left as is. Otherwise the tab comes from the tab extra or falls back to selectedTab, and it
     * is forced to the bookshelf while offline. For example, a startBookStore intent received
     * offline opens the bookshelf, while selectedId still takes the intent's id, 0 by default.
     */
    private void handleIntent(Intent intent, boolean shouldHandleJump) {
        boolean handleJump = intent.getBooleanExtra("handle_jump", false);
        if (handleJump) {
            Uri data = intent.getData();
            if (data != null && Router.handleUri(this, data)) {
                if (shouldHandleJump) {
                    return;
                }
            }
        }

        String tab = intent.getStringExtra("tab");
        tab = tab == null ? selectedTab : tab;
        selectedId = intent.getIntExtra("id", 0);
        if (!NetworkUtils.isOnline(this)) {
            tab = BookShelfFragment.class.getName();
        }
        selectTab(tab, false);
    }

    /**
     * Builds one MainTab per bottom item and registers it under its fragment class name; the free
     * and welfare tabs exist only under their feature flags, and otherwise their item views are
     * hidden. Each title is also the fragment tag used in selectTab, so titles must differ.
     * Fragments are created here but are added to the container only when first selected.
     */
    private void setupTabs() {
        // Tab书架
        BookShelfTab tabItem1 = new BookShelfTab(findViewById(R.id.item1));
        MainTab item1 = new MainTab(
                "书架",
                R.drawable.zx_tab_book_shelf,
                new BookShelfFragment(),
                "tab_book_shelf_click",
                "tab_book_shelf",
                true,
                tabItem1
        );

        tabs.put(BookShelfFragment.class.getName(), item1);

        ChoicenessTab tabItem2 = new ChoicenessTab(findViewById(R.id.item2));
        MainTab item2 = new MainTab(
                "精选",
                R.drawable.zx_tab_choiceness,
                new HomePageFragment(),
                "tab_choiceness_click",
                "tab_choiceness",
                true,
                tabItem2
        );
        tabs.put(HomePageFragment.class.getName(), item2);

        if (FeatureFlags.isOnlineEnabled()) {
            FreeTabItem tabItem3 = new FreeTabItem(findViewById(R.id.item3));
            MainTab item3 = new MainTab(
                    "免费",
                    R.drawable.zx_tab_free,
                    new FreeFragment(),
                    "tab_free_click",
                    "tab_free",
                    true,
                    tabItem3
            );
            tabs.put(FreeFragment.class.getName(), item3);
        } else {
            findViewById(R.id.item3).setVisibility(View.GONE);
        }

        //书城
        BookCityTab tabItem4 = new BookCityTab(findViewById(R.id.item4));
        MainTab item4 = new MainTab(
                "书库",
                R.drawable.zx_tab_book_city,
                new BookStoreFragment(),
                "tab_book_store_click",
                "tab_book_store",
                true,
                tabItem4
        );
        tabs.put(BookStoreFragment.class.getName(), item4);

        if (FeatureFlags.isOnlineSupported()) {
            //福利
            TabItem tabItem5 = new WelfareTabItem(findViewById(R.id.item5));
            WelfareFragment welfareFragment = new WelfareFragment();
            MainTab item5 = new MainTab(
                    welfareTabName,
                    R.drawable.zx_tab_welfare,
                    welfareFragment,
                    "tab_welfare_click",
                    "tab_welfare",
                    false,
                    tabItem5
            );
            // Removes any previous listener first, so calling setupTabs again leaves exactly one
            // welfare red point listener registered.
            tabItem5.setTabKey("page_welfare_redpoint");
            if (welfareRedPoint != null) {
                RedPointManager.getInstance().removeListener(welfareRedPoint);
            }
            welfareRedPoint = tabItem5;
            RedPointManager.getInstance().addListener(welfareRedPoint);

            tabs.put(WelfareFragment.class.getName(), item5);
        } else {
            findViewById(R.id.item5).setVisibility(View.GONE);
        }

        // Binds each holder, highlights the tab whose key equals selectedTab and routes item
        // clicks to onClick.
        for (Entry<String, MainTab> entry : tabs.entrySet()) {
            String name = entry.getKey();
            MainTab tab = entry.getValue();
            tab.tabHolder.bind(tab);
            tab.tabHolder.setSelected(name.equals(selectedTab));
            //为每个tab的ItemView设置click事件
            tab.tabHolder.getItemView().setOnClickListener(this::onClick);
        }
    }

    /**
     * Matches the clicked view against each tab's item view; a match selects that tab as a click
     * and logs a stats event with the tab's route and analytics name. Views that belong to no tab
     * do nothing.
     */
    public void onClick(View view) {
        for (Entry<String, MainTab> entry : tabs.entrySet()) {
            String name = entry.getKey();
            MainTab tab = entry.getValue();
            if (view == tab.tabHolder.getItemView()) {
                selectTab(name, true);
                Map<String, String> map = new HashMap<>();
                map.put("tab_name", tab.analyticsName);
                StatsUtils.logAndDispatchEvent(tab.route, "main", map);
            }
        }
    }

    private void refreshTabSelection() {
        for (Entry<String, MainTab> entry : tabs.entrySet()) {
            String name = entry.getKey();
            MainTab tab = entry.getValue();
            tab.tabHolder.setSelected(name.equals(selectedTab));
        }
    }

    /**
     * Builds one transaction over all tabs: each fragment is looked up by its title tag, the
     * chosen one is added on first use and shown, and every other existing one is hidden. On
     * non-click calls any existing store fragment first gets fresh arguments from the current
     * intent, so a deep link with page_id and channel retargets an already open store. A tabName
     * missing from tabs hides all fragments but is still stored in selectedTab.
     */
    public void selectTab(String tabName, boolean fromClick) {
        Logger.d(className, "setSelectedTab: selectedTab = " + tabName + " fromClick " + fromClick);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        for (Entry<String, MainTab> entry : tabs.entrySet()) {
            String name = entry.getKey();
            MainTab tab = entry.getValue();
            Fragment fragment = supportFragmentManager.findFragmentByTag(tab.title);
            if (!fromClick && fragment instanceof BookStoreFragment) {
                BookStoreFragment bookStoreFragment = (BookStoreFragment) fragment;
                //更新bundle，重新选择
                Bundle bundle = BookStoreFragment.toBundle(getIntent());
                bookStoreFragment.setArguments(bundle);
                // A store restored in onCreate has no view yet; its initData reads the arguments.
                if (bookStoreFragment.getView() != null) {
                    bookStoreFragment.setSelectTab(bundle);
                }
            }

            if (TextUtils.equals(tabName, name)) {
                // First selection: the fragment prebuilt in setupTabs is added under its title
                // tag, and a store fragment receives its intent arguments before it is added.
                if (fragment == null) {
                    fragment = tab.fragment;
                    if (tab.fragment instanceof BookStoreFragment) {
                        ((BookStoreFragment) tab.fragment).setArguments(BookStoreFragment.toBundle(getIntent()));
                    }
                    transaction.add(R.id.container, tab.fragment, tab.title);
                    fragment.setUserVisibleHint(true);
                }
                transaction.show(fragment);
            } else {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
        }
        // Commits synchronously so findFragmentByTag sees the new fragment right away, for example
        // in getCurrentFragment; it also allows a commit after state has been saved.
        transaction.commitNowAllowingStateLoss();
        selectedTab = tabName;
        refreshTabSelection();
        // Runs after selectedTab is updated because updateGuides reads it.
        updateGuides();
    }

    /**
     * On the bookshelf the top guide is tried first and the bottom one appears only if the top one
     * stays hidden; on any other tab, visible guides are hidden and marked as seen.
     */
    private void updateGuides() {
        if (selectedTab.equals(BookShelfFragment.class.getName())) {
            showTopGuide();
            showBottomGuide();
        } else {
            hideGuides();
        }
    }

    /**
     * 立即隐藏
     */
    private void hideGuides() {
        // Leaving the bookshelf while a guide is showing counts as having seen it, so that guide
        // will not return.
        if (mBookshelfTopGuide.getVisibility() == View.VISIBLE) {
            SharedPrefsUtil.putBoolean2(topGuideKey, true);
            mBookshelfTopGuide.setVisibility(View.GONE);
        }

        if (mBookshelfBottomGuide.getVisibility() == View.VISIBLE) {
            SharedPrefsUtil.putBoolean2(bottomGuideKey, true);
            mBookshelfBottomGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the top guide until its key is set, and only when online use is allowed.
     */
    private void showTopGuide() {
        boolean topShown = SharedPrefsUtil.getBoolean(topGuideKey, false);
        if (!topShown) {
            if (FeatureFlags.isOnlineAllowed()) {
                mBookshelfTopGuide.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The bottom guide waits for the top one to be GONE, so the two never show together; closing
     * the top guide calls this again to reveal the bottom one.
     */
    private void showBottomGuide() {
        if (mBookshelfTopGuide.getVisibility() == View.GONE) {
            boolean bottomShown = SharedPrefsUtil.getBoolean(bottomGuideKey, false);
            if (!bottomShown) {
                if (FeatureFlags.isOnlineSupported()) {
                    mBookshelfBottomGuide.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Closing either guide records its key so it stays hidden; closing the top one lets the bottom
     * one appear at once.
     */
    @OnClick({R.id.iv_bottom_guide_close, R.id.iv_top_guide_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bottom_guide_close:
                // 关闭底部引导
                SharedPrefsUtil.putBoolean2(bottomGuideKey, true);
                mBookshelfBottomGuide.setVisibility(View.GONE);
                break;
            case R.id.iv_top_guide_close:
                SharedPrefsUtil.putBoolean2(topGuideKey, true);
                mBookshelfTopGuide.setVisibility(View.GONE);
                showBottomGuide();
                break;
        }
    }

    /**
     * Order matters here. restoreSelectedTab fixes the starting tab and applyFirstIntoWelfare may
     * then override it and set the welfare title, all before setupTabs builds the tabs and
     * highlights selectedTab. The recommend helper must exist before the float widget listener and
     * the first request use it.
     */
    @Override
    public void initData2(Bundle savedInstanceState) {
        registerAuth();
        restoreSelectedTab(savedInstanceState);
        floatWidget = findViewById(R.id.floatWidget);
        floatWidget.loadWidgetInfo();
        applyFirstIntoWelfare();
        setupTabs();
        recommendDialog = new RecommendDialogHelper(this);
        // For these builds the dialog stays off while an update check runs. If checkUpdate2
        // returns false it is enabled at once; otherwise the update listener later enables it only
        // when no update is needed.
        if (!BuildFlags.isHuawei && !BuildFlags.isSdkBuild) {
            recommendDialog.setDialogEnabled(false);
            UpdateController.getInstance().setListener(this::updateRecommendState);
            if (!UpdateController.getInstance().checkUpdate2(false)) {
                recommendDialog.setDialogEnabled(true);
            }
        }
        floatWidget.setDialogListener(recommendDialog::showDialog);
        requestRecommendDialog();
        loadUserInfo();
        FeedbackManager.getInstance().addOnNewMessageReceivedListener(this);
        FeedbackManager.getInstance().addOnFeedbackReadStateChangeListener(this);
    }

    private void updateRecommendState(boolean updateNeeded) {
        recommendDialog.setDialogEnabled(!updateNeeded);
    }

    /**
     * The config limit caps how many launches open on the welfare tab, even over a restored tab.
     * Example: with limit 2 and a stored count of 0, welfare is selected and 1 is stored; the next
     * launch stores 2; from the third launch on, 2 is not below the limit and the tab is left
     * alone.
     */
    private void applyFirstIntoWelfare() {
        UserConfig.FirstIntoWelfare firstIntoWelfare = JsonUtil.fromJson(UserConfig.FIRST_INTO_WELFARE.getValue(), UserConfig.FirstIntoWelfare.class);
        int count = SharedPrefsUtil.getInt("first_into_welfare", 0);
        if (firstIntoWelfare != null && FeatureFlags.isOnlineSupported()) {
            if (!TextUtils.isEmpty(firstIntoWelfare.tabName)) {
                welfareTabName = firstIntoWelfare.tabName;
            }
            if (firstIntoWelfare.limit > 0 && firstIntoWelfare.limit > count) {
                selectedTab = WelfareFragment.class.getName();
                SharedPrefsUtil.putInt2("first_into_welfare", ++count);
            }
        }
    }

    /**
     * Fetches the user id on an io thread and passes it to refreshUserInfo on that same thread,
     * since no observeOn is set; errors are only logged, and the subscription is tracked through
     * addDisposable.
     */
    private void loadUserInfo() {
        addDisposable(Observable
                .fromCallable(MainActivity::fetchUserId)
                .subscribeOn(Schedulers.io())
                .subscribe(MainActivity::saveUserId, this::logError)
        );
    }

    private static Long fetchUserId() throws Exception {
        return UserManager.getInstance().getUserId();
    }

    private void logError(Throwable throwable) throws Exception {
        Logger.d(className, throwable);
    }

    private static void saveUserId(Long userId) throws Exception {
        UserManager.getInstance().refreshUserInfo(userId);
    }

    /**
     * Precedence runs from low to high: the start page preference, then the same-day rule, then
     * any saved instance state. Start page 0 opens the bookshelf and 2 the home page. Any other
     * value opens the bookshelf when now is before the next-day boundary of the stored open time;
     * otherwise it keeps the current default and stores now. Example: a first launch stores now,
     * and a relaunch before that boundary opens the bookshelf without updating the stored time.
     */
    private void restoreSelectedTab(Bundle savedInstanceState) {
        int startPage = SharedPrefsUtil.getInt("default_start_page");
        switch (startPage) {
            case 0:
                // 默认进入书架
                selectedTab = BookShelfFragment.class.getName();
                break;
            case 2:
                // 默认进入精选
                selectedTab = HomePageFragment.class.getName();
                break;
            default:
                long lastOpenTime = SharedPrefsUtil.getLong("last_open_time");
                long now = System.currentTimeMillis();
                if (lastOpenTime != -1) {
                    long nextDayTimeMills = TimeUtil.getNextDayTime(lastOpenTime);
                    if (now < nextDayTimeMills) {
                        // 当天再次打开进入书架
                        selectedTab = BookShelfFragment.class.getName();
                    } else {
                        // 刷新打开时间
                        SharedPrefsUtil.putLong2("last_open_time", now);
                    }
                } else {
                    SharedPrefsUtil.putLong2("last_open_time", now);
                }
        }
        // A recreated activity returns to the tab it was showing, which overrides the rules above.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getString(tabKey);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(tabKey, selectedTab);
        super.onSaveInstanceState(outState);
    }

    /**
     * The visible fragment may consume the back press first; otherwise SDK builds simply finish
     * and other builds defer to ExitManager, which can call back onExit.
     */
    @Override
    public void onBackPressed() {
        ArchFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        if (BuildFlags.isSdkBuild) {
            finish();
        } else {
            ExitManager.getInstance().onBackPressed(this);
        }
    }

    /**
     * Returns the fragment tagged with the current tab's title, or null when the tab is unknown or
     * its fragment was never added; the cast assumes every tab fragment is an ArchFragment.
     */
    private ArchFragment getCurrentFragment() {
        MainTab tab = tabs.get(selectedTab);
        if (tab == null) {
            return null;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tab.title);
        return (ArchFragment) fragment;
    }

    @Override
    public boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    public Context getHostContext() {
        return this;
    }

    /**
     * Switches to the welfare tab as a click, so store arguments are not refreshed.
     */
    @Override
    public void onReceive() {
        selectTab(WelfareFragment.class.getName(), true);
    }

    @Override
    public void onWindowReceive(RecommendDialogBean recommendDialog) {
        this.recommendDialog.showDialog(recommendDialog);
    }

    @Override
    public void onExit() {
        ExitManager.getInstance().exitApp(this);
    }

    @Override
    public void showRecommendDialog(RecommendDialogBean recommendDialog) {
        // Hands the dialog data to the float widget, whose dialog listener, set in initData2,
        // leads back to recommendDialog.showDialog.
        floatWidget.onWindowUpdated(recommendDialog);
    }

    @Override
    public boolean isHostAlive() {
        // The helper therefore sees the host as alive only between onResume and onPause.
        return resumed;
    }

    /**
     * 收到新消息的回调
     */
    @Override
    public void onMessage(FeedbackMessage message) {
        showFeedbackTip(message);
    }

    // 福利Tab的红点监听
    RedPointManager.RedPointListener welfareRedPoint;

    private void registerAuth() {
        AuthManager.getInstance().authRegister(this);
        AuthManager.getInstance().login(this);
    }

    /**
     * Restarts the countdown at 3 and shows the banner; each call replaces the click and tick
     * listeners, so a click opens only the latest message.
     */
    public void showFeedbackTip(FeedbackMessage message) {
        Logger.d(className, "MainActivity --- showFeedbackReplyTip()");
        countDown = 3;
        mTvFeedbackTip.setOnClickListener(v -> onFeedbackTipClick(message, v));
        mTvFeedbackTip.setOnChronometerTickListener(this::onChronometerTick);
        mTvFeedbackTip.start();
        mTvFeedbackTip.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the chat for the message's feedback, then hides and stops the banner; clicks for a
     * null message are ignored.
     */
    private void onFeedbackTipClick(FeedbackMessage message, View v) {
        if (message == null) {
            return;
        }
        FeedbackChatFragment.launch(this, message.feedbackId, false);
        mTvFeedbackTip.setVisibility(View.GONE);
        mTvFeedbackTip.stop();
    }

    private int countDown = 3;

    /**
     * With countDown at 3, the first three ticks show 3, 2 and 1 seconds, and the fourth tick
     * stops and hides the banner.
     */
    private void onChronometerTick(Chronometer chronometer) {
        Logger.d(className, "MainActivity --- onChronometerTick(): mCountDownTime = " + countDown);

        if (countDown > 0) {
            chronometer.setText(String.format(
                    Locale.CHINA,
                    "客服回复了你的消息，快去查看！（%ds）",
                    countDown));
            countDown--;
        } else {
            chronometer.stop();
            chronometer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listeners added in initData2 and setupTabs and releases the shared
        // managers, so none of them keeps this activity.
        super.onDestroy();
        UpdateController.getInstance().setListener(null);
        FeedbackManager.getInstance().removeOnNewMessageReceivedListener(this);
        FeedbackManager.getInstance().removeOnFeedbackReadStateChangeListener(this);
        ExitManager.getInstance().release();
        NetworkTipsManager.getInstance().destroy();
        RedPointManager.getInstance().removeListener(welfareRedPoint);
        if (recommendDialog != null) {
            recommendDialog.trackDialogCreate();
        }
    }

    @Override
    public void onMessageDeleted(long feedbackId) {
        //反馈会话被删除的回调
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(className, "onActivityResult code : " + requestCode + " request code : " + requestCode);
    }

    @Override
    protected void onStop() {
        super.onStop();
        checkRecommendOnStop();
    }

    /**
     * If ActivityChecker reports that the activity should stop, a recommend request is deferred to
     * the next onResume.
     */
    private void checkRecommendOnStop() {
        if (ActivityChecker.shouldStop()) {
            pendingRecommend = true;
        }
    }

    /**
     * After 500 ms, onRecommendCheck runs on the main thread, where it reads resumed and
     * pendingRecommend.
     */
    private void scheduleRecommendCheck() {
        addDisposable(Observable
                .timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecommendCheck)
        );
    }

    /**
     * Defers a recommend request only when none is pending, this activity is still not resumed and
     * ActivityChecker reports user info as paused.
     */
    private void onRecommendCheck(Long value) throws Exception {
        if (!pendingRecommend && !resumed) {
            if (ActivityChecker.isUserInfoPaused()) {
                pendingRecommend = true;
            }
        }
    }

    /**
     * Called by CommonConfigUpdater, off the main thread, when the fetched system config changed:
     * the home page (if it was opened) loads its data again.
     */
    public void onConfigUpdated() {
        // Fragment lookup and initData run on the main thread; isAdded skips a home fragment that
        // was never added.
        runOnUiThread(() -> {
            MainTab tab = tabs.get(HomePageFragment.class.getName());
            Fragment fragment = tab == null ? null : getSupportFragmentManager().findFragmentByTag(tab.title);
            if (fragment instanceof HomePageFragment && fragment.isAdded()) {
                ((HomePageFragment) fragment).initData();
            }
        });
    }

    /**
     * Id taken from the last handled intent's id extra; 0 when the extra is absent.
     */
    private int selectedId;

    public int getSelectedId() {
        return selectedId;
    }
}
