/*
 * Answers account questions from the web page: login state, access token, login, guest status and
 * account binding. Most methods wrap a blocking UserManager or GuestManager call in a Single. The
 * call runs on an io thread and the reply is delivered on the main thread. Any exception becomes a
 * fallback answer (false or an empty string), so the page always gets a reply. All subscriptions
 * share one CompositeDisposable that onDestroy disposes, which cancels any reply still pending.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 关于用户信息的接口
 */
public class AccountUrlHandler extends BaseUrlHandler {

    /**
     * Holds every pending subscription of this handler, so onDestroy can cancel them all at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @HandlerMethod
    public void isLogin(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        // The value true only starts the chain. The real work is in map, which subscribeOn moves
        // to an io thread, and observeOn brings the answer back to the main thread for the
        // callback.
        disposables.add(Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean ignore) throws Exception {
                        return UserManager.getInstance().isLoggedIn();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isLogin) throws Exception {
                        callback.onResult(isLogin);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("isLogin exception : " + throwable);
                        // Any failure is reported as "not logged in", so the page still gets a
                        // boolean.
                        callback.onResult(false);
                    }
                })
        );
    }

    /**
     * With force true the token is refreshed first. With force false the stored token is returned
     * as it is.
     */
    @HandlerMethod
    public void requestToken(@Parameter("force") final boolean force,
                             @CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.add(Single.just(force)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean refresh) throws Exception {
                        // Blocking refresh call. It is only allowed here because subscribeOn has
                        // already moved this map off the main thread.
                        if (refresh) {
                            boolean result = UserManager.getInstance().refreshAccessToken();
                            if (result) {
                                User user = UserManager.getInstance().getCurrentUser();
                                // If there is no current user, this map returns null. RxJava 2
                                // rejects a null from map with an error, so the chain ends in the
                                // error consumer and the page gets an empty string.
                                return user != null ? user.accessToken : null;
                            } else {
                                // A failed refresh gives an empty string, the same value the error
                                // path sends, so the page sees both failures alike.
                                return "";
                            }
                        } else {
                            User user = UserManager.getInstance().getCurrentUser();
                            return user != null ? user.accessToken : null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String accessToken) throws Exception {
                        callback.onResult(accessToken);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An empty string, not null, keeps the reply a string on every failure
                        // path.
                        callback.onResult("");
                        Logger.e("getAccessToken exception : " + throwable);
                    }
                })
        );
    }

    @HandlerMethod
    public void login(@Parameter("type") final String type,
                      @CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        // Unlike the other methods, this chain sets no schedulers. The callback runs on whatever
        // thread loginForUserId emits on, and getWebView must already return an attached view for
        // its context.
        disposables.add(UserManager.getInstance().loginForUserId(getWebView().getContext())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long userId) throws Exception {
                        // loginForUserId reports failure as -1. Any other id counts as a
                        // successful login, for example 42 gives true.
                        callback.onResult(userId != -1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("login error", throwable);
                        callback.onResult(false);
                    }
                }));
    }

    @HandlerMethod
    public void isGuestAccount(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.add(Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean ignore) throws Exception {
                        User user = UserManager.getInstance().getCurrentUser();
                        // If there is no current user, reading user.id throws inside map. The
                        // error consumer then reports false.
                        return GuestManager.getInstance().isGuestLoaded(user.id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isGuest) throws Exception {
                        callback.onResult(isGuest);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("isGuestAccount exception : " + throwable);
                        callback.onResult(false);
                    }
                })
        );
    }

    @HandlerMethod
    public void hasBindAccount(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.add(Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean ignore) throws Exception {
                        User user = UserManager.getInstance().getCurrentUser();
                        // The current user is passed as it is, even when null, and the boolean
                        // GuestManager returns goes straight back to the page.
                        return GuestManager.getInstance().hasBindAccount(user);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean hasBind) throws Exception {
                        callback.onResult(hasBind);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("hasBindAccount exception : " + throwable);
                        callback.onResult(false);
                    }
                })
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After dispose, pending replies never arrive. A CompositeDisposable that has been
        // disposed also disposes anything added to it later at once, so handler methods called
        // after this do nothing visible.
        disposables.dispose();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.AccountUrlHandler";
    }
}
