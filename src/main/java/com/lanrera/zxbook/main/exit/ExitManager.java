/*
 * Decides what happens when the user presses Back: either show an exit dialog once or fall back to
 * a press-twice-to-exit toast. register() hooks the shared instance into activity lifecycle and
 * account changes. It then starts three background fetches whose results arrive on the main
 * thread: an exit-dialog config kept as JSON in shared preferences, today's receivable score, and
 * a cached recommendation dialog. onBackPressed() checks login off the main thread and passes the
 * answer to handleExit(), which reads those three pieces of state to pick a branch. The dismiss
 * hooks refetch the recommendation after a jump button was used.
 */
package com.lanrera.zxbook.main.exit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.utils.device.DeviceInfo;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogApi;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 退出管理类
 */
public class ExitManager implements Application.ActivityLifecycleCallbacks, UserChangeListener {
    /**
     * Created when the class loads; getInstance() always returns this object, so every caller
     * shares the cached score, recommendation and back-press state.
     */
    private static ExitManager INSTANCE = new ExitManager();
    //退出窗口类型
    public static int WINDOW_TYPE_1 = 1;
    /**
     * 1 << 2 is 4, so the accepted window types are 1 and 4; both fields are non-final statics,
     * and changing them changes what isExitWindowType() accepts.
     */
    public static int WINDOW_TYPE_2 = 1 << 2;

    private ExitListener exitCallback;
    /**
     * Cleared once an exit dialog is shown and set again only in exitApp(), so after a dialog
     * later back presses take the toast branch until exitApp() runs.
     */
    private boolean readyToShow = true;
    private String todayScore;
    /**
     * Non-null only when the last recommendation answer had a window of type 1 or 4; handleExit()
     * prefers it over the score dialog.
     */
    private RecommendDialogBean recommendDialog;
    /**
     * Time in milliseconds of the press that showed the "press again" toast; starting at 0 makes
     * the first press always show the toast.
     */
    private long lastBackPressTime = 0;

    public static ExitManager getInstance() {
        return INSTANCE;
    }

    private ExitManager() {
    }

    /**
     * 初始化，并注册监听器
     */
    public void register(ExitListener exitCallback) {
        this.exitCallback = exitCallback;
        AppUtils.getApplication().registerActivityLifecycleCallbacks(this);
        UserManager.getInstance().addUserChangeListener(this);
        // Must run before back presses matter, since handleExit() offers only the toast while no
        // config is saved.
        checkConfigUpdate();
        fetchTodayScore();
        fetchRecommendInfo();
    }

