/*
 * Mutable description of one notification that NotificationCenter.show turns into a system
 * notification. Fields are public and the setters chain by returning this. fromUriMessage builds a
 * ready instance from a pushed UriMessage, pointing the click at the message URI.
 */
package com.lanrera.zxbook.base.push.notification;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.utils.ResourceUtil;

public class NotificationBuilder {

    /**
     * Used both as the notification id and as the click PendingIntent request code, each truncated
     * to int; showing again with the same id replaces the earlier notification.
     */
    public long notificationId;

    public boolean autoCancel = true;
    public boolean ongoing = false;
    /**
     * -1 means no icon was chosen, and NotificationCenter then uses its shared default icon.
     */
    public int smallIcon = -1;
    public String title;
    public String content;
    public int defaults = Notification.DEFAULT_SOUND;
    /**
     * When true, show sets no sound and only-alert-once instead of the default sound.
     */
    public boolean vibrate = false;
    public CharSequence ticker = null;
    public Intent intent;
    public ProgressInfo progress;
    public String channelId;
    public String channelName;

    public NotificationBuilder(Intent intent, String title, String content, String channelId, String channelName, long notificationId) {
        this.intent = intent;
        this.title = title;
        this.content = content;
        this.channelId = channelId;
        this.channelName = channelName;
        this.notificationId = notificationId;
    }

    public NotificationBuilder() {

    }

    public NotificationBuilder setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public NotificationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public NotificationBuilder setProgress(ProgressInfo info) {
        this.progress = info;
        return this;
    }

    public NotificationBuilder setNotificationId(long id) {
        this.notificationId = id;
        return this;
    }

    public NotificationBuilder setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public NotificationBuilder setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public NotificationBuilder setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public NotificationBuilder setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public NotificationBuilder setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    /**
     * Returns null when title, content or uri is empty, so callers must check the result. For a
     * message with id 7 and uri x, the notification gets id 7 and a VIEW intent on x, on the
     * scheme-uri channel read from string resources.
     */
    public static NotificationBuilder fromUriMessage(PushMessage.UriMessage uriMessage) {
        if (!uriMessage.checkMessage()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriMessage.uri));
        return new NotificationBuilder(intent, uriMessage.title, uriMessage.content, ResourceUtil.getString2(R.string.zx_channel_scheme_uri_id),
                ResourceUtil.getString2(R.string.zx_channel_scheme_uri_name), uriMessage.id);
    }
}
