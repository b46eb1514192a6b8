/*
 * Coordinates app updates through one eagerly created singleton. init chooses a backend through
 * UpdateFactory, keeps the application context, config and event reporter, and registers for
 * activity lifecycle callbacks. Those callbacks track the currently started activity, which
 * decides whether the update dialog may appear, and they dismiss the dialog when its owner is
 * destroyed. Recommended downloads show progress in a single notification, which is removed on
 * completion or failure.
 */
package com.lanrera.android.update;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.ToastUtil;

import java.util.Map;

public class UpdateManager implements Application.ActivityLifecycleCallbacks, UpdateVersionListener {
    public static final int TYPE_BUGLY = 2;
    public static final int TYPE_ZX = 1;
    private static final String TAG = "UpdateManager";

    private static final UpdateManager ourInstance = new UpdateManager();
    /**
     * One fixed id, so each progress update replaces the previous notification, and cancel removes
     * it.
     */
    private static final int ID_NOTIFICATION = 80001;
    private Context mContext;
    IUpdate mUpdate;
    private UpdateConfig mUpdateConfig;
    private VersionListener mVersionListener;
    private Dialog mUpdateDialog;
    /**
     * Null when no tracked activity is started, which stops the update dialog from showing.
     */
    private Activity mCurrentActivity;
    private UpdateEventReporter mOnEventListener;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return ourInstance;
    }

    /**
     * 初始化
     *
     * @param application lifecycle
     * @param config      配置信息
     */
    synchronized public void init(Application application, int type, UpdateConfig config, UpdateEventReporter onEventListener) {
        Logger.d(TAG, "init() called with: type = [" + type + "], config = [" + config + "]");
        if (application == null) {
            Logger.e(TAG, "init: application null error!");
            return;
        }
        // mUpdate serves as the initialized flag: once a backend exists, later calls are logged
        // and ignored, and the first config and reporter stay in place. Because init is
        // synchronized, a concurrent call waits and then meets this check.
        if (mUpdate != null) {
            Logger.e(TAG, "init: cannot init twice!");
            return;
        }
        mUpdate = UpdateFactory.createUpdate(application, type, config);

        mContext = application;
        mUpdateConfig = config;
        mOnEventListener = onEventListener;
        // From here on, every activity in the app reports its start, stop and destroy events to
        // this object.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * 新版本检测
     *
     * @param isManual 是否手动检测，若自动检测，则不会弹出升级失败等相关提示
     * @return 当前状态是否允许检测. true: 允许，false：不允许
     */
    public boolean checkUpdate(boolean isManual) {
        // Only a successful init sets mContext, so it serves as the initialization check.
        if (mContext == null) {
            Logger.i(TAG, "checkUpdate: must init first!");
            return false;
        }
        if (!NetworkUtils.isOnline(mContext)) {
            if (isManual) {
                ToastUtil.showShort(R.string.zx_please_check_network);
            }
            return false;
        }

        Logger.d(TAG, "checkUpdate: isManual = " + isManual);
        // A true result means only that the check was handed to the backend.
        mUpdate.checkUpdate(isManual);
        if (isManual) {
            ToastUtil.showShort(R.string.zx_toast_checking);
        }
        return true;
    }

    /**
     * Needs a completed init, since it calls the backend directly. Each progress callback redraws
     * the notification; completion and failure both remove it, and pause leaves it as it is.
     */
    public void downloadRecommend(ZxUpgradeInfo versionInfo) {
        ToastUtil.showShort("已开始下载");
        mUpdate.download(new ZxDownloadListener() {
            @Override
            public void onprogress(int progress) {
                onRecommendDownloadProgress(progress);
            }

            @Override
            public void onCompleted(ZxUpgradeInfo info, String path) {
                onRecommendDownloadCompleted(info, path);
            }

            @Override
            public void onFail() {
                onRecommendDownloadFail();
            }

            @Override
            public void onDownloadPause() {

            }
        });
    }

    private void onRecommendDownloadFail() {
        ToastUtil.showShort("下载失败");
        removeNotification();
    }

    private void onRecommendDownloadCompleted(ZxUpgradeInfo upgradeInfo, String s) {
        removeNotification();
    }

    private void onRecommendDownloadProgress(int progress) {
        // For example, progress 42 shows the text "42%" under the downloading title.
        showNotification(mContext, mUpdateConfig.getSmallIconId(), "正在下载更新", progress + "%");
    }

    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger.d("notificationManager is null");
            return;
        }
        notificationManager.cancel(ID_NOTIFICATION);
    }

    /**
     * Builds a plain notification with the configured small icon and posts it under the fixed id;
     * it does nothing if the context or the NotificationManager is null.
     */
    private void showNotification(Context context, int smallIconId, String contentTitle, String contentText) {

        if (context == null) {
            Logger.i(TAG, "showNotification: context is null！");
            return;
        }
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(smallIconId)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .build();
        NotificationManager notificationManager = (NotificationManager) AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger.d("notificationManager is null");
            return;
        }
        notificationManager.notify(ID_NOTIFICATION, notification);
    }

    public void setVersionListener(VersionListener versionListener) {
        mVersionListener = versionListener;

    }

    public void onUpgradeNoVersion(ZxUpgradeInfo versionInfo, boolean isManual) {

    }

    public void onUpgrading(ZxUpgradeInfo versionInfo, boolean isManual) {

    }

    public void onUpgradeSuccess(ZxUpgradeInfo versionInfo, boolean isManual) {

    }

    public void onUpgradeFailed(ZxUpgradeInfo versionInfo, boolean isManual) {

    }

    @Override
    public void onUpgradeResponse(ZxUpgradeInfo versionInfo, boolean isManual) {
        // The check result is passed on only when a VersionListener has been set; otherwise it is
        // dropped.
        if (mVersionListener != null) {
            mVersionListener.onUpgradeResponse(versionInfo, isManual);
        }
    }

    /**
     * Installs only for a forced update with non-null info; in every other case nothing happens
     * here.
     */
    public void onDownloadCompleted(ZxUpgradeInfo upgradeInfo, String apkPath, boolean isForceUpdate) {
        if (isForceUpdate && upgradeInfo != null) {
            mUpdate.install();
        }
    }

    public void showUpdateDialog(ZxUpgradeInfo upgradeInfo, boolean checkDownloaded, DialogInterface.OnDismissListener onDismissListener) {
        Logger.i(TAG, "showUpdateDialog: ");
        // Compared by identity with the EMPTY sentinel. The dismiss listener is still called, with
        // a null dialog, so callers that wait for dismissal can go on.
        if (upgradeInfo == ZxUpgradeInfo.EMPTY) {
            //do not show empty info
            if (onDismissListener != null) {
                onDismissListener.onDismiss(null);
            }
            Logger.e(TAG, "show: update dialog with empty info, skip!");
            return;
        }
        Activity activity = mCurrentActivity;
        // The dialog appears only when an activity is started and its exact class is registered in
        // the config. Otherwise nothing is shown, no event is reported and the dismiss listener is
        // not called.
        if (activity != null && mUpdateConfig.getShowUpdateActivities().contains(activity.getClass())) {
            // The returned dialog is kept so that onActivityDestroyed can dismiss it together with
            // its owner activity.
            mUpdateDialog = mUpdateConfig.show(activity, mUpdate, upgradeInfo, onDismissListener);
            //show check update dialog times
            onEvent(Constants.EVENT_UPDATE_DIALOG_SHOW, null, null);
        }
    }

    /**
     * Reports through the reporter given to init, and drops the event if none was given.
     */
    public void onEvent(String id, String label, Map<String, String> args) {
        if (mOnEventListener != null) {
            mOnEventListener.reportEvent(id, label, args);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // mCurrentActivity holds the last started activity, and onActivityStopped clears it when that activity stops.
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Compared by identity so that an older activity stopping does not clear a newer one. For
        // example, going from A to B starts B before A stops, so mCurrentActivity stays B.
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // getOwnerActivity may return null, so equals is called on the destroyed activity, not on
        // the owner.
        if (mUpdateDialog != null && activity.equals(mUpdateDialog.getOwnerActivity())) {
            mUpdateDialog.dismiss();
            mUpdateDialog = null;
        }
    }
}
