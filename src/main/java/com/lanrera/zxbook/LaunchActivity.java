/*
 * Launch screen that gates entry to the app on privacy agreement and runtime permissions. If
 * agreement is already granted, it goes straight to the app flow. Otherwise it shows CtaHelper's
 * dialog and, when that dialog is dismissed, either continues or finishes. The app flow requests
 * any missing storage, phone and location permissions, then calls CtaHelper.runWhenReady with no
 * task. onCtaReady, the callback registered in onCreate, then starts a background shelf sync and
 * moves on to MainActivity or a routed URI.
 */
package com.lanrera.zxbook;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.splash.SplashService;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.migration.MigrationManager;
import com.lanrera.zxbook.user.shelf.BookShelfBean;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.CtaHelper;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.EmptySubscriber;
import com.lanrera.zxbook.utils.FeatureFlags;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LaunchActivity extends ArchActivity implements CtaHelper.CtaReadyCallback {

    /**
     * Request code matched in onRequestPermissionsResult to pick out this screen's request.
     */
    private final int permissionRequestCode = 1001;
    /**
     * Kept so onDestroy can dismiss the dialog if it is still open.
     */
    private Dialog permissionDialog;

    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, LaunchActivity.class);
        // Stored under the key URI, the same key navigateToNext reads back with
        // getParcelableExtra.
        intent.putExtra("URI", uri);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_launch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the callback is in place before any setup the base
        // class runs; it is removed again in onDestroy.
        CtaHelper.getInstance().addCallback(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        //do nothing
    }

    @Override
    public void initView() {
        if (CtaHelper.getInstance().isPermissionGranted()) {
            startAppFlow();
        } else {
            // The decision is made in the dismiss listener, whichever button closed the dialog.
            permissionDialog = CtaHelper.getInstance().createDialog(this);
            permissionDialog.setOnDismissListener(this::onPermissionDialogDismiss);
        }
    }

    private void onPermissionDialogDismiss(DialogInterface dialog) {
        boolean hasPermission = CtaHelper.getInstance().isPermissionGranted();
        Logger.d(className, "onDismiss: hasPermission = " + hasPermission);
        // Dismissing without granting finishes the screen rather than continuing.
        if (hasPermission) {
            startAppFlow();
        } else {
            finish();
        }
    }

    private void startAppFlow() {
        MigrationManager.getInstance().prepare();
        StatsUtils.trackPageExposedSimple("launch");
        StatsUtils.trackApplicationStart("sdk");
        // Both ad flags are set to true once agreement is in place, before the runtime permissions
        // are known.
        AdHelper.getInstance().setAdPermission(true);
        AdHelper.getInstance().setNetPermission(true);
        checkAndRequestPermissions();
    }

    private void syncPackageBooksInBackground() {
        // The sync runs on the io scheduler, off the main thread, and its result or error goes to
        // EmptySubscriber.
        Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(LaunchActivity::syncPackageBooks)
                .subscribe(new EmptySubscriber());
    }

    private static Boolean syncPackageBooks(Boolean aBoolean) throws Exception {
        // Auto-login runs before the user id is read below.
        UserManager.getInstance().autoLogin();
        SharedPrefsUtil.remove2("package_books_version");
        // Without online readiness nothing else happens, and the step counts as done.
        if (!FeatureFlags.isOnlineReady()) {
            return true;
        }
        // The first time through, the flag is only set and no books are loaded; loading happens
        // from the next launch on.
        if (!SharedPrefsUtil.getBoolean("package_books", false)) {
            SharedPrefsUtil.putBoolean2("package_books", true);
            return true;
        }
        long userId = UserManager.getInstance().getUserId();
        boolean hasShelfBooks = !BookShelfManager.getInstance().getRecords(userId).isEmpty();
        long lastTime = SharedPrefsUtil.getLong("load_package_books_last_time");
        // The request carries whether this user's shelf already has records and the last load time
        // saved below.
        HttpResultBean<List<BookShelfBean>> httpResultBean = ApiServiceFactory.getInstance().create(SplashService.class).loadPackageBooks(hasShelfBooks, lastTime);
        // The load time is saved before success is checked, so a failed load still moves it
        // forward.
        SharedPrefsUtil.putLong2("load_package_books_last_time", ElapsedTimeUtil.getElapsedTime());
        if (httpResultBean.isSuccess()) {
            List<BookShelfRecord> bookShelfRecords = new ArrayList<>();
            for (int i = 0; i < httpResultBean.getValue().size(); i++) {
                BookShelfBean bookShelfBean = httpResultBean.getValue().get(i);
                // Each returned book becomes a shelf record with an empty third field and the
                // constant 2. All records are added for this user in one call.
                bookShelfRecords.add(new BookShelfRecord(bookShelfBean.bookId, bookShelfBean.name,
                        "", bookShelfBean.coverUrl, 2, bookShelfBean.bookMark,
                        bookShelfBean.lastChapterInBookIdx));
            }
            BookShelfManager.getInstance().addRecords(bookShelfRecords, userId);
            return true;
        }
        // A failed result becomes an exception carrying the result's message, which ends the
        // Single with an error.
        throw new Exception(httpResultBean.getMessage());
    }

    private void checkAndRequestPermissions() {
        int readStoragePermission = ActivityCompat.checkSelfPermission(LaunchActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ActivityCompat.checkSelfPermission(LaunchActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phonePermission = ActivityCompat.checkSelfPermission(LaunchActivity.this, Manifest.permission.READ_PHONE_STATE);
        int locationPermission = ActivityCompat.checkSelfPermission(LaunchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Each of the four permissions is checked separately, and only those not yet granted are
        // requested. For example, with storage already granted, only phone and location are asked
        // for.
        List<String> permissionList = new ArrayList<>();
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (phonePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!permissionList.isEmpty()) {
            String[] permissions = new String[permissionList.size()];
            for (int i = 0; i < permissionList.size(); i++) {
                permissions[i] = permissionList.get(i);
            }
            // The user's answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(LaunchActivity.this,
                    permissions,
                    permissionRequestCode);
        } else {
            // With all four already granted, the flow continues without a request.
            proceedAfterPermissions();
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes only go to the superclass.
        if (requestCode == permissionRequestCode) {
            verifyPermissionsAndProceed();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void verifyPermissionsAndProceed() {
        int writeStoragePermission = ActivityCompat.checkSelfPermission(LaunchActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phonePermission = ActivityCompat.checkSelfPermission(LaunchActivity.this, Manifest.permission.READ_PHONE_STATE);
        // Only write-storage and phone decide whether the grant event is sent; read-storage and
        // location don't count. The flow continues either way, so denying a permission doesn't
        // block startup.
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED || phonePermission != PackageManager.PERMISSION_GRANTED) {
            //do nothing
        } else {
            reportPermissionGranted("permission granted");
        }
        proceedAfterPermissions();
    }

    private void reportPermissionGranted(String event) {
        StatsUtils.dispatchEvent(event, "launch", new HashMap<>());
    }

    private void navigateToNext() {
        // A URI is opened through Router in test mode and through MainActivity otherwise; with no
        // URI, MainActivity starts plainly.
        Uri uri = getIntent().getParcelableExtra("URI");
        if (uri != null) {
            if (FeatureFlags.isTestMode()) {
                Router.handleUri(this, uri);
            } else {
                MainActivity.startWithUri(this, uri);
            }
        } else {
            MainActivity.start(this);
        }
        finish();
        // Called after finish, so the fade-out animation applies to this screen as it leaves.
        overridePendingTransition(0, R.anim.zx_splash_fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open dialog from outliving the activity. Removing the callback
        // keeps CtaHelper from calling a destroyed screen.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        CtaHelper.getInstance().removeCallback(this);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LaunchActivity.class));
    }

    private void proceedAfterPermissions() {
        // No task is passed; the screen moves on only through onCtaReady.
        CtaHelper.getInstance().runWhenReady(null);
    }

    @Override
    public void onCtaReady() {
        Logger.d(className, "onInitFinished()");
        // The sync starts in the background, and navigation goes ahead without waiting for it.
        syncPackageBooksInBackground();
        navigateToNext();
    }
}
