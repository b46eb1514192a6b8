/*
 * Runs a login flow before opening a deep link. start() stores the target URI as the intent data,
 * and onCreate subscribes to UserManager's login result on the main thread. On a valid user id the
 * stored URI goes through Router.handleUri; on failure or error the activity finishes without
 * routing. onDestroy disposes the subscription.
 */
package com.lanrera.zxbook.common.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrera.zxbook.user.account.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class RouterLoginActivity extends Activity {
    private Disposable loginDisposable;

    /**
     * The URI is carried as intent data so openRoute can read it back after login.
     */
    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, RouterLoginActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is created in onCreate and disposed in onDestroy, so results are not
        // delivered after the activity is destroyed.
        loginDisposable = UserManager.getInstance().loginForUserId(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long userId) throws Exception {
                        onLoginResult(userId);
                    }

                    public void onLoginResult(Long userId) throws Exception {
                        // A user id of -1 marks a failed login; any other value, such as 10086,
                        // routes the stored URI.
                        if (userId != -1) {
                            openRoute();
                        } else {
                            // 登录失败，不展示页面
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onLoginError(throwable);
                    }

                    // Errors are treated like a failed login: the activity finishes and the URI is
                    // never routed.
                    public void onLoginError(Throwable throwable) throws Exception {
                        // 登录失败，不展示页面
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on onCreate having assigned loginDisposable, because no null check is done here.
        loginDisposable.dispose();
    }

    /**
     * Calls handleUri directly with the stored data, skipping handleIntent's "_URI_" extra
     * fallback, then finishes whatever the result.
     */
    private void openRoute() {
        Intent intent = getIntent();
        Router.handleUri(this, intent.getData());
        finish();
    }
}
