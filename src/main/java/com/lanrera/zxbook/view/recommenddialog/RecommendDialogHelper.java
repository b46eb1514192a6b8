/*
 * Fetches, filters and shows recommendation pop-ups for one host screen, and handles what the user
 * does in them. requestDialog asks the loader for a candidate on an io thread; onDialogFetched
 * turns it into a RecommendDialogBean; showDialog moves to the UI thread, where prepareDialog may
 * preload the image before displayDialog shows it. displayDialog picks one of three presentations
 * by window type and reports the shown key back to the loader so the loader's limits count it.
 * RecommendFloatDialog calls back through the FloatDialogCallback methods, which may claim a free
 * VIP grant and then fetch a follow-up window. Rx subscriptions go through addDisposable and are
 * disposed together by trackDialogCreate.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ThreadUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.RecommendDialogHost;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.main.exit.ExitManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.VipBeanResult;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.DisposableManager;
import com.lanrera.zxbook.utils.EmptySubscriber;
import com.lanrera.zxbook.view.addialog.AdFloatDialog;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendDialogHelper extends DisposableManager implements RecommendFloatDialog.FloatDialogCallback {

    private static final String TAG = "RecommendDialogHelper";

    /**
     * Supplies the context, fragment manager and liveness check, and takes dialogs to show after a
     * successful VIP claim.
     */
    private RecommendDialogHost host;
    private RecommendDialogLoader loader = new RecommendDialogLoader();
    /**
     * While false, displayDialog leaves the dialog in pendingDialog instead of showing it.
     */
    private boolean dialogEnabled = true;
    /**
     * Dialog held back while dialogs are disabled; setDialogEnabled(true) replays it, and it is
     * cleared once shown or found to have no content.
     */
    private RecommendDialogBean pendingDialog;
    /**
     * Candidate from the loader that has not been shown yet; displayDialog records it as shown
     * only if its key matches the dialog on screen.
     */
    private RecommendDialogLoader.LoadedDialog loadedDialog;

    public RecommendDialogHelper(RecommendDialogHost host) {
        this.host = host;
    }

    /**
     * Skipped while the tracker says a dialog exists, so no new fetch starts on top of one already
     * up. In RxJava 2, a null from the loader makes the Maybe complete empty, so onDialogFetched
     * only receives non-null results.
     */
    public void requestDialog() {
        if (RecommendDialogTracker.isDialogShowing()) {
            Logger.d(TAG, "RecommendDialog exist, skip load request!");
            return;
        }
        addDisposable(Maybe.fromCallable(this::fetchDialog)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDialogFetched));
    }

    private RecommendDialogLoader.LoadedDialog fetchDialog() throws Exception {
        return loader.fetchNextDialog();
    }

    private void onDialogFetched(RecommendDialogLoader.LoadedDialog loadedDialog) throws Exception {
        if (loadedDialog == null) {
            return;
        }

        this.loadedDialog = loadedDialog;
        RecommendDialogBean dialogBean = loadedDialog.toRecommendBean();
        // A missing windowContent falls back to type 0 for the lookup.
        int type = dialogBean.windowContent != null ? dialogBean.windowContent.windowType : 0;
        FloatDialogType dialogType = FloatDialogType.valueOf(type);
        // Only LOTTERY is dropped while the host is not alive; every other type goes on to
        // showDialog.
        if (!host.isHostAlive() && dialogType == FloatDialogType.LOTTERY) {
            Logger.d(TAG, "Skip show LOTTERY dialog while activity is pause");
            return;
        }

        showDialog(dialogBean);
    }

    public void showDialog(RecommendDialogBean dialogBean) {
        if (dialogBean == null) {
            Logger.e(TAG, "showDialog: dialog is null");
            return;
        }
        // Posted to the UI thread because callers include io threads, such as fetchAndShow.
        ThreadUtil.runOnUi(() -> dispatchDialog(dialogBean));
    }

    private void dispatchDialog(RecommendDialogBean dialog) {
        prepareDialog(dialog);
    }

    private void prepareDialog(RecommendDialogBean dialog) {
        // If the dialog needs its image cached first, it is shown only after Glide delivers the
        // image; if the load fails nothing is shown, because only onResourceReady is overridden.
        if (dialog.needCacheFirst()) {
            loadImageThenShow(dialog, dialog.windowContent.img);
        } else {
            displayDialog(dialog);
        }
    }

    /**
     * Follow-up window for a key returned by a VIP claim; the network call runs on io, and
     * showDialog drops a null result after logging it.
     */
    private void loadWindowAsync(String result) {
        addDisposable(Observable.fromCallable(() -> fetchAndShow(result))
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    private Boolean fetchAndShow(String result) throws Exception {
        showDialog(fetchWindowInfo(result));
        return true;
    }

    /**
     * Returns null on any request exception, an empty result, hasWindow false or missing
     * windowContent, so callers only get a bean with content.
     */
    private RecommendDialogBean fetchWindowInfo(String result) {
        HttpResultBean<RecommendDialogBean> resultBean;
        try {
            RecommendDialogApi recommendDialogApi = ApiServiceFactory.getInstance().create(RecommendDialogApi.class);
            resultBean = recommendDialogApi.getWindowInfo(result);
        } catch (Exception e) {
            return null;
        }
        if (resultBean == null || resultBean.getValue() == null) {
            Logger.i(TAG, "getWindowInfo: value null!");
            return null;
        }
        RecommendDialogBean dialog = resultBean.getValue();
        if (!dialog.hasWindow || dialog.windowContent == null) {
            return null;
        }
        return resultBean.getValue();
    }

    private void loadImageThenShow(RecommendDialogBean dialog, String url) {
        // Loads with the application context, so the request is not tied to the host's lifecycle.
        Glide.with(AppUtils.getContext())
                .load(url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (resource != null) {
                            displayDialog(dialog);
                        }
                    }
                });
    }

    /**
     * Turning dialogs back on replays a held dialog through showDialog, so it goes through the
     * image preload again.
     */
    public void setDialogEnabled(boolean enabled) {
        dialogEnabled = enabled;
        if (dialogEnabled && pendingDialog != null) {
            showDialog(pendingDialog);
        }
    }

    /**
     * pendingDialog is set before the checks so that, when dialogs are disabled, the early return
     * keeps the dialog for setDialogEnabled to replay. Example: disabled, dialog A arrives and is
     * held; setDialogEnabled(true) sends A through showDialog, and this time it is shown and
     * pendingDialog is cleared.
     */
    public void displayDialog(RecommendDialogBean dialog) {
        pendingDialog = dialog;
        if (dialog == null) {
            Logger.e(TAG, "show: dialog null!");
            return;
        }
        if (dialog.windowContent == null) {
            Logger.e(TAG, "show: window content null!");
            pendingDialog = null;
            return;
        }

        if (!dialogEnabled) {
            return;
        }

        int type = dialog.windowContent.windowType;
        FloatDialogType dialogType = FloatDialogType.valueOf(type);
        if (dialogType == FloatDialogType.LOTTERY) {
            if (!TextUtils.isEmpty(dialog.windowContent.url)) {
                // LOTTERY is not a dialog: it opens the /website route with the window url and
                // full_webview=true.
                Uri uri = Router.buildUri("/website").appendQueryParameter("url", dialog.windowContent.url)
                        .appendQueryParameter("full_webview", "true").build();
                Router.handleUri(host.getHostContext(), uri);
            } else {
                Logger.e(TAG, "show recommend dialog lottery url empty");
            }
        } else if (dialogType == FloatDialogType.AD_DIALOG) {
            Logger.d("ZxAdLogger", "show ad dialog()");
            // The ad dialog is created without the bean, so none of the bean's fields reach it.
            AdFloatDialog floatDialog = new AdFloatDialog();
            floatDialog.show(host.getSupportFragmentManager(), "ad_float_dialog");
        } else {
            RecommendFloatDialog floatDialog = new RecommendFloatDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("recommend_dialog_bean", dialog);
            floatDialog.setArguments(bundle);
            floatDialog.show(host.getSupportFragmentManager(), "recommend_dialog");
            // Routes the dialog's button actions to onRecommendAction, onFreeAction and
            // onBooksSelected here.
            floatDialog.setCallBackFloatDialog(this);
        }
        // Only a dialog whose uniqueKey matches the loaded candidate counts toward the loader's
        // limits. Follow-up windows from loadWindowAsync do not count unless their key happens to
        // match.
        if (loadedDialog != null && loadedDialog.matchesKey(dialog.windowContent.uniqueKey)) {
            loader.recordShown(loadedDialog);
        }
        // Cleared on every path that gets this far, so an old candidate can't be recorded against
        // a later dialog.
        loadedDialog = null;
        pendingDialog = null;
    }

    /**
     * On an io thread, builds one shelf record per checked book for the current user; the map keys
     * are ignored, and an empty map passes an empty list to addRecords.
     */
    private void saveBooksToShelf(Map<Integer, RecommendDialogBean.WindowContentBean.BooksBean> checkedMap) {
        Single.just(true).subscribeOn(Schedulers.io()).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean o) throws Exception {
                long userId = UserManager.getInstance().getUserId();
                List<BookShelfRecord> records = new ArrayList<>();
                for (RecommendDialogBean.WindowContentBean.BooksBean booksBean : checkedMap.values()) {
                    records.add(new BookShelfRecord(booksBean.bookId, booksBean.name, "", booksBean.coverUrl, 2, 0));
                }
                BookShelfManager.getInstance().addRecords(records, userId);
                return true;
            }
        }).subscribe(new EmptySubscriber());
    }

    @Override
    public void onRecommendAction(FloatDialogType type, RecommendDialogBean dialogBean) {
        // FREE claims VIP as a manual action (isAuto false); the three url types open their url
        // through Router if it is not empty; any other type does nothing.
        switch (type) {
            case FREE:
                obtainFreeReader(dialogBean, false);
                break;
            case NEW_USES_GIFT:
            case SUBSIDY:
            case PICTURE_SERVICE:
                String url = dialogBean.windowContent.url;
                if (!TextUtils.isEmpty(url)) {
                    Router.handleUri(host.getHostContext(), Uri.parse(url));
                }
                break;
        }
    }

    @Override
    public void onFreeAction(FloatDialogType type, RecommendDialogBean dialogBean) {
        // The automatic path: only FREE reacts, and with isAuto true a successful claim also loads
        // a follow-up window.
        switch (type) {
            case FREE:
                obtainFreeReader(dialogBean, true);
                break;
        }
    }


    /**
     * Login and the claim run on io, and the result is handled on the main thread. When
     * fetchVipResult returns null the Maybe is empty, so handleVipResult never runs. Errors are
     * only logged.
     */
    public void obtainFreeReader(RecommendDialogBean dialogBean, boolean isAuto) {
        addDisposable(Observable.fromCallable(RecommendDialogHelper::loadUserId)
                .flatMapMaybe(uid -> Maybe.fromCallable(() -> fetchVipResult(isAuto, uid)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(vipResult -> handleVipResult(isAuto, dialogBean, vipResult))
                .doOnError(RecommendDialogHelper::logObtainError)
                .subscribe());
    }

    /**
     * Logs in first if needed, then reads the id; because it runs on io, the login call stays off
     * the main thread.
     */
    private static Long loadUserId() throws Exception {
        if (!UserManager.getInstance().isLoggedIn()) {
            UserManager.getInstance().login(AppUtils.getContext());
        }
        return UserManager.getInstance().getUserId();
    }

    private static VipBeanResult fetchVipResult(boolean isAuto, Long uid) throws Exception {
        Logger.d(TAG, "obtainFreeReader uid : " + uid + " isAuto : " + isAuto);
        // -1 is treated as "no user", for example when login did not complete. In that case no
        // request is made and null ends the chain quietly.
        if (uid.longValue() != -1L) {
            return UserManager.getInstance().receiveFreeVip();
        }
        return null;
    }

    /**
     * Manual claims always toast the server message; automatic claims toast only on success. On
     * success the exit manager is notified, the dialog is re-shown through the host, and automatic
     * claims also fetch the window for value.windowKey. Example: isAuto true and result false do
     * nothing at all.
     */
    private void handleVipResult(boolean isAuto, RecommendDialogBean dialogBean, VipBeanResult value) throws Exception {
        if (value == null) {
            return;
        }

        if (value.result || !isAuto) {
            ToastUtil.showShort(value.message);
        }
        if (value.result) {
            ExitManager.getInstance().onSecondWindowDismissed(true);
            if (dialogBean != null) {
                host.showRecommendDialog(dialogBean);
            }
            if (isAuto) {
                loadWindowAsync(value.windowKey);
            }
        }
    }

    private static void logObtainError(Throwable error) throws Exception {
        Logger.e(TAG, "obtainFreeReader error : " + error);
    }

    @Override
    public void onBooksSelected(Map<Integer, RecommendDialogBean.WindowContentBean.BooksBean> checkedMap) {
        saveBooksToShelf(checkedMap);
    }

    /**
     * Disposes every subscription added so far, including fetches and claims still in flight, so
     * their results never reach the UI.
     */
    public void trackDialogCreate() {
        disposeAll();
    }
}
