/*
 * Eagerly created singleton that loads daily sign-in status and shares it. Creating it registers
 * it with UserManager, so a change of user triggers a refresh, or a null notification when there
 * is no user. refresh fetches on an io thread, then on the main thread saves the sign-in url, the
 * refresh time and the info as JSON, and notifies SigninInfoListeners. A separate set of
 * VisibilityListeners is broadcast through notifyVisibility. Both sets are HashSets: adding a
 * listener twice has no effect and call order is unspecified.
 */
package com.lanrera.zxbook.user.signin;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.EmptySubscriber;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SigninManager implements UserChangeListener {
    private String TAG = SigninManager.class.getSimpleName();
    private Set<SigninInfoListener> listeners = new HashSet<>();
    private String KEY_REFRESH_TIME = "signin_refresh_last_time";
    private String KEY_SIGN_IN_URL = "signin_url";
    private String KEY_SIGN_IN_INFO = "sign_in_info";

    private SigninManager() {
        UserManager.getInstance().addUserChangeListener(this);
    }

    /**
     * Built when the class loads, so the UserManager registration happens on first use of
     * SigninManager.
     */
    private static final SigninManager INSTANCE = new SigninManager();

    public static SigninManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        Logger.d(TAG, "refresh");
        // The network call runs on an io thread; everything in doOnSuccess runs on the main
        // thread.
        Single.just(true)
                .map(new Function<Boolean, SigninInfo>() {
                    @Override
                    public SigninInfo apply(Boolean aBoolean) throws Exception {
                        SigninInfo signinInfo = fetchSigninInfo();
                        return signinInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<SigninInfo>() {
                    @Override
                    public void accept(SigninInfo info) throws Exception {
                        // A failed request yields null: nothing is saved and listeners keep
                        // whatever they last received.
                        if (info == null) {
                            return;
                        }
                        if (info.linkInfo != null) {
                            saveSignInUrl(info.linkInfo.url, info.linkInfo.enableRefresh);
                        }
                        // The url and refresh time are saved before the info, and listeners are
                        // told only after all three are stored.
                        saveRefreshTime();
                        saveSignInInfo(info);
                        notifyListeners(info);
                    }
                })
                .subscribe(new EmptySubscriber<>());
    }


    public void saveSignInInfo(SigninInfo signinInfo) {
        if (signinInfo == null) {
            return;
        }
        String signin = JsonUtil.toJson(signinInfo);
        Logger.d(TAG, "saveSignInInfo : " + signin);
        SharedPrefsUtil.putString2(KEY_SIGN_IN_INFO, signin);
    }

    /**
     * Returns null when nothing has been stored yet.
     */
    public SigninInfo getSignInInfo() {
        String signString = SharedPrefsUtil.getString(KEY_SIGN_IN_INFO);
        Logger.d(TAG, "getSignInInfo : " + signString);
        SigninInfo signinInfo = null;
        if (!TextUtils.isEmpty(signString)) {
            signinInfo = JsonUtil.fromJson(signString, SigninInfo.class);
            Logger.d(TAG, "getSignInInfo toString : " + signinInfo.toString());
        }
        return signinInfo;
    }

    private SigninInfo fetchSigninInfo() {
        HttpResultBean<SigninInfo> resp = ApiServiceFactory.getInstance().create(SigninApiService.class).getSigninStatus();
        // Returns null on any unsuccessful response, which refresh treats as nothing to save.
        if (resp.isSuccess()) {
            SigninInfo signinInfo = resp.getValue();
            return signinInfo;
        }
        return null;
    }

    private void notifyListeners(SigninInfo info) {
        // Listeners must not add or remove listeners inside the callback, or the HashSet iterator
        // throws ConcurrentModificationException.
        Iterator<SigninInfoListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onSigninInfoChanged(info);
        }
    }

    public void addListener(SigninInfoListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SigninInfoListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onUserChanged(User user) {
        if (user == null) {
            notifyListeners(null);
        } else {
            refresh();
        }
    }

    public void saveRefreshTime() {
        // Stores ElapsedTimeUtil's value under KEY_REFRESH_TIME, which shouldRefresh reads back.
        SharedPrefsUtil.putLong2(KEY_REFRESH_TIME, ElapsedTimeUtil.getElapsedTime());
    }

    public void saveSignInUrl(String url, boolean isRefresh) {
        SharedPrefsUtil.putString2(KEY_SIGN_IN_URL, url);
    }

    public String getSignInUrl() {
        return SharedPrefsUtil.getString(KEY_SIGN_IN_URL);
    }

    public boolean shouldRefresh() {
        // A stored value of -1 gives false; otherwise the result is true only when
        // TimeUtil.getToday() is greater than the stored value.
        long refreshTime = SharedPrefsUtil.getLong(KEY_REFRESH_TIME);
        long currentTime = TimeUtil.getToday();
        if (refreshTime == -1) {
            return false;
        }
        return currentTime > refreshTime;
    }

    private Set<VisibilityListener> visibilityListeners = new HashSet<>();
    public interface VisibilityListener {
        void visible(boolean visible);
    }

    public void addVisibilityListener(VisibilityListener visibilityListener) {
        visibilityListeners.add(visibilityListener);
    }

    public void removeVisibilityListener(VisibilityListener visibilityListener) {
        visibilityListeners.remove(visibilityListener);
    }

    public void notifyVisibility(boolean visible) {
        // Same iteration rule as notifyListeners: listeners must not add or remove themselves
        // during the callback.
        Iterator<VisibilityListener> iterator = visibilityListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().visible(visible);
        }
    }
}
