package com.lanrera.zxbook.common.auth;

import android.app.Activity;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ActivityManager2;

import java.lang.ref.WeakReference;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Ties sign-in to the main screen: the screen registers itself as the activity authorizations run
 * on, and signs the stored account in when it starts.
 */
public class AuthManager {
    private static final AuthManager instance = new AuthManager();

    private WeakReference<Activity> host = new WeakReference<>(null);

    public static AuthManager getInstance() {
        return instance;
    }

    public void authRegister(Activity activity) {
        host = new WeakReference<>(activity);
    }

    /** The registered activity while it is alive, else the top activity. */
    Activity getHostActivity() {
        Activity activity = host.get();
        if (activity == null || activity.isFinishing()) {
            activity = ActivityManager2.getInstance().getTopActivity();
        }
        return activity;
    }

    /** Signs in the stored account (or a guest) off the main thread. */
    public void login(Activity activity) {
        Completable.fromAction(() -> UserManager.getInstance().autoLogin())
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Logger.d("AuthManager", "login done"),
                        e -> Logger.w("AuthManager", "login failed", e));
    }
}
