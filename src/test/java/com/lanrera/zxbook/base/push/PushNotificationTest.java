package com.lanrera.zxbook.base.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.push.impl.MzPushReceiver;
import com.lanrera.zxbook.base.push.notification.NotificationBuilder;
import com.lanrera.zxbook.base.push.notification.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A pushed uri message reaches the listener, becomes a notification, and tapping it opens the uri. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void uriMessageIsNotifiedAndItsClickOpensTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.setApplication(app);
        NotificationCenter.getInstance().setSmallIcon2(R.drawable.zx_push_small);
        List<PushMessage.UriMessage> received = new ArrayList<>();
        PushManager.getInstance().init(app, null);
        PushManager.getInstance().setListener(new RecordingListener(received));

        String uri = "lanrera://com.alvonix.weather/bookdetail?bookId=12";
        Intent broadcast = new Intent("com.meizu.flyme.push.intent.MESSAGE");
        broadcast.putExtra("message", "{\"type\":1,\"value\":{\"id\":3,\"title\":\"New chapters\","
                + "\"content\":\"Two books updated\",\"uri\":\"" + uri + "\"}}");
        new MzPushReceiver().onReceive(app, broadcast);
        assertEquals(1, received.size());

        NotificationCenter.getInstance().show(NotificationBuilder.fromUriMessage(received.get(0)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(3);
        assertNotNull(notification);
        assertEquals("New chapters", shadowOf(notification).getContentTitle().toString());

        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        new NotificationClickReceiver().onReceive(app, click);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(uri), opened.getData());
    }

    @Test
    public void messageWithoutUriMakesNoNotification() {
        PushMessage.UriMessage message = JsonUtil.fromJson("{\"id\":4,\"title\":\"t\",\"content\":\"c\"}", PushMessage.UriMessage.class);
        assertNull(NotificationBuilder.fromUriMessage(message));
    }

    /** Records the uri messages PushManager dispatches. */
    private static class RecordingListener implements PushListener {
        private final List<PushMessage.UriMessage> received;

        RecordingListener(List<PushMessage.UriMessage> received) {
            this.received = received;
        }

        @Override public void onChapterUpdate(java.util.List<com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean> results) { }
        @Override public void onSchemeUri(PushMessage.UriMessage msg) { received.add(msg); }
        @Override public void onWebLog(PushMessage.UriMessage msg) { }
        @Override public void onFeedbackMessage(com.lanrera.zxbook.user.feedback.FeedbackDetail.Msg msg) { }
        @Override public void onFeedbackStateUpdate(com.lanrera.zxbook.user.feedback.FeedbackListBean bean) { }
        @Override public void onDumpMemory(com.lanrera.zxbook.user.feedback.MemoryDumpBean bean) { }
        @Override public void onFeedbackWithdraw(com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean bean) { }
    }
}
