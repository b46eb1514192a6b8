/*
 * Keeps a foreground notification for book read-aloud and turns taps on its buttons into playback
 * commands. Every start request, whether from start or from a notification button's PendingIntent,
 * is handed by onStartCommand to a handler on a private HandlerThread, so dispatchCommand runs one
 * intent at a time off the main thread. A SHOW_NOTIFICATION intent rebuilds the custom
 * notification and puts the service in the foreground. The other command types call into the
 * ReadingConfig singleton, all but the play/pause toggle through ThreadUtils.execute. stop ends
 * the service, and onDestroy removes the notification and quits the thread's looper.
 */
package com.lanrera.zxbook.reader.tts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.push.notification.NotificationCenter;
import com.lanrera.zxbook.common.router.RouterActivity;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.ThreadUtils;

public class SpeechService extends Service {

    /**
     * The same id is used for startForeground, notify and the cancel in onDestroy, so each
     * SHOW_NOTIFICATION replaces the one notification.
     */
    private final int notificationId = 100;
    private volatile ServiceHandler handler;
    private volatile Looper looper;
    private final String tag = "SpeechService";
    private final String channelId = "tts_play";

    /**
     * Command codes carried in EXTRA_SPEECH_TYPE; buildActionIntent also uses them as
     * PendingIntent request codes. INVALID is the default when the extra is absent, and it matches
     * no case.
     */
    private static final int INVALID = -1;
    private static final int SHOW_NOTIFICATION = 4;
    private static final int CLOSE_NOTIFICATION = 3;
    private static final int STOP_PLAY = 2;
    private static final int PLAY_PRE = 5;
    private static final int PLAY_NEXT = 6;

    private static final String EXTRA_SPEECH_IS_PAUSE = "speech_is_pause";
    private static final String EXTRA_SPEECH_BOOK_NAME = "speech_book_name";
    private static final String EXTRA_SPEECH_CHAPTER_NAME = "speech_chapter_name";
    private static final String EXTRA_SPEECH_IMAGE = "speech_image";
    private static final String EXTRA_SPEECH_PATH = "speech_path";
    private static final String EXTRA_SPEECH_TYPE = "speech_type";
    private static final String EXTRA_SPEECH_URI = "speech_uri";

