/*
 * Eager singleton tying an activity to the authorities. authRegister stores the activity,
 * AuthHelper.authorize reads it back through getActivity, and login registers it before starting
 * UserManager.autoLogin.
 */
package com.lanrera.zxbook.common.auth;

import android.app.Activity;

import com.lanrera.zxbook.user.account.UserManager;

import java.lang.ref.WeakReference;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the activity that authorities start their screens from (the main screen registers
 * itself) and starts the automatic login.
 */
public class AuthManager {
    private static final AuthManager instance = new AuthManager();

    /**
     * Weak, so a registered activity can still be collected. It starts empty, so getActivity
     * returns null until something registers.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static AuthManager getInstance() {
        return instance;
    }

    private AuthManager() {
    }

    public void authRegister(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Auto-login blocks on the network, so it runs on io; it handles its own errors.
     */
    public void login(Activity activity) {
        authRegister(activity);
        // Fire and forget: login returns at once, the true result is dropped, and errors only
        // print a stack trace.
        Observable.fromCallable(() -> {
            UserManager.getInstance().autoLogin();
            return true;
        }).subscribeOn(Schedulers.io()).subscribe(ok -> { }, Throwable::printStackTrace);
    }
}
