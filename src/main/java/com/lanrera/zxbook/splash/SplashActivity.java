/*
 * Launch screen that gates app start on a consent check, runtime permissions and a splash ad, then
 * hands off to MainActivity. Control runs from initView through the CtaHelper consent dialog if
 * needed, then startAfterPermission, requestPermissions and checkStoragePermission (directly or
 * through onRequestPermissionsResult), then refreshPermission; onCtaReady, the CtaHelper callback
 * registered in onCreate, then calls loadSplashAd. The ad listener, a one-shot Timer fallback and
 * the lifecycle callbacks all end in navigateToMain, which opens the main screen unless the intent
 * asked only to finish, then closes this one. Shared flags (adClicked, pendingFinish, stopTime,
 * returnFromSettings) carry state across pause/resume and stop/start, so an ad click-through or a
 * trip to Settings picks the flow up again on return.
 */
package com.lanrera.zxbook.splash;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.migration.MigrationManager;
import com.lanrera.zxbook.user.shelf.BookShelfBean;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.ActivityManager2;
import com.lanrera.zxbook.utils.CtaHelper;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.EmptySubscriber;
import com.lanrera.zxbook.utils.LauncherIntentUtils;
import com.lanrera.zxbook.utils.PermissionUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.view.WebPImageView;
import com.lanrera.zxbook.view.widget.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends ArchActivity implements ActivityManager2.TopActivityChangeListener,
        CtaHelper.CtaReadyCallback {
    @BindView(R.id.ad_container)
    FrameLayout mAdContainer;
    @BindView(R.id.wiv_default_splash_view)
    WebPImageView mIvDefaultSplashView;
    @BindView(R.id.ll_logo)
    LinearLayout mLlLogo;
    @BindView(R.id.fl_logo_hw)
    FrameLayout mFlLogoHw;

    private boolean justFinish;//不启动主页，直接finish
    /**
     * Set in onPause only after an ad click; makes onResume navigate on return and keeps the ad's
     * time-over and dismiss callbacks from navigating while the user is away.
     */
    private boolean pendingFinish;

    private boolean adClicked;
    /**
     * Milliseconds the fallback timer waits; adjustShowTime sets it to 1000 for a logged-in user
     * (userId not -1) and 3000 otherwise.
     */
    private int splashShowTime = 3000;
    /**
     * Non-null means a navigation is already scheduled, which turns startTimer into a no-op until
     * cancelTimer runs.
     */
    private Timer showTimer;

    private AdRequest adRequest;
    private TimerTask showTimerTask;
    /**
     * Top activities seen while the splash ad is showing, excluding this class; sent with ad
     * errors and cleared on each onStart and in onDestroy.
     */
    private ArrayList<String> visitedPages = new ArrayList<>();
    /**
     * Wall-clock time of the onStop that cancelled a still-pending timer; 0 means no such stop, so
     * onStart leaves the timer alone.
     */
    private long stopTime;
    /**
     * True from the moment loadSplashAd starts a portrait ad until requestSplashAd falls back;
     * gates recording in onTopActivityChanged.
     */
    private boolean splashAdShowing;

    private Dialog permissionDialog;
    /**
     * Set just before leaving for the system app-settings screen; stops the failed-permission
     * dialog's dismiss from finishing and makes onResume re-check permissions.
     */
    private boolean returnFromSettings;

    private Dialog permissionFailedDialog;
    /**
     * Updated only in onConfigurationChanged; when true loadSplashAd skips the ad and only starts
     * the timer.
     */
    private boolean landscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both registrations happen before super.onCreate and are undone in onDestroy.
        ActivityManager2.getInstance().addOnTopActivityChangeListener(this);
        CtaHelper.getInstance().addCallback(this);
        super.onCreate(savedInstanceState);
        boolean userAMonkey = ActivityManager.isUserAMonkey();
        // Under the monkey test tool logging is forced on.
        if (userAMonkey) {
            Logger.setLoggable(true);
        }
        Logger.i(className, "onCreate: isUserAMonkey: " + userAMonkey);

        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        // Hides the navigation bar in sticky immersive mode and lays content out full screen,
        // keeping whatever visibility flags were already set.
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility | flag);
        // From Android P the window may draw into short-edge display cutouts; older versions get
        // an extra raw visibility bit instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | 0x80);
        }
    }

    @Override
    public boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_splash;
    }

    /**
     * Entry point for deep links: the URI extra is read back by navigateToMain and forwarded to
     * MainActivity.
     */
    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("URI", uri);
        context.startActivity(intent);
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvDefaultSplashView.getLayoutParams();
        // Places the default image below the status bar: status bar height plus the zx_distance_88
        // dimension.
        int topMargin = DisplayUtil.getStatusBarHeight(this) + ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_88);
        params.topMargin = topMargin;
        // The generic logo shows on builds that are neither Huawei nor Vivo and the Huawei logo
        // only on Huawei builds, so Vivo builds show neither.
        mLlLogo.setVisibility(!BuildFlags.isHuawei && !BuildFlags.isVivo ? View.VISIBLE : View.GONE);
        mFlLogoHw.setVisibility(BuildFlags.isHuawei ? View.VISIBLE : View.GONE);
        loadDefaultSplashImage();
    }

    private void loadDefaultSplashImage() {
        ImageUtils.loadWebpResource(mIvDefaultSplashView, R.drawable.zx_splash_default_view, true, false);
    }

    @Override
    public void initView() {
        // With consent already given the dialog is skipped; otherwise the flow continues only from
        // the dialog's dismiss listener.
        if (CtaHelper.getInstance().isPermissionGranted()) {
            startAfterPermission();
        } else {
            permissionDialog = CtaHelper.getInstance().createDialog(this);
            permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    boolean hasPermission = CtaHelper.getInstance().isPermissionGranted();
                    Logger.d(className, "onDismiss: hasPermission = " + hasPermission);
                    // Declining closes the screen without going through navigateToMain, so the
                    // main screen is not opened.
                    if (hasPermission) {
                        startAfterPermission();
                    } else {
                        SplashActivity.super.finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every start because onNewIntent may have replaced the intent.
        justFinish = getIntent().getBooleanExtra("splash_just_finish", false);
        // Resumes a timer cancelled by onStop, counting time spent stopped as shown time: with
        // splashShowTime 3000, returning after 1200 ms schedules 1800 ms, returning after 4000 ms
        // navigates at once.
        if (stopTime != 0) {
            long interval = System.currentTimeMillis() - stopTime;
            if (interval > splashShowTime) {
                navigateToMain();
            } else {
                startTimer(splashShowTime - interval);
            }
        }
        visitedPages.clear();
    }

    /**
     * Runs once consent is known; requestPermissions continues the chain toward ad loading.
     */
    private void startAfterPermission() {
        MigrationManager.getInstance().prepare();
        StatsUtils.trackPageExposedSimple("splash");
        StatsUtils.trackApplicationStart("desktop");
        requestPermissions();
        reportLauncherStart();
    }

    private void reportLauncherStart() {
        if (LauncherIntentUtils.isLauncherIntent(getIntent())) {
            Logger.d(className, "app start by launcher");
            StatsUtils.trackAppLauncherStart();
        }
    }

    /**
     * Blocking work on the IO scheduler: auto-login, then either marks the first run or fetches
     * default shelf books and adds them to the current user's shelf; the result and any error go
     * to an EmptySubscriber.
     */
    private void syncPackageBooks() {
        Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(aBoolean -> {
                    // 先登录
                    UserManager.getInstance().autoLogin();

                    // 检查本地是否已有默认书籍
                    SharedPrefsUtil.remove2("package_books_version");
                    // On the first run only the flag is stored and nothing is fetched; later runs
                    // fall through to the request.
                    boolean hasLoadPackageBooks = SharedPrefsUtil.getBoolean("package_books", false);
                    if (!hasLoadPackageBooks) {
                        SharedPrefsUtil.putBoolean2("package_books", true);
                        return true;
                    }

                    long userId = UserManager.getInstance().getUserId();
                    List<BookShelfRecord> records = BookShelfManager.getInstance().getRecords(userId);
                    // The server is told whether the shelf already has books and when the last
                    // fetch happened.
                    boolean hasBooks = !records.isEmpty();
                    long lastTime = SharedPrefsUtil.getLong("load_package_books_last_time");
                    HttpResultBean<List<BookShelfBean>> resultBean = ApiServiceFactory.getInstance().create(SplashService.class).loadPackageBooks(hasBooks, lastTime);
                    // The fetch time is stored before the result is checked, so it advances
                    // whether or not the request succeeds.
                    SharedPrefsUtil.putLong2("load_package_books_last_time", ElapsedTimeUtil.getElapsedTime());
                    if (resultBean.isSuccess()) {
                        // 有回执，则认为已经完成整个加载过程
                        List<BookShelfRecord> list = new ArrayList<>();
                        for (int i = 0; i < resultBean.getValue().size(); i++) {
                            BookShelfBean bean = resultBean.getValue().get(i);
                            // Each returned bean becomes a shelf record with an empty third
                            // argument and a fixed 2, carrying over bookmark and last chapter
                            // index.
                            BookShelfRecord models = new BookShelfRecord(bean.bookId, bean.name, "", bean.coverUrl, 2, bean.bookMark, bean.lastChapterInBookIdx);
                            list.add(models);
                        }
                        BookShelfManager.getInstance().addRecords(list, userId);
                    } else {
                        // A failed result ends the Single in error with the server's message.
                        throw new Exception(resultBean.getMessage());
                    }
                    return true;
                })
                .subscribe(new EmptySubscriber<>());
    }

    /**
     * Collects whichever of the four runtime permissions are not yet granted and requests them
     * together under code 1001; with none missing it goes straight to
     * checkStoragePermission(false).
     */
    private void requestPermissions() {
        int readStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phoneState = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int location = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> requestList = new ArrayList<>();
        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            requestList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (phoneState != PackageManager.PERMISSION_GRANTED) {
            requestList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (location != PackageManager.PERMISSION_GRANTED) {
            requestList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (requestList.isEmpty()) {
            checkStoragePermission(false);
        } else {
            // Copies the list into the array the request API takes, keeping the order storage
            // read, storage write, phone state, location.
            String[] permissions = new String[requestList.size()];
            for (int i = 0; i < requestList.size(); i++) {
                permissions[i] = requestList.get(i);
            }

            ActivityCompat.requestPermissions(this, permissions, 1001);

            // Exposure events fire only for storage and phone-state prompts; location has none.
            if (requestList.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || requestList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                trackSplashEvent("external_storage_permission_show");
            }
            if (requestList.contains(Manifest.permission.READ_PHONE_STATE)) {
                trackSplashEvent("read_phone_state_permission_show");
            }
        }
    }

    /**
     * Every splash event goes out under page name splash with an empty argument map.
     */
    private void trackSplashEvent(String action) {
        StatsUtils.dispatchEvent(action, "splash", new HashMap<>());
    }

    /**
     * Fallback path after an ad error: stops recording visited pages, computes the show time off
     * the main thread, then starts the timer on the main thread.
     */
    private void requestSplashAd() {
        splashAdShowing = false;
        if (isDestroyed()) {
            return;
        }
        // Success and error both start the timer, so a failing user lookup still leaves the screen
        // after the previous splashShowTime.
        addDisposable(Observable.just(true)
                .map(this::adjustShowTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDelayComplete, this::onDelayError));
    }

    private Boolean adjustShowTime(Boolean aBoolean) throws Exception {
        // A logged-in user (id other than -1) waits 1000 ms, anyone else 3000 ms.
        splashShowTime = UserManager.getInstance().getUserId() != -1L ? 1000 : 3000;
        return aBoolean;
    }

    private void onDelayComplete(Boolean aBoolean) throws Exception {
        startTimer(splashShowTime);
    }

    private void onDelayError(Throwable throwable) throws Exception {
        startTimer(splashShowTime);
        Logger.w(className, throwable);
    }

    /**
     * Reached through onCtaReady; the ad is portrait only, and in landscape the timer runs with no
     * ad.
     */
    private void loadSplashAd() {
        AdHelper.getInstance().setAdPermission(true);
        if (landscape) {
            startTimer(splashShowTime);
            Logger.w(className, "mNoLoadAd = true");
        } else {
            splashAdShowing = true;
            SplashAdConfig config = new SplashAdConfig();
            config.setHorizontal(false);
            // The request asks for a portrait ad at an expected 360 by 640, with the container's
            // current pixel size as the real view size.
            config.setTimeout(5000);
            config.setPositionCode(PositionCode.first);
            EventBean build = new EventBean.Builder().pageName("splash").build();
            config.setEventBean(build);
            config.setContainer(mAdContainer);
            config.setActivity(this);
            int expectWidth = 360;
            int expectHeight = 640;
            config.setExpectHeight(expectHeight);
            config.setExpectWidth(expectWidth);
            config.setAdViewWidth(mAdContainer.getWidth());
            config.setAdViewHeight(mAdContainer.getHeight());
            config.setListener(new ZXSplashAdListener() {
                @Override
                public void onAdSkip() {
                    navigateToMain();
                }

                // While pendingFinish is set, onResume handles navigation instead.
                @Override
                public void onAdTimeOver() {
                    if (!pendingFinish) {
                        navigateToMain();
                    }
                }

                @Override
                public void onADDismissed() {
                    if (!pendingFinish) {
                        // On Vivo builds a dismiss after a click does not navigate; the
                        // pendingFinish set in onPause takes over on return.
                        if (BuildFlags.isVivo) {
                            if (!adClicked) {
                                navigateToMain();
                            }
                        } else {
                            navigateToMain();
                        }
                    }
                }

                @Override
                public void onSelfAdClicked(String url) {
                    // A non-empty URL is routed and this screen stays open; an empty one goes to
                    // the main screen.
                    if (!TextUtils.isEmpty(url)) {
                        Router.handleUri(SplashActivity.this, Uri.parse(url));
                    } else {
                        navigateToMain();
                    }
                }

                @Override
                public void onAdRequestError(int status, String msg, AdRequest adRequest) {
                    reportAdError(msg);
                    // Ad failure falls back to the plain timed splash.
                    requestSplashAd();
                }

                @Override
                public void onAdClicked() {
                    // Makes the next onPause set pendingFinish.
                    adClicked = true;
                }

                @Override
                public void onAdExposed() {
                    // Once the ad is on screen the fallback timer is dropped and the ad callbacks
                    // decide when to leave.
                    cancelTimer();
                }

                @Override
                public void onAdRequestSuccess(AdRequest adRequest) {

                }

                @Override
                public void onAdStats(String event, Map<String, String> args) {

                }

                @Override
                public void onAdRequest() {

                }
            });
            // onAdLoaded keeps the request so onDestroy can release it, and is the only caller of
            // syncPackageBooks.
            AdLoader.load(config, adRequest -> onAdLoaded(adRequest));
        }
    }

    private void onAdLoaded(AdRequest adRequest) {
        this.adRequest = adRequest;
        syncPackageBooks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from an ad click-through goes straight to the main screen.
        if (pendingFinish) {
            navigateToMain();
        }
        // Returning from the settings screen re-checks permissions without logging allow or deny
        // events.
        if (returnFromSettings) {
            checkStoragePermission(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adClicked) {
            pendingFinish = true;
        }
    }

    /**
     * Schedules navigateToMain once after waitTime ms; a timer already in place is kept and the
     * new time ignored, so the first caller wins until cancelTimer clears it.
     */
    private void startTimer(long waitTime) {
        Logger.d(className, "startTimer() called with: showTime = [" + waitTime + "]");
        if (showTimer != null) {
            return;
        }
        showTimer = new Timer();
        showTimerTask = new TimerTask() {
            @Override
            public void run() {
                navigateToMain();
            }
        };
        showTimer.schedule(showTimerTask, waitTime);
    }

    private void cancelTimer() {
        // Clears both references so a later startTimer can schedule again.
        if (showTimerTask != null) {
            showTimerTask.cancel();
            showTimerTask = null;
        }

        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 计时未触发时记录停止时间，回到前台后补足剩余时间
        if (showTimerTask != null && showTimerTask.cancel()) {
            // Reached only when cancel() reports the task had not yet run; a timer that already
            // fired leaves stopTime alone.
            stopTime = System.currentTimeMillis();
            cancelTimer();
        }
    }

    private void reportAdError(String msg) {
        // Reported only when some other page came to the top while the ad was showing; the list is
        // sent in its toString form.
        if (visitedPages.isEmpty()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("topPage", visitedPages.toString());
        map.put("errorMsg", msg);
        StatsUtils.dispatchEvent("current_page_when_splash_ad_loaded", "splash", map);
    }

    @Override
    public void onBackPressed() {
        // 开屏页不响应返回键
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the next onStart and navigateToMain read the new extras.
        setIntent(intent);
    }

    public void navigateToMain() {
        // With splash_just_finish set the screen closes without opening MainActivity; otherwise
        // the optional URI extra from start() is forwarded.
        if (!justFinish) {
            Uri uri = getIntent().getParcelableExtra("URI");
            if (uri != null) {
                MainActivity.startWithUri(this, uri);
            } else {
                MainActivity.start(this);
            }
        }
        super.finish();
        // No enter animation; the splash fades out.
        overridePendingTransition(0, R.anim.zx_splash_fade_out);
    }

    @Override
    protected void onDestroy() {
        // Releases everything the flow may hold: both listener registrations, the ad request, the
        // timer and any open dialog.
        super.onDestroy();
        ActivityManager2.getInstance().removeOnTopActivityChangeListener(this);
        CtaHelper.getInstance().removeCallback(this);
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
        visitedPages.clear();

        cancelTimer();

        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        if (permissionFailedDialog != null) {
            permissionFailedDialog.dismiss();
            permissionFailedDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request from requestPermissions is handled; passing true makes
        // checkStoragePermission log allow and deny events.
        if (requestCode == 1001) {
            checkStoragePermission(true);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void checkStoragePermission(boolean requestResult) {
        // Reset first so a later onResume does not re-check unless the user goes to settings
        // again.
        returnFromSettings = false;
        int hasWriteContactsPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadPhoneStatePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        if (requestResult) {
            trackSplashEvent(hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED ? "external_storage_permission_allow" : "external_storage_permission_deny");
            trackSplashEvent(hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED ? "read_phone_state_permission_allow" : "read_phone_state_permission_deny");
        }
        // With all needed permissions present the flow continues to CtaHelper; otherwise a dialog
        // names the first missing one, storage before phone state.
        if (PermissionUtil.hasStoragePhonePermissions()) {
            refreshPermission();
        } else if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            showPermissionFailedDialog(R.string.zx_get_external_storage_permission,
                    "external_storage_tip_show",
                    "external_storage_tip_close_app",
                    "external_storage_tip_go_open");
        } else if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            showPermissionFailedDialog(R.string.zx_get_read_phone_state_permission,
                    "read_phone_state_tip_show",
                    "read_phone_state_tip_close_app",
                    "read_phone_state_tip_go_open");
        }
    }

    private void showPermissionFailedDialog(int msg, String exposedEvent, String negativeEvent, String positiveEvent) {
        trackSplashEvent(exposedEvent);
        // The dialog cannot be closed by an outside touch; Close finishes, Go open sends the user
        // to this app's settings page.
        permissionFailedDialog = new CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.zx_permission_failed)
                .setCanceledOnTouchOutside(false)
                .setMessage(msg)
                .setMessageColor(getResources().getColor(R.color.zx_text_color_26))
                .setNegativeText(R.string.zx_close_app)
                .setPositiveText(R.string.zx_go_open)
                .setButtonListener((dlg, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            trackSplashEvent(negativeEvent);
                            finish();
                            break;

                        case DialogInterface.BUTTON_POSITIVE:
                            trackSplashEvent(positiveEvent);

                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            // Set before dismiss() so the dismiss listener below sees it and does
                            // not finish the activity; onResume then re-checks.
                            returnFromSettings = true;
                            permissionFailedDialog.dismiss();
                            break;
                    }
                }).show();
        permissionFailedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismiss other than through Go open, including Close, finishes the screen.
                if (!returnFromSettings) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d(className, "onConfigurationChanged --- ");
        super.onConfigurationChanged(newConfig);
        // Read only by loadSplashAd to decide whether to show the ad.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onTopActivityChanged(String topActivity) {
        // Records only while the ad is showing, ignoring empty names and names starting with this
        // class's name.
        if (splashAdShowing && !TextUtils.isEmpty(topActivity) && !topActivity.startsWith(getClass().getName())) {
            visitedPages.add(topActivity);
        }
    }

    private void refreshPermission() {
        // Passes no action of its own; ad loading starts from the onCtaReady callback.
        CtaHelper.getInstance().runWhenReady(null);
    }

    @Override
    public void onCtaReady() {
        Logger.d(className, "onInitFinished()");
        loadSplashAd();
    }
}
