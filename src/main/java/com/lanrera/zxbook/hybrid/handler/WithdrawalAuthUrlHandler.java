/*
 * Runs WX authorization for a web withdrawal page and updates the local account. wxAuth checks
 * that the app is installed and runs AuthHelper.authorize on an io thread. It answers the page
 * with a JSON object holding grant_type, client_id and the returned code, or with null on any
 * failure. bindWxSuccess takes no input and works off the main thread: it clears a loaded guest
 * account, requests the guest bind award when WX award credits exist, and completes login with the
 * current user's access token. Both kinds of subscription live in one CompositeDisposable disposed
 * in onDestroy.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthHelper;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class WithdrawalAuthUrlHandler extends BaseUrlHandler{

    private static final String TAG = "WithdrawalAuthUrlHandle";

    private CompositeDisposable disposables = new CompositeDisposable();

    @HandlerMethod
    public void wxAuth(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        // Without the app installed, the page gets null at once along with a short toast, and no
        // authorization starts.
        if (!AuthHelper.getInstance().isWechatInstalled(mActivity)) {
            ToastUtil.showShort("没有安装微信");
            callback.onResult(null);
            return;
        }

        // authorize blocks until WeChat answers, so it runs on io.
        disposables.add(Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return AuthHelper.getInstance().authorize(AuthType.WX);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String token) throws Exception {
                        Logger.d(TAG, "token received");
                        // The payload is built on the main thread after authorize returns; the
                        // token is sent as "code" together with the grant type for AuthType.WX.
                        JsonObject data = new JsonObject();
                        data.addProperty("grant_type", AuthType.WX.getGrantType());
                        data.addProperty("client_id", "YOUR_CLIENT_ID");
                        data.addProperty("code", token);
                        callback.onResult(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "accept: " + throwable);
                        // Any failure, including an exception thrown by authorize, answers null,
                        // the same as the not-installed case.
                        callback.onResult(null);
                    }
                }));
    }

    @HandlerMethod
    public void bindWxSuccess() {
        // No callback is involved: the page gets nothing back, and errors are only logged.
        disposables.add(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // If getCurrentUser returns null, the field access below throws and the error
                // consumer only logs it.
                User currentUser = UserManager.getInstance().getCurrentUser();
                AuthEntity authEntity = new AuthEntity("");
                // Only the access token is carried over from the current user into the AuthEntity
                // passed to completeLogin.
                authEntity.accessToken = currentUser.accessToken;
                // Guest cleanup happens only when a guest is loaded for this user id. The bind
                // award is requested only when the WX guest award credits are above zero.
                // completeLogin runs in every case.
                if (GuestManager.getInstance().isGuestLoaded(currentUser.id)) {
                    GuestManager.getInstance().clearGuestAccount(currentUser.id);
                    if (GuestManager.getInstance().getAwardCredits(AuthType.WX) > 0) {
                        UserManager.getInstance().awardGuestBind(AuthType.WX);
                    }
                }
                UserManager.getInstance().completeLogin(authEntity, false);
                return true;
            }
        }).subscribeOn(Schedulers.io()).subscribe(success -> {
            //ignore
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.d(TAG, "accept: "+throwable);

            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }


    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.WithdrawalAuthUrlHandler";
    }
}
