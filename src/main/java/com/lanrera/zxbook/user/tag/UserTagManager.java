/*
 * Reports each behavior string to the server until the server accepts it. recordUserBehavior2
 * checks a private preferences file keyed by that string, calls UserTagService synchronously on an
 * RxJava io thread, and stores true under the key once the server confirms. After that, later
 * calls return without making a request.
 */
package com.lanrera.zxbook.user.tag;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.utils.LoggingObserver;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UserTagManager {
    private static final UserTagManager instance = new UserTagManager();

    public static UserTagManager getInstance() {
        return instance;
    }

    private SharedPreferences preferences;
    private UserTagService userTagService;

    private UserTagManager() {
        // Both dependencies are built on first use of getInstance, so AppUtils must already hold a
        // context by then.
        preferences = AppUtils.getContext().getSharedPreferences("user_behavior", Context.MODE_PRIVATE);
        userTagService = ApiServiceFactory.getInstance().create(UserTagService.class);
    }

    public void recordUserBehavior2(String behavior) {
        Logger.d("UserTagManager", "recordUserBehavior() called with: behavior = [" + behavior + "]");
        Observable.just(behavior)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String behavior) throws Exception {
                        recordIfNew(behavior);
                    }

                    public void recordIfNew(String behavior) throws Exception {
                        // A stored true means the server already accepted this behavior; a missing
                        // key defaults to false, so a request is made.
                        if (preferences.getBoolean(behavior, false)) {
                            return;
                        }
                        HttpResultBean<RecordResult> resultBean = userTagService.recordUserBehavior(behavior);
                        // A null response or a false result leaves the key unset, so the next call
                        // tries again; an exception from the request goes to the observer's error
                        // path.
                        if (resultBean == null) {
                            return;
                        }
                        if (resultBean.getValue().result) {
                            preferences.edit().putBoolean(behavior, true).apply();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingObserver<>());
    }
}