    /**
     * Each call starts the service, or sends to the running one, a SHOW_NOTIFICATION command.
     * isPause selects the button icon, uri becomes the tap target's data, and image is loaded as
     * the cover only when path is empty.
     */
    public static void start(Context context, boolean isPause, String uri, String bookName, String chapterName, String image, String path) {
        Intent intent = new Intent(context, SpeechService.class);
        intent.putExtra(EXTRA_SPEECH_TYPE, SHOW_NOTIFICATION);
        intent.putExtra(EXTRA_SPEECH_IS_PAUSE, isPause);
        intent.putExtra(EXTRA_SPEECH_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_SPEECH_CHAPTER_NAME, chapterName);
        intent.putExtra(EXTRA_SPEECH_IMAGE, image);
        intent.putExtra(EXTRA_SPEECH_URI, uri);
        intent.putExtra(EXTRA_SPEECH_PATH, path);
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, SpeechService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(tag, "onCreate");
        // A dedicated HandlerThread serializes commands and keeps notification building, including
        // the cover load, off the main thread.
        HandlerThread thread = new HandlerThread(tag);
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().cancel(notificationId);
        stopForeground(true);
        // Quitting the looper ends the HandlerThread; messages still queued are dropped.
        looper.quit();
        Logger.d(tag, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message message = handler.obtainMessage();
        message.obj = intent;
        handler.sendMessage(message);
        // START_STICKY lets the system recreate the service with a null intent, which
        // dispatchCommand ignores.
        return START_STICKY;
    }

    /**
     * A null intent, or one without a known type code, does nothing.
     */
    protected void dispatchCommand(Intent intent) {
        if (intent == null) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_SPEECH_TYPE, INVALID)) {
            case SHOW_NOTIFICATION:
                boolean isPause = intent.getBooleanExtra(EXTRA_SPEECH_IS_PAUSE, false);
                String chapterName = intent.getStringExtra(EXTRA_SPEECH_CHAPTER_NAME);
                String bookName = intent.getStringExtra(EXTRA_SPEECH_BOOK_NAME);
                String cover = intent.getStringExtra(EXTRA_SPEECH_IMAGE);
                String path = intent.getStringExtra(EXTRA_SPEECH_PATH);
                // Uri.parse throws on null, so a null EXTRA_SPEECH_URI is passed on as a null Uri,
                // leaving the content intent without data.
                String uriString = intent.getStringExtra(EXTRA_SPEECH_URI);
                showNotification(SpeechService.this, notificationId, isPause, uriString == null ? null : Uri.parse(uriString), bookName, chapterName, cover, path);
                break;
            case CLOSE_NOTIFICATION:
                ThreadUtils.execute(SpeechService::pauseIfPlaying);
                break;
            case STOP_PLAY:
                // Runs directly on the handler thread, unlike the other commands, which are handed
                // to ThreadUtils.execute.
                ReadingConfig.getInstance().togglePlayPause();
                break;
            case PLAY_PRE:
                ThreadUtils.execute(SpeechService::playPrevious);
                break;
            case PLAY_NEXT:
                ThreadUtils.execute(SpeechService::playNext);
                break;
        }
    }

    /**
     * Clears the running state only when speech is enabled; otherwise the close tap has no effect
     * here.
     */
    private static void pauseIfPlaying() {
        //停止语音合成
        if (ReadingConfig.getInstance().isSpeechEnabled()) {
            ReadingConfig.getInstance().setSpeechRunning(false);
        }
    }

    private static void playNext() {
        ReadingConfig.getInstance().notifySpeechNextChapter();
    }

    private static void playPrevious() {
        ReadingConfig.getInstance().notifySpeechPreviousChapter();
    }

    /**
     * Null names become empty strings, so the text views and titles never get null. The cover is
     * loaded only when coverPath is empty, and an exception there just leaves the cover view
     * without a bitmap.
     */
    private void showNotification(Context context, int notificationId, boolean isPause, Uri uri, String bookName, String chapterName, String cover, String coverPath) {
        if (chapterName == null) {
            chapterName = "";
        }
        if (bookName == null) {
            bookName = "";
        }
        Bitmap bitmap = null;
        try {
            //获取封面
            if (TextUtils.isEmpty(coverPath)) {
                bitmap = ImageUtils.loadRoundedBitmap(context, cover, DisplayUtil.dpToPx(AppUtils.getApplication(), 4.0F));
            }
        } catch (Exception e) {
            Logger.e(tag, "get cover error : " + e);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Logger.e(tag, "notificationManager is null");
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, RouterActivity.class);
        intent.setData(uri);
        // Request code 0 with FLAG_UPDATE_CURRENT means each rebuild updates the one content
        // PendingIntent to the latest uri.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.zx_layout_speech_notification);
        // The toggle shows the play icon while paused and the pause icon while playing; its tap
        // sends STOP_PLAY, which toggles playback.
        remoteViews.setImageViewResource(R.id.notification_pause, isPause ? R.drawable.zx_ic_notification_play : R.drawable.zx_ic_notification_pause);
        remoteViews.setOnClickPendingIntent(R.id.notification_pause, buildActionIntent(context, STOP_PLAY));
        remoteViews.setOnClickPendingIntent(R.id.notification_pre, buildActionIntent(context, PLAY_PRE));
        remoteViews.setOnClickPendingIntent(R.id.notification_next, buildActionIntent(context, PLAY_NEXT));
        remoteViews.setOnClickPendingIntent(R.id.notification_close, buildActionIntent(context, CLOSE_NOTIFICATION));
        remoteViews.setTextViewText(R.id.notification_chapter_name, chapterName);
        remoteViews.setTextViewText(R.id.notification_book_name, bookName);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.notification_cover, bitmap);
        }
        builder.setContentTitle(chapterName)
                .setContentText(chapterName)
                .setSmallIcon(R.drawable.zx_push_small)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setVibrate(new long[]{0})
                .setSound(null);

        // From Android O a notification needs a channel. It is created at low importance with
        // lights, vibration and sound off, and creating it again with the same id on each rebuild
        // is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "语音朗读", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
            builder.setChannelId(channelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = builder.build();
        //启动前台服务
        startForeground(notificationId, notification);
        //显示通知
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Each button uses its type code as request code, because PendingIntents that differ only in
     * extras count as the same. With one shared code, FLAG_UPDATE_CURRENT would make every button
     * send the last type set.
     */
    private PendingIntent buildActionIntent(Context context, int type) {
        Intent intent = new Intent(context, SpeechService.class);
        intent.putExtra(EXTRA_SPEECH_TYPE, type);
        return PendingIntent.getService(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Receives the intents posted by onStartCommand and passes each to dispatchCommand on the
     * service thread.
     */
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            dispatchCommand((Intent) msg.obj);
        }
    }
}
