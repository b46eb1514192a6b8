/*
 * Singleton behind the customer-feedback feature. It calls the remote FeedbackService for feedback
 * lists, details, new feedback, and text, image and zipped-log messages, stores sent and received
 * chat messages in the local FeedbackMessageDao, and keeps an in-memory map of which feedbacks are
 * fully read. init must run before any other instance method, because the DAO, the single-thread
 * scheduler and both services are only assigned there. Database work and read-map updates mostly
 * run on that scheduler, while uploads and detail requests start on the io scheduler and hop back
 * to it with observeOn. Push handlers and syncMessages finish on the main thread, where listener
 * sets are notified and a system notification is shown when the app is in the background.
 */
package com.lanrera.zxbook.user.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import com.lanrera.android.logger.FileLogHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.IOUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.push.notification.NotificationBuilder;
import com.lanrera.zxbook.base.push.notification.NotificationCenter;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.common.router.RouterActivity;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ActivityManager2;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ThreadUtils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackManager {
    private static final String TAG = "FeedbackManager";
    private static final FeedbackManager instance = new FeedbackManager();
    /**
     * Built in init from a single-thread executor, so work subscribed on it runs one task at a
     * time in submission order; most DAO writes and readStates changes in this class go through
     * it.
     */
    private Scheduler scheduler;
    private FeedbackMessageDao messageDao;
    /**
     * 记录每个反馈是否已读
     */
    private LongSparseArray<Boolean> readStates = new LongSparseArray<>();
    /**
     * The listener sets are plain HashSets, so registering the same listener twice keeps one entry
     * and notification order is unspecified.
     */
    private Set<MessageCallback> newMessageListeners = new HashSet<>();
    private Set<OnReadyListener> feedListRefreshListeners = new HashSet<OnReadyListener>();
    private Set<OnStatusChangedListener> stateUpdateListeners = new HashSet<OnStatusChangedListener>();
    private Set<OnMessageDeletedListener> readStateListeners = new HashSet<OnMessageDeletedListener>();
    private Set<WithdrawCallback> withdrawListeners = new HashSet<WithdrawCallback>();
    private FeedbackService feedbackService;
    /**
     * A second service instance, created with the extra flag true; only uploadImage uses it.
     */
    private FeedbackService uploadService;
    private Context context;
    /**
     * Each handler contributes one zipped archive to packLogs; init adds one writing under the
     * external "crash" directory, and addLogHandler can add more.
     */
    private Set<FileLogHandler> logHandlers = new HashSet<>();
    /**
     * Bound to the main looper; the notify methods post listener callbacks through it so listeners
     * run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        return instance;
    }

    /**
     * Assigns every dependency that the other methods use, so calling anything else first fails on
     * null fields.
     */
    public void init(Context context) {
        this.context = context;
        messageDao = AppDatabase.getInstance().getFeedbackDao();
        scheduler = Schedulers.from(Executors.newSingleThreadExecutor(ThreadUtils.newThreadFactory("FeedbackManager", false)));
        feedbackService = ApiServiceFactory.getInstance().create(FeedbackService.class);
        uploadService = ApiServiceFactory.getInstance().create(FeedbackService.class, true);

        FileLogHandler fileLogHandler = new FileLogHandler(context);
        fileLogHandler.setLogDir(new File(context.getExternalFilesDir(null), "crash"));
        logHandlers.add(fileLogHandler);
    }

    /**
     * Runs synchronously on the caller's thread, not on the scheduler.
     */
    public int getMessageCount() {
        return messageDao.getMessageCount();
    }

    /**
     * Fetches one page of size items starting at offset on the scheduler, then fills each bean's
     * read and closed flags from local data before it is emitted.
     */
    public Observable<List<FeedbackListBean>> getFeedbackList(final int size, final int offset) {
        return Observable.fromCallable(() -> requestFeedbackList(size, offset))
                .doOnNext(feedbackListBeans -> refreshReadStatus(feedbackListBeans))
                .subscribeOn(scheduler);
    }

    private List<FeedbackListBean> requestFeedbackList(int size, int offset) throws Exception {
        HttpResultBean<List<FeedbackListBean>> feedbackListBeanBeanHttpResultBean = feedbackService.feedbackList(size, offset);
        // A non-success result becomes an exception carrying the server message, so subscribers
        // get onError rather than an empty list.
        if (!feedbackListBeanBeanHttpResultBean.isSuccess()) {
            throw new Exception(feedbackListBeanBeanHttpResultBean.getMessage());
        }
        return feedbackListBeanBeanHttpResultBean.getValue();
    }

    private void refreshReadStatus(List<FeedbackListBean> feedbackListBeans) throws Exception {
        // readStates is rebuilt from scratch, so after loading the page at offset 20 it holds only
        // that page's feedbacks, and isAllRead answers for that page alone.
        readStates.clear();
        for (FeedbackListBean feedbackListBean : feedbackListBeans) {
            // True only when every locally stored message for the feedback is read; a feedback
            // with no stored messages counts as read.
            feedbackListBean.read = isAllMessagesRead(feedbackListBean.userFeedbackId);
            readStates.append(feedbackListBean.userFeedbackId, feedbackListBean.read);
            feedbackListBean.closed = isClosedStatus(feedbackListBean.status);
        }
    }

    /**
     * Sends the file as multipart field "file", typed image/png, on the io scheduler; nothing is
     * stored locally.
     */
    public Observable<HttpResultBean<String>> uploadImage(File imageFile) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), imageFile);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
        return uploadService.uploadImage(part).subscribeOn(Schedulers.io());
    }


    /**
     * Fire and forget on the scheduler: loads the feedback's stored messages, writes back only the
     * unread ones one by one, then records the feedback as read. Errors reach LoggingObserver.
     */
    public void markAsRead(final long feedbackId) {
        Observable.fromCallable(new Callable<List<FeedbackMessage>>() {

            @Override
            public List<FeedbackMessage> call() throws Exception {
                return loadMessagesFromDao();
            }

            public List<FeedbackMessage> loadMessagesFromDao() throws Exception {
                return messageDao.getMessagesByFeedbackId(feedbackId);
            }
        }).doOnNext(new Consumer<List<FeedbackMessage>>() {

            @Override
            public void accept(List<FeedbackMessage> list) throws Exception {
                markMessagesRead(list);
            }

            public void markMessagesRead(List<FeedbackMessage> allMessages) {
                for (FeedbackMessage message : allMessages) {
                    if (!message.read) {
                        message.read = true;
                        messageDao.updateMessage(message);
                    }
                }
                // Set even when the list is empty, so a feedback with no stored messages still
                // reports true from isRead.
                readStates.put(feedbackId, true);
            }
        }).subscribeOn(scheduler).subscribe(new LoggingObserver());
    }

    /**
     * Returns true when no tracked entry is false, including when readStates is empty.
     */
    public boolean isAllRead() {
        for (int i = 0; i < readStates.size(); i++) {
            if (!readStates.get(readStates.keyAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Feedbacks that were never loaded or pushed report unread.
     */
    public boolean isRead(long feedbackId) {
        return readStates.get(feedbackId) == null ? false : readStates.get(feedbackId);
    }

    public Observable<HttpResultBean<String>> commitFeedback(String title, String content, List<String> imgList) {
        // The HttpResultBean is emitted as is, so the caller must check isSuccess itself.
        return feedbackService.commit(title, content, imgList).subscribeOn(scheduler);
    }

    /**
     * The detail request runs on io, and saving runs on the scheduler after observeOn. Any error,
     * from the network or from saving, is replaced by the locally stored messages, so subscribers
     * see onError only if that fallback throws too.
     */
    public Observable<List<FeedbackMessage>> getMessages(long feedbackId) {
        return Observable.fromCallable(() -> requestMessages(feedbackId))
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .map(msgs -> saveMessages(feedbackId, msgs))
                .onErrorReturn(e -> fallbackMessages(feedbackId, e));
    }

    private List<FeedbackDetail.Msg> requestMessages(long feedbackId) throws Exception {
        HttpResultBean<FeedbackDetail> feedbackDetailBeanHttpResultBean = feedbackService.feedbackDetail(feedbackId, 0L);
        if (!feedbackDetailBeanHttpResultBean.isSuccess()) {
            throw new Exception(feedbackDetailBeanHttpResultBean.getMessage());
        }

        FeedbackDetail feedbackDetail = feedbackDetailBeanHttpResultBean.getValue();
        List<FeedbackDetail.Msg> msgs;
        // A null msg list is replaced by a new list so that the original post can still be
        // appended.
        if (feedbackDetail.msg != null) {
            msgs = feedbackDetail.msg;
        } else {
            msgs = new ArrayList<>();
        }
        // The original feedback post is converted with Msg.from and added after the replies.
        if (feedbackDetail.feedBack != null) {
            FeedbackDetail.Msg msg = FeedbackDetail.Msg.from(feedbackDetail.feedBack);
            msgs.add(msg);
        }
        return msgs;
    }

    /**
     * Stores every fetched message as read, then re-queries and returns the full stored list for
     * the feedback, so the result comes from the database rather than from the network list.
     */
    private List<FeedbackMessage> saveMessages(long feedbackId, List<FeedbackDetail.Msg> msgs) throws Exception {
        List<FeedbackMessage> messages = new ArrayList<>();
        long userId = UserManager.getInstance().getUserId();
        for (FeedbackDetail.Msg msg : msgs) {
            // The id built here is "feedbackId-msgId", so refetching the same server message
            // yields the same id each time.
            FeedbackMessage zxMessage = FeedbackMessage.fromServerMessage(userId, msg, true);
            messages.add(zxMessage);
        }
        messageDao.insertMessages(messages);
        return messageDao.queryMessagesByFeedbackId(feedbackId);
    }

    /**
     * Error path of getMessages: logs the throwable, marks every stored message of the feedback as
     * read, saves them, and returns a fresh query of the same feedback.
     */
    private List<FeedbackMessage> fallbackMessages(final long feedbackId, Throwable e) throws Exception {
        Logger.d(TAG, "getMessageListFromServer: thread = " + Thread.currentThread(), e);
        final List<FeedbackMessage> messages = messageDao.queryMessagesByFeedbackId(feedbackId);
        for (FeedbackMessage msg : messages) {
            msg.read = true;
        }
        messageDao.updateMessages(messages);
        return messageDao.queryMessagesByFeedbackId(feedbackId);
    }

    public Observable<FeedbackMessage> sendText(long feedbackId, String content) {
        // Runs on the scheduler; the server's echoed message is stored as read and emitted.
        return Observable.fromCallable(() -> requestSendText(content, feedbackId))
                .subscribeOn(scheduler);
    }

    private FeedbackMessage requestSendText(String content, long feedbackId) throws Exception {
        // The text goes as the multipart form field "content".
        MultipartBody.Part message = MultipartBody.Part.createFormData("content", content);
        HttpResultBean<FeedbackDetail.Msg> result = feedbackService.sendTextMessage(feedbackId, message, 0);
        if (!result.isSuccess()) {
            throw new Exception(result.getMessage());
        } else {
            FeedbackDetail.Msg msg = result.getValue();
            FeedbackMessage feedbackMessage = FeedbackMessage.fromServerMessage(UserManager.getInstance().getUserId(), msg, true);
            messageDao.insertMessage(feedbackMessage);
            return feedbackMessage;
        }
    }

    /**
     * Stores a pushed message as unread on the scheduler. On the main thread it then notifies
     * new-message listeners, which also triggers the feed-list refresh, and shows a system
     * notification only while the app is in the background.
     */
    public void onPushMessageReceived(FeedbackDetail.Msg msg) {
        Observable.fromCallable(() -> saveReceivedMessage(msg))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver() {
                    @Override
                    public void onNext(Object object) {
                        handlePushedMessage((FeedbackMessage) object);
                    }

                    public void handlePushedMessage(FeedbackMessage message) {
                        Logger.d(TAG, "onReceivePush: message = " + message);
                        notifyNewMessage(message);
                        if (ActivityManager2.getInstance().isInBackground()) {
                            showNotification(message);
                        }
                    }
                });
    }

    /**
     * Saved with read false; readStates then records false for that feedback, so isRead stays
     * false until markAsRead runs.
     */
    private FeedbackMessage saveReceivedMessage(FeedbackDetail.Msg msg) throws Exception {
        FeedbackMessage message = FeedbackMessage.fromServerMessage(UserManager.getInstance().getUserId(), msg, false);
        messageDao.insertMessage(message);
        // LongSparseArray.append acts like put when the key is not larger than the existing keys,
        // so an existing entry for this feedback is overwritten.
        readStates.append(message.feedbackId, message.read);
        return message;
    }

    /**
     * Tapping the notification opens RouterActivity with the route /feedback_chat and the
     * feedbackId as a query parameter.
     */
    private void showNotification(FeedbackMessage message) {
        NotificationBuilder builder = new NotificationBuilder();
        Intent intent = new Intent(AppUtils.getContext(), RouterActivity.class);
        Uri uri = Router.buildUri("/feedback_chat")
                .appendQueryParameter("feedbackId", String.valueOf(message.feedbackId))
                .build();
        intent.setData(uri);
        // The feedbackId doubles as the notification id, so all messages of one feedback share it.
        builder.setIntent(intent)
                .setChannelId("customerFeedback")
                .setChannelName("客服反馈回复")
                .setNotificationId(message.feedbackId)
                .setTitle("你有新消息")
                .setContent("客服回复了你的反馈，快去查看>>");

        NotificationCenter.getInstance().show(builder);
    }

    /**
     * Handles a pushed feedback-list update; a null bean is logged and ignored.
     */
    public void onPushListReceived(FeedbackListBean feedbackListBean) {
        if (feedbackListBean == null) {
            Logger.d(TAG, "FeedbackManager --- onReceivePush(): feedbackListBean == null");
            return;
        }
        // The flag handed to state listeners is whether the status is 1 or 4, the same test
        // refreshReadStatus uses for closed.
        boolean hasUnRead = isClosedStatus(feedbackListBean.status);
        long feedId = feedbackListBean.id;
        notifyStateUpdate(feedId, hasUnRead);
    }

    /**
     * Handles a withdrawn-message push: the read state is recomputed on the scheduler, then
     * listeners are notified on the main thread. A null bean is logged and ignored.
     */
    public void onPushWithdrawReceived(final FeedbackWithdrawBean withdrawBean) {
        if (withdrawBean == null) {
            Logger.d(TAG, "FeedbackManager --- onReceivePush(): withdrawBean == null");
            return;
        }
        Observable.fromCallable(() -> processWithdraw(withdrawBean))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver() {
                    @Override
                    public void onNext(Object object) {
                        onWithdrawResult((Boolean) object);
                    }

                    // The Boolean result is not inspected. Withdraw listeners are posted
                    // immediately, and read-state listeners follow 100 ms later.
                    public void onWithdrawResult(Boolean result) {
                        // 通知回调
                        notifyWithdraw(withdrawBean);
                        // 通知已读状态变化
                        notifyReadStateChanged(withdrawBean.feedbackId);
                    }
                });
    }

    /**
     * The count from countMessages is only logged. The feedback's readStates entry is recomputed
     * from the stored messages, and oldReadStatus defaults to true when absent and is only logged.
     * Always returns true.
     */
    private Boolean processWithdraw(FeedbackWithdrawBean withdrawBean) throws Exception {
        Logger.d(TAG, "onReceivePush: message = " + withdrawBean);
        int delMsgCount = messageDao.countMessages(withdrawBean.buildId(), 1);
        Logger.d(TAG, "update feedback message count=" + delMsgCount);

        boolean oldReadStatus = readStates.get(withdrawBean.feedbackId, true);
        boolean allMessagesRead = isAllMessagesRead(withdrawBean.feedbackId);
        Logger.d(TAG, "change feedback read status change:" + oldReadStatus + "->" + allMessagesRead);
        readStates.append(withdrawBean.feedbackId, allMessagesRead);
        return true;
    }

    /**
     * Packs and uploads the logs on io, then stores the server's message as read on the scheduler
     * and emits it.
     */
    public Observable<FeedbackMessage> sendLogFeedback(long feedbackId) {
        return Observable.fromCallable(() -> uploadLogFile(feedbackId))
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .map(msg -> saveLogMessage(msg));
    }

    private FeedbackDetail.Msg uploadLogFile(long feedbackId) throws Exception {
        File logFile = packLogs();
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/zip"), logFile);
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", logFile.getName(), requestFile);
        // Passes 2 here and 1 for images, the same numbers fromServerMessage maps to the local log
        // (3) and image (4) types.
        HttpResultBean<FeedbackDetail.Msg> result = feedbackService.sendFileMessage(feedbackId, file, "", 2);
        if (!result.isSuccess()) {
            throw new Exception(result.getMessage());
        }
        return result.getValue();
    }

    private FeedbackMessage saveLogMessage(FeedbackDetail.Msg msg) throws Exception {
        FeedbackMessage feedbackMessage = FeedbackMessage.fromServerMessage(UserManager.getInstance().getUserId(), msg, true);
        messageDao.insertMessage(feedbackMessage);
        return feedbackMessage;
    }

    /**
     * Builds one archive from every handler's own zip and returns it; each handler zip is deleted
     * after it has been copied in.
     */
    private File packLogs() throws ExecutionException, InterruptedException, IOException {
        List<File> files = new ArrayList<>();
        for (FileLogHandler logHandler : logHandlers) {
            // Every handler zip is produced before the external directory is checked, so they
            // exist even if the method later throws.
            File zip = logHandler.zip();
            Logger.d(TAG, "FeedbackManager --- getLogFile(), file = " + zip.getAbsolutePath());
            files.add(zip);
        }
        File externalFilesDir = context.getExternalFilesDir(null);
        // getExternalFilesDir can return null, for example when external storage is unavailable;
        // the method then fails with FileNotFoundException.
        if (externalFilesDir == null) {
            throw new FileNotFoundException("externalFilesDir == null");
        }

        // Fixed name, so each call replaces the archive from the previous call.
        File file = new File(externalFilesDir, "feedback.zip");
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        ZipOutputStream zos = null;
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            zos = new ZipOutputStream(outputStream);
            for (File logFile : files) {
                ZipEntry zipEntry = new ZipEntry(logFile.getName());
                // The entry size is taken from the file length before putNextEntry writes the
                // entry header.
                zipEntry.setSize(logFile.length());
                zos.putNextEntry(zipEntry);
                FileInputStream is = null;
                try {
                    is = new FileInputStream(logFile);
                    IOUtil.copy(is, zos);
                } finally {
                    IOUtil.close(is);
                }
                // Deleted only after the copy and close have finished, so a failed copy throws
                // before the delete.
                logFile.delete();
            }
        } finally {
            // Closing the ZipOutputStream writes the archive's central directory and closes the
            // underlying FileOutputStream.
            IOUtil.close(zos);
        }
        return file;
    }

    /**
     * Same pattern as sendLogFeedback: the upload starts on io, and storing the message as read
     * happens on the scheduler.
     */
    public Observable<FeedbackMessage> sendImageMessage(long feedbackId, File file) {
        return Observable.fromCallable(() -> requestSendImage(file, feedbackId))
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .map(feedbackMessage -> saveImageMessage(feedbackMessage));
    }

    private FeedbackDetail.Msg requestSendImage(File file, long feedbackId) throws Exception {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Part logFile = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        HttpResultBean<FeedbackDetail.Msg> result = feedbackService.sendFileMessage(feedbackId, logFile, "", 1);
        if (!result.isSuccess()) {
            throw new Exception(result.getMessage());
        }
        return result.getValue();
    }

    private FeedbackMessage saveImageMessage(FeedbackDetail.Msg msg) throws Exception {
        FeedbackMessage feedbackMessage = FeedbackMessage.fromServerMessage(UserManager.getInstance().getUserId(), msg, true);
        messageDao.insertMessage(feedbackMessage);
        return feedbackMessage;
    }

    /**
     * Calls new-message listeners and then feed-list listeners synchronously on the caller's
     * thread; both callers in this class run it on the main thread.
     */
    private void notifyNewMessage(FeedbackMessage message) {
        for (MessageCallback messageCallback : newMessageListeners) {
            messageCallback.onMessage(message);
        }
        notifyFeedListRefresh();
    }

    public void addOnNewMessageReceivedListener(MessageCallback messageCallback) {
        newMessageListeners.add(messageCallback);
    }

    public void removeOnNewMessageReceivedListener(MessageCallback messageCallback) {
        newMessageListeners.remove(messageCallback);
    }

    /**
     * Unlike notifyStateUpdate and notifyWithdraw, this runs on the calling thread instead of
     * posting to mainHandler.
     */
    public void notifyFeedListRefresh() {
        for (OnReadyListener onReadyListener : feedListRefreshListeners) {
            onReadyListener.onReady();
        }
    }

    public void addOnFeedbackListRefreshListener(OnReadyListener listener) {
        feedListRefreshListeners.add(listener);
    }

    public void removeOnFeedbackListRefreshListener(OnReadyListener listener) {
        feedListRefreshListeners.remove(listener);
    }

    public void addOnFeedbackStateUpdateListener(OnStatusChangedListener onFeedbackStateUpdate) {
        stateUpdateListeners.add(onFeedbackStateUpdate);
    }

    public void removeOnFeedbackStateUpdateListener(OnStatusChangedListener onFeedbackStateUpdate) {
        stateUpdateListeners.remove(onFeedbackStateUpdate);
    }

    /**
     * Posts to the main thread, so listeners run there even when the caller is on another thread.
     */
    public void notifyStateUpdate(final long feedbackId, final boolean hasUnread) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnStatusChangedListener onStatusChangedListener : stateUpdateListeners) {
                    onStatusChangedListener.onStatusChanged(feedbackId, hasUnread);
                }
            }
        });
    }

    public void addOnFeedbackReadStateChangeListener(OnMessageDeletedListener readStateChangeListener) {
        readStateListeners.add(readStateChangeListener);
    }

    public void removeOnFeedbackReadStateChangeListener(OnMessageDeletedListener readStateChangeListener) {
        readStateListeners.remove(readStateChangeListener);
    }

    /**
     * Posted with a 100 ms delay; each registered listener receives onMessageDeleted with the
     * feedback id.
     */
    public void notifyReadStateChanged(final long feedbackId) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (OnMessageDeletedListener onMessageDeletedListener : readStateListeners) {
                    onMessageDeletedListener.onMessageDeleted(feedbackId);
                }
            }
        }, 100);
    }

    public void addOnFeedbackWithdrawListener(WithdrawCallback withdrawCallbackListener) {
        withdrawListeners.add(withdrawCallbackListener);
    }

    public void removeOnFeedbackWithdrawListener(WithdrawCallback withdrawCallbackListener) {
        withdrawListeners.remove(withdrawCallbackListener);
    }

    private void notifyWithdraw(final FeedbackWithdrawBean withdrawBean) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WithdrawCallback withdrawCallback : withdrawListeners) {
                    withdrawCallback.onWithdraw(withdrawBean);
                }
            }
        });
    }

    public void addLogHandler(FileLogHandler handler) {
        logHandlers.add(handler);
    }

    /**
     * Polls for replies to every locally known feedback, stores them as unread, and then announces
     * each one as a pushed message would be.
     */
    public void syncMessages() {
        // Does nothing unless BuildFlags.isSdkBuild is set.
        if (!BuildFlags.isSdkBuild) {
            return;
        }
        // Thread hops: the local load runs on the scheduler, the request on io, the insert back on
        // the scheduler, and notifications on the main thread.
        Observable.fromCallable(() -> loadLocalMessages())
                .subscribeOn(scheduler)
                .observeOn(Schedulers.io())
                .map(messages -> fetchReplies(messages))
                .observeOn(scheduler)
                .doOnNext(messages -> storeMessages(messages))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver() {
                    @Override
                    public void onNext(Object object) {
                        List<FeedbackMessage> messages = (List<FeedbackMessage>) object;
                        showNotifications(messages);
                    }

                    public void showNotifications(List<FeedbackMessage> list) {
                        super.onNext(list);
                        for (FeedbackMessage message : list) {
                            notifyNewMessage(message);
                            if (ActivityManager2.getInstance().isInBackground()) {
                                showNotification(message);
                            }
                        }
                    }
                });
    }

    private List<FeedbackMessage> loadLocalMessages() throws Exception {
        return messageDao.getAllMessages();
    }

    /**
     * Sends the latest local time per feedback and flattens the server's replies. For example,
     * messages (feedback 5, time 100), (5, 300) and (7, 50) produce
     * [{"userFeedbackId":5,"lastTime":300},{"userFeedbackId":7,"lastTime":50}], in HashMap order.
     */
    private List<FeedbackMessage> fetchReplies(List<FeedbackMessage> messages) throws Exception {
        Map<Long, Long> feedbackIdMap = new HashMap<>();
        for (FeedbackMessage message : messages) {
            long feedbackId = message.feedbackId;
            long time = message.time;
            Long localLastTime = feedbackIdMap.get(feedbackId);
            // A message whose time is not later than the time already kept for its feedback is
            // skipped, so the map ends with each feedback's maximum time.
            if (localLastTime != null && time <= localLastTime) {
                continue;
            }
            feedbackIdMap.put(feedbackId, time);
        }
        // An empty local store makes the whole sync chain error out before any request is made.
        if (feedbackIdMap.isEmpty()) {
            throw new Exception("message list is empty");
        }
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<Long, Long> entry : feedbackIdMap.entrySet()) {
            JSONObject object = new JSONObject();
            object.put("userFeedbackId", entry.getKey());
            object.put("lastTime", entry.getValue());
            jsonArray.put(object);
        }
        String params = jsonArray.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), params);
        // The server returns one list of messages per feedback; they are flattened in order and
        // all converted as unread.
        HttpResultBean<List<List<FeedbackDetail.Msg>>> result = feedbackService.getReply(requestBody);
        if (!result.isSuccess()) {
            throw new Exception(result.getMessage());
        }
        List<List<FeedbackDetail.Msg>> allMessages = result.getValue();
        List<FeedbackMessage> replyMessages = new ArrayList<>();

        for (List<FeedbackDetail.Msg> list : allMessages) {
            for (FeedbackDetail.Msg msg : list) {
                FeedbackMessage feedbackMessage = FeedbackMessage.fromServerMessage(UserManager.getInstance().getUserId(), msg, false);
                replyMessages.add(feedbackMessage);
            }
        }
        return replyMessages;
    }

    private void storeMessages(List<FeedbackMessage> feedbackMessages) throws Exception {
        messageDao.insertMessages(feedbackMessages);
    }

    /**
     * Blocking network call on the caller's thread. The error types are joined with commas, so [1,
     * 3, 5] is sent as "1,3,5" and an empty list as "".
     */
    public Boolean submitChapterFeedback(long bookId, String bookName, List<Integer> errorTypeList, long chapterId, String chapterName) {
        StringBuilder errorTypeBuilder = new StringBuilder();
        for (int i = 0; i < errorTypeList.size(); i++) {
            errorTypeBuilder.append(errorTypeList.get(i));
            if (i != errorTypeList.size() - 1) {
                errorTypeBuilder.append(",");
            }
        }
        // The two empty-string arguments are sent as they are, and the response's value is
        // returned directly.
        return feedbackService.addChapterFeedback(bookId, bookName, errorTypeBuilder.toString(), chapterId, "", "", chapterName).getValue();
    }

    /**
     * Reads the database on the calling thread; a feedback with no stored messages returns true.
     */
    private boolean isAllMessagesRead(long id) {
        for (FeedbackMessage msg : messageDao.queryMessagesByFeedbackId(id)) {
            if (!msg.read) {
                return false;
            }
        }
        return true;
    }

    /**
     * Statuses 1 and 4 count as closed; every other value counts as open.
     */
    private boolean isClosedStatus(int status) {
        return status == 1 || status == 4;
    }
}