    /**
     * 拉取退出配置信息
     */
    public void fetchExitDialogConfig() {
        Single.just(true)
                .map(new Function<Boolean, RecommendDialogBean>() {
                    @Override
                    public RecommendDialogBean apply(Boolean aBoolean) throws Exception {
                        // Blocking network call; subscribeOn moves the map step to the io
                        // scheduler, and observeOn delivers both consumers on the main thread.
                        HttpResultBean<RecommendDialogBean> result = ApiServiceFactory.getInstance().create(ExitApiServices.class).getExitDialogConfig();
                        // In RxJava 2 a null returned from map becomes an error, so a null value
                        // goes to the error consumer and saveConfig() is not called.
                        return result.getValue();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RecommendDialogBean>() {
                    @Override
                    public void accept(RecommendDialogBean result) throws Exception {
                        saveConfig(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("ExitManager", "getExitDialogConfig: " + throwable);
                    }
                });
    }

    /**
     * 保存配置信息
     */
    private void saveConfig(RecommendDialogBean result) {
        if (result == null) {
            Log.d("ExitManager", "saveConfig: result ==null");
            return;
        }
        // Both branches apply the same reset: marked as shown today, stamped with the current
        // time, and daily show count set to 0; a loaded config keeps its other fields until they
        // are overwritten below.
        ExitDialogConfig config = loadConfig();
        if (config == null) {
            config = new ExitDialogConfig();
            config.setTodayHasShow(true);
            config.lastSaveTime = TimeUtil.getCurrentTime();
            config.todayShowCount = 0;
        } else {
            config.setTodayHasShow(true);
            config.lastSaveTime = TimeUtil.getCurrentTime();
            config.todayShowCount = 0;
        }
        // Returning here writes nothing, so the reset above is not persisted.
        if (result.windowContent == null) {
            Log.d("ExitManager", "saveConfig: windowContent ==null");
            return;
        }
        // Copies the server's limit, window flag, tips status, type and ext, then saves the whole
        // object under the key that loadConfig(), setTodayHasShown() and increaseShowCount() all
        // use.
        config.limit = result.windowContent.limit;
        config.hasWindow = result.hasWindow;
        config.tipsStatus = result.windowContent.tipsStatus;
        config.windowType = result.windowContent.windowType;
        config.ext = result.windowContent.ext;
        SharedPrefsUtil.putString2("sp_exit_dialog_config", JsonUtil.toJson(config));
    }

    /**
     * 请求今日运营任务信息
     */
    public void fetchTodayScore() {
        Single.just(true)
                .map(new Function<Boolean, TaskInfo>() {
                    @Override
                    public TaskInfo apply(Boolean aBoolean) throws Exception {
                        // An unsuccessful answer returns null, which RxJava 2 turns into an error,
                        // so todayScore keeps its previous value and the failure is only logged.
                        HttpResultBean<TaskInfo> takeInfo = ApiServiceFactory.getInstance().create(ExitApiServices.class).getTakeInfo("base");
                        if (takeInfo.isSuccess()) {
                            return takeInfo.getValue();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TaskInfo>() {
                    @Override
                    public void accept(TaskInfo result) throws Exception {
                        if (result != null) {
                            todayScore = result.todayCanReceivedScore;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("ExitManager", "getExitDialogConfig: " + throwable);
                    }
                });
    }

    /**
     * 获取推荐信息
     */
    public void fetchRecommendInfo() {
        Single.just(true)
                .map(new Function<Boolean, RecommendDialogBean>() {
                    @Override
                    public RecommendDialogBean apply(Boolean aBoolean) throws Exception {
                        RecommendDialogApi recommendDialogApi = ApiServiceFactory.getInstance().create(RecommendDialogApi.class);
                        User user = UserManager.getInstance().getCurrentUser();
                        // The current user's createTime is sent as the uid argument; with no user,
                        // 0 is sent.
                        long uid = user != null ? user.createTime : 0;
                        HttpResultBean<RecommendDialogBean> recommendInfo = recommendDialogApi.getRecommendInfo(uid, DeviceInfo.getFlymeModel());
                        if (recommendInfo.isSuccess()) {
                            return recommendInfo.getValue();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RecommendDialogBean>() {
                    @Override
                    public void accept(RecommendDialogBean result) throws Exception {
                        // The server's answer replaces the cached dialog: a window with content of
                        // type 1 or 4 is kept, any other answer (no window for this user now) clears
                        // it. A failed request ends in the error consumer, which clears it too.
                        if (result != null && result.hasWindow && result.windowContent != null && isExitWindowType(result.windowContent.windowType)) {//当前窗口类型是有效的
                            recommendDialog = result;
                        } else {
                            recommendDialog = null;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("ExitManager", "getExitDialogConfig: " + throwable);
                        recommendDialog = null;
                    }
                });
    }

    /**
     * 判断是否是存在弹框
     */
    public boolean isExitWindowType(int windowType) {
        // Example: 4 matches WINDOW_TYPE_2 and returns true; 2 or 3 returns false.
        return windowType == WINDOW_TYPE_1 || windowType == WINDOW_TYPE_2;
    }

    /**
     * 设置今日可领取任务积分
     */
    public void setTodayScore(String score) {
        // The next back press uses this value when no recommendation is cached.
        todayScore = score;
    }

    /**
     * 当第一个退出弹窗已经显示完成
     */
    public void onFirstWindowDismissed(boolean isJumpShow) {
        // A type-1 recommendation is dropped at once so the next back press cannot show it again,
        // then a new one is requested.
        if (isJumpShow && recommendDialog != null && recommendDialog.windowContent != null && recommendDialog.windowContent.windowType == WINDOW_TYPE_1) {
            recommendDialog = null;
            fetchRecommendInfo();
        }
    }

    /**
     * 当第二个退出弹出已经显示完，如果是有一个跳转btn点击，则需要重新拉取一些信息
     */
    public void onSecondWindowDismissed(boolean isJumpShow) {
        // Unlike the first window, the cached type-4 recommendation stays until the new answer
        // replaces or clears it.
        if (isJumpShow && recommendDialog != null && recommendDialog.windowContent != null && recommendDialog.windowContent.windowType == WINDOW_TYPE_2) {
            fetchRecommendInfo();
        }
    }

    /**
     * Returns at once; the toast, dialog or finish happens later on the main thread once the login
     * check completes.
     */
    public void onBackPressed(Activity activity) {
        Single.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        return UserManager.getInstance().isLoggedIn();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        handleExit(activity, result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("ExitManager", "getExitDialogConfig: " + throwable);
                        // A failed login check counts as logged out, which leads to the toast
                        // branch.
                        handleExit(activity, false);
                    }
                });
    }

    /**
     * 处理退出
     */
    private void handleExit(Activity activity, boolean isLoggedIn) {
        ExitDialogConfig config = loadConfig();
        // A dialog is considered only when the user is logged in, no dialog was shown since the
        // last exitApp(), a config is saved and its hasShow() returns true; otherwise control
        // falls to the toast below.
        if (isLoggedIn && readyToShow && config != null && config.hasShow()) {
            if (recommendDialog != null) {//当recommend 不为空时候，则弹出推荐弹框
                ExitDialog exitDialog = new ExitDialog(activity, recommendDialog);
                exitDialog.setCallback(exitCallback);
                exitDialog.show();
                // Each shown dialog adds one to the persisted daily count and blocks further
                // dialogs through readyToShow.
                increaseShowCount();
                readyToShow = false;
                StatsUtils.dispatchEvent("exit_dialog_show", "", null);
                return;
            }
            //推荐为空，则弹出今日收益
            if (!TextUtils.isEmpty(todayScore) && !todayScore.equals("0")) {
                // Reached only with no cached recommendation and a score that is neither empty nor
                // "0".
                ExitDialog exitDialog = new ExitDialog(activity, todayScore);
                exitDialog.setCallback(exitCallback);
                exitDialog.show();
                increaseShowCount();
                readyToShow = false;
                StatsUtils.dispatchEvent("exit_dialog_show", "", null);
                return;
            }
        }
        //未登录、不满足弹框条件、推荐弹框为空，或者今日收益为0，都走Toast分支
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            // Example: a press at 10,000 ms shows this toast and stores 10,000; a press at 11,500
            // ms is 1,500 ms later, not over 2,000, so the else branch exits; a press at 12,500 ms
            // would show the toast again.
            ToastUtil.showShort("再按一次退出");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ToastUtil.cancelToast();
            StatsUtils.dispatchEvent("exit_app_normal", "main", null);
            exitApp(activity);
        }
    }

    /**
     * 检查配置信息是否需要更新
     */
    private void checkConfigUpdate() {
        // Runs at registration and on every activity creation; a fetch starts when nothing is
        // saved or the saved config reports needUpdate().
        ExitDialogConfig config = loadConfig();
        if (config == null) {
            fetchExitDialogConfig();
        } else {
            if (config.needUpdate()) {
                fetchExitDialogConfig();
            }
        }
    }

    /**
     * handleExit() treats a null result as no saved config.
     */
    public ExitDialogConfig loadConfig() {
        return JsonUtil.fromJson(SharedPrefsUtil.getString("sp_exit_dialog_config"), ExitDialogConfig.class);
    }

    /**
     * Read-modify-write of the stored config; it needs a config to be saved already, since the
     * loaded object is used directly.
     */
    public void setTodayHasShown(boolean todayHasShow) {
        ExitDialogConfig config = loadConfig();
        config.setTodayHasShow(todayHasShow);
        SharedPrefsUtil.putString2("sp_exit_dialog_config", JsonUtil.toJson(config));
    }

    /**
     * 弹框展示次数+1
     */
    public void increaseShowCount() {
        // handleExit() calls this only after checking that the config is non-null; saveConfig()
        // sets the count back to 0.
        ExitDialogConfig config = loadConfig();
        config.todayShowCount++;
        SharedPrefsUtil.putString2("sp_exit_dialog_config", JsonUtil.toJson(config));
    }

    /**
     * 退出应用
     */
    public void exitApp(Activity activity) {
        activity.finish();
        // The only place readyToShow is set back, allowing an exit dialog again.
        readyToShow = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        checkConfigUpdate();
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    //<editor-fold desc="用户登录相关">

    @Override
    public void onUserChanged(User user) {
        loadConfig();
        // A change of account refetches the per-user score and recommendation; the old values stay
        // in use until the answers arrive.
        fetchTodayScore();
        fetchRecommendInfo();
    }

    //</editor-fold>

    public void release() {
        // Undoes both registrations from register(); the cached score and recommendation are kept.
        AppUtils.getApplication().unregisterActivityLifecycleCallbacks(this);
        UserManager.getInstance().removeUserChangeListener(this);
        exitCallback = null;
    }
}
