/*
 * Lets the web page add books to the current user's shelf. addBooks parses a JSON array on an io
 * thread, turns each entry into a BookShelfRecord and saves the whole batch under the current user
 * id. It then reports true or false on the main thread. Work still pending is dropped when the
 * handler is destroyed.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.hybrid.BookShelfRecordH5;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BookShelfHandler extends BaseUrlHandler {
    /**
     * Keeps addBooks subscriptions so onDestroy can cancel a save that has not finished.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @HandlerMethod
    public void addBooks(@Parameter("books") final String json, @CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        Logger.d("BookShelfHandler", "addBooks() called with: json = [" + json + "], callback = [" + callback + "]");
        // fromCallable makes any exception from parsing, converting or saving reach the error
        // consumer, which reports false instead of crashing.
        disposables.add(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The TypeToken keeps the generic element type, so Gson-based parsing gives
                // BookShelfRecordH5 objects rather than untyped maps.
                List<BookShelfRecordH5> book = JsonUtil.fromJson(json, new TypeToken<List<BookShelfRecordH5>>() {
                }.getType());
                List<BookShelfRecord> records = new ArrayList<>();
                for (BookShelfRecordH5 b : book) {
                    // Only the id, name, image URL and last chapter index come from the page. The
                    // third argument is always an empty string and the fifth is always 1.
                    records.add(new BookShelfRecord(b.bookId, b.bookName, "", b.imageUrl,
                            1, b.lastChapterIndex));
                }
                // The user id is read when the save runs, not when the page made the call, so the
                // books go to whoever is logged in at that moment.
                long userId = UserManager.getInstance().getUserId();
                // All records are saved in one addRecords call. An empty array still reaches this
                // line with an empty list.
                BookShelfManager.getInstance().addRecords(records, userId);
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The emitted value is ignored. Reaching this consumer means the save
                        // returned normally, so the reply is always true.
                        callback.onResult(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("BookShelfHandler", "addBook error: ", throwable);
                        callback.onResult(false);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops the callback from firing into a destroyed web view. An interrupted
        // save reports nothing at all.
        disposables.dispose();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.BookShelfHandler";
    }
}
