/*
 * Receives push callbacks and turns them into notifications or actions. For chapter updates,
 * filtering and notification building run together in one RxJava chain on the io scheduler. An
 * update passes the filter only if push settings allow it, the book is on the shelf, its
 * notifications are not turned off, and the new chapter is ahead of the reader by at most ten. URI
 * messages become notifications; web-log commands control the log socket; feedback and memory-dump
 * messages are sent to their managers.
 */
package com.lanrera.zxbook.common.push;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.weblogger.WebLogHandler;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.log.LogDirectory;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.base.push.PushListener;
import com.lanrera.zxbook.base.push.notification.NotificationBuilder;
import com.lanrera.zxbook.base.push.notification.NotificationCenter;
import com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.FeedbackDetail;
import com.lanrera.zxbook.user.feedback.FeedbackListBean;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean;
import com.lanrera.zxbook.user.feedback.MemoryDumpBean;
import com.lanrera.zxbook.user.setting.record.NotificationRecord;
import com.lanrera.zxbook.user.setting.record.NotificationRecordManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.EmptySubscriber;
import com.lanrera.zxbook.utils.MemoryUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PushProviderImpl implements PushListener {

    /**
     * The intent carries an ACTION_VIEW router URI for /reader with source=chapterPush and the
     * book id. The chapterId argument does not appear in the URI.
     */
    private Intent buildChapterIntent(long bookId, long chapterId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri.Builder builder = Router.buildUri("/reader")
                .appendQueryParameter("source", "chapterPush")
                .appendQueryParameter("bookId", String.valueOf(bookId));
        intent.setData(builder.build());
        return intent;
    }

    public List<PushChapterUpdateBean> filterChapterUpdates(List<PushChapterUpdateBean> updates) {
        List<PushChapterUpdateBean> result = new ArrayList<>();
        // Both preferences default to true when they were never saved, so only an explicit opt-out
        // stops chapter notifications.
        boolean acceptPush = SharedPrefsUtil.getBoolean("accept_push", true);
        boolean updateNotify = SharedPrefsUtil.getBoolean("update_notification", true);
        if (!acceptPush || !updateNotify) {
            Logger.w("PushProviderImpl", "filter: (p" + acceptPush + "|u" + updateNotify + ")");
            return result;
        }

        /*记录书架上书的id*/
        long userId = UserManager.getInstance().getUserId();
        List<BookShelfRecord> records = BookShelfManager.getInstance().getRecords(userId);
        // Only shelf records with a non-zero bookType are indexed, so updates for books of type 0
        // are always dropped as "not in bookshelf".
        LongSparseArray<BookShelfRecord> recordSA = new LongSparseArray<>(records.size());
        for (BookShelfRecord record : records) {
            if (record.bookType != 0) {
                recordSA.append(record.bookId, record);
            }
        }
        // An empty index means no update can match, so an empty result is returned without reading
        // notification records.
        if (recordSA.size() == 0) {
            Logger.w("PushProviderImpl", "no book in bookshelf!");
            return result;
        }

        List<NotificationRecord> nRecords = NotificationRecordManager.getInstance().getRecords(userId);
        LongSparseArray<NotificationRecord> nMap = new LongSparseArray<>(nRecords.size());
        // Only disabled notification records are kept. A book appears in nMap only when its
        // notifications are off, and a book with no record at all still gets notified.
        for (NotificationRecord nRecord : nRecords) {
            if (!nRecord.enabled) {
                nMap.append(nRecord.bookId, nRecord);
            }
        }

        /*判断命中*/
        for (PushChapterUpdateBean bean : updates) {
            long bookId = bean.bookId;
            BookShelfRecord bsRecord = recordSA.get(bookId);
            if (bsRecord == null) {
                Logger.w("PushProviderImpl", bookId + " not in bookshelf!");
                continue;
            }

            NotificationRecord nRecord = nMap.get(bookId);
            if (nRecord != null) {
                Logger.w("PushProviderImpl", bookId + " notification off!");
                continue;
            }

            // The latest chapter index the user has read for this book, used below to measure how
            // far ahead the update is.
            long latestIndex = ReadingRecordManager.getInstance().getLatestChapterIdx(userId, bsRecord.bookId, "");
            // Example: with latestIndex 20, an update at index 25 passes (25 > 20 and 5 <= 10).
            // Index 31 fails because the gap is 11, and index 20 fails because it is not ahead of
            // the reader.
            boolean push = latestIndex < bean.inBookIdx && //阅读进度早于更新章节
                    bean.inBookIdx - latestIndex <= 10; //更新章节小于上限
            Logger.i("PushProviderImpl", bookId + " push: " + push + " (r" + latestIndex + "|p" + bean.inBookIdx + ")");
            if (push) {
                result.add(bean);
            }
        }

        return result;
    }

    @Override
    public void onChapterUpdate(List<PushChapterUpdateBean> updates) {
        sendChapterUpdates(updates);
    }

    @Override
    public void onSchemeUri(PushMessage.UriMessage message) {
        // A URI push is shown only when the accept_push setting (default true) is on and the
        // message passes its own checkMessage validation. Its title and URI are then sent to
        // stats.
        if (SharedPrefsUtil.getBoolean("accept_push", true) && message.checkMessage()) {
            NotificationBuilder builder = NotificationBuilder.fromUriMessage(message);
            NotificationCenter.getInstance().show(builder);
            StatsUtils.trackPushThroughReceive(message.title, message.uri);
        }
    }

    @Override
    public void onWebLog(PushMessage.UriMessage uriMessage) {
        // A null message or empty content is ignored before the switch, which would otherwise
        // throw on a null string.
        if (uriMessage == null || TextUtils.isEmpty(uriMessage.content)) {
            return;
        }
        Log.d("PushProviderImpl", "webLog: received message = " + uriMessage.content);
        //调试服务器的日志推送信息
        switch (uriMessage.content) {
            case "open_socket":
                WebLogHandler.getInstance().openLogSocket();
                break;
            case "open_socket_and_upload_log":
                WebLogHandler.getInstance().openLogSocketAndUploadLogFile(LogDirectory.getLogDir());
                break;
            case "close_socket":
                WebLogHandler.getInstance().closeLogSocket();
                break;
            case "upload_log":
                WebLogHandler.getInstance().uploadLog(LogDirectory.getLogDir());
                break;
            default:
                break;
        }

    }

    @Override
    public void onFeedbackMessage(FeedbackDetail.Msg message) {
        FeedbackManager.getInstance().onPushMessageReceived(message);
    }

    @Override
    public void onFeedbackStateUpdate(FeedbackListBean bean) {
        FeedbackManager.getInstance().onPushListReceived(bean);
    }

    @Override
    public void onFeedbackWithdraw(FeedbackWithdrawBean bean) {
        FeedbackManager.getInstance().onPushWithdrawReceived(bean);
    }

    @Override
    public void onDumpMemory(MemoryDumpBean bean) {
        // Only the dump's openTime is recorded here, as the last dump time.
        MemoryUtil.setLastDumpTime(bean.openTime);
    }

    /**
     * Both map and doOnSuccess come before observeOn, so filtering, reading preferences and
     * showing notifications all run on the io scheduler. Only the EmptySubscriber's callbacks move
     * to the main thread.
     */
    public void sendChapterUpdates(final List<PushChapterUpdateBean> updates) {
        Single.just(true)
                .map(new Function<Boolean, List<PushChapterUpdateBean>>() {
                    @Override
                    public List<PushChapterUpdateBean> apply(Boolean aBoolean) throws Exception {
                        return filterChapterUpdates(updates);
                    }
                })
                .doOnSuccess(new Consumer<List<PushChapterUpdateBean>>() {
                    @Override
                    public void accept(List<PushChapterUpdateBean> list) throws Exception {
                        // A null list skips the loop; an empty list simply posts nothing.
                        if (list == null) {
                            return;
                        }

                        for (PushChapterUpdateBean bean : list) {
                            Intent intent = buildChapterIntent(bean.bookId, bean.chapterId);
                            String channelId = ResourceUtil.getString2(R.string.zx_channel_chapter_update_id);
                            String channelName = ResourceUtil.getString2(R.string.zx_channel_chapter_update_name);
                            // Every update becomes its own notification on the chapter-update
                            // channel, and the book id is passed in as well.
                            NotificationBuilder builder = new NotificationBuilder(intent, bean.title, bean.content,
                                    channelId, channelName, bean.bookId);
                            NotificationCenter.getInstance().show(builder);
                            // The stats event records the bean title together with the router URI
                            // string from the intent.
                            StatsUtils.trackPushThroughReceive(bean.title, intent.getData().toString());
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySubscriber<List<PushChapterUpdateBean>>());
    }
}
