/*
 * Singleton that shows and cancels notifications described by NotificationBuilder through the
 * system NotificationManager. show maps builder fields onto a NotificationCompat builder. It wraps
 * the builder's intent in a broadcast to NotificationClickReceiver, so a click is tracked before
 * the real target starts. setSmallIcon should run first, since it supplies the icon for builders
 * that leave smallIcon at -1.
 */
package com.lanrera.zxbook.base.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.base.push.NotificationClickReceiver;

public class NotificationCenter {
    public static final NotificationCenter instance = new NotificationCenter();
    private int smallIconRes;

    private NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        return instance;
    }


    public void setSmallIcon(int resource) {
        smallIconRes = resource;
    }

    public void show(NotificationBuilder notificationBuilder) {
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(AppUtils.getContext());
        NotificationManager notificationManager = (NotificationManager) AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notificationManager) {
            Logger.d("notificationManager is null");
            return;
        }
        // Channels exist only from Android O; the channel named by the builder is created before
        // notifying, using default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationBuilder.channelId, notificationBuilder.channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyBuilder.setChannelId(notificationBuilder.channelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        mNotifyBuilder
                .setContentTitle(notificationBuilder.title)
                .setContentText(notificationBuilder.content)
                .setSmallIcon(notificationBuilder.smallIcon)
                .setWhen(System.currentTimeMillis())
                .setTicker(notificationBuilder.ticker)
                .setAutoCancel(notificationBuilder.autoCancel)
                .setOngoing(notificationBuilder.ongoing);

        // The -1 sentinel is replaced by the shared icon from setSmallIcon, which stays 0 if that
        // was never called.
        if (notificationBuilder.smallIcon == -1) {
            mNotifyBuilder.setSmallIcon(smallIconRes);
        }

        if (null != notificationBuilder.intent) {
            Intent intent = new Intent(AppUtils.getContext(), NotificationClickReceiver.class);
            // These extra keys must match what NotificationClickReceiver reads.
            intent.putExtra("real_intent", notificationBuilder.intent);
            intent.putExtra("title", notificationBuilder.title);
            // 创建PendingIntent，用户可以点击Notification来打开App
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppUtils.getContext(), (int) notificationBuilder.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The PendingIntent uses the notification id as its request code, so different ids
            // keep separate click targets, while FLAG_UPDATE_CURRENT refreshes the extras for a
            // repeated id.
            mNotifyBuilder.setContentIntent(pendingIntent);
        }

        if (notificationBuilder.vibrate) {
            // With vibrate set, the notification is muted: a one-element zero pattern, no sound
            // and a single alert. This keeps repeated notify calls for the same id, such as
            // progress updates, quiet.
            mNotifyBuilder.setVibrate(new long[]{0}).setSound(null).setOnlyAlertOnce(true);
        } else {
            mNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }

        if (null != notificationBuilder.progress) {
            mNotifyBuilder.setProgress(notificationBuilder.progress.max, notificationBuilder.progress.progress, notificationBuilder.progress.indeterminate);
        }
        // Notifying again with the same id replaces the visible notification.
        notificationManager.notify((int) notificationBuilder.notificationId, mNotifyBuilder.build());
    }

    /**
     * Takes the same int id that show passed to notify.
     */
    public void cancel(int idRes) {
        NotificationManager notificationManager = (NotificationManager) AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notificationManager) {
            Logger.d("notificationManager is null");
            return;
        }
        notificationManager.cancel(idRes);
    }
}
