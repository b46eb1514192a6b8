/*
 * Feeds message broadcasts straight into MzPushReceiver and checks the result in the shadow
 * NotificationManager. The first test sets the small icon and wires PushManager to
 * PushProviderImpl, then sends a complete message whose value id 3 becomes the notification id. It
 * replays the notification's saved content intent through NotificationClickReceiver and expects an
 * activity started with the message's uri as its data. The second test sends a message without a
 * uri and expects nothing to be posted.
 */
package com.lanrera.zxbook.base.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.push.impl.MzPushReceiver;
import com.lanrera.zxbook.base.push.notification.NotificationCenter;
import com.lanrera.zxbook.common.push.PushProviderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message becomes a notification, and tapping it opens the screen its uri names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void schemeMessageIsNotifiedAndItsClickOpensTheUri() {
        Application app = RuntimeEnvironment.getApplication();
        // Set first, so code that reaches the application through AppUtils finds it.
        AppUtils.setApplication(app);
        NotificationCenter.getInstance().setSmallIcon(R.drawable.zx_push_small);
        PushManager.getInstance().init(app, null);
        PushManager.getInstance().setListener(new PushProviderImpl());

        String uri = "lanrera://com.alvonix.weather/bookshelf";
        Intent broadcast = new Intent("com.meizu.flyme.push.intent.MESSAGE");
        // Type 1 with an id, title, content and uri; id 3 is where the notification is looked up
        // below.
        broadcast.putExtra("message", "{\"type\":1,\"value\":{\"id\":3,\"title\":\"New chapters\","
                + "\"content\":\"Two books updated\",\"uri\":\"" + uri + "\"}}");
        new MzPushReceiver().onReceive(app, broadcast);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(3);
        assertNotNull(notification);
        assertEquals("New chapters", shadowOf(notification).getContentTitle().toString());

        // The saved intent is what the pending intent would deliver when tapped; replaying it
        // performs that delivery.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        new NotificationClickReceiver().onReceive(app, click);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(uri), opened.getData());
    }

    @Test
    public void incompleteMessageIsNotNotified() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.setApplication(app);
        PushManager.getInstance().init(app, null);
        PushManager.getInstance().setListener(new PushProviderImpl());

        Intent broadcast = new Intent("com.meizu.flyme.push.intent.MESSAGE");
        // Same shape as the first message but with no uri field.
        broadcast.putExtra("message", "{\"type\":1,\"value\":{\"id\":4,\"title\":\"No link\",\"content\":\"x\"}}");
        new MzPushReceiver().onReceive(app, broadcast);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A size of 0 means no notification was posted at all.
        assertEquals(0, shadowOf(manager).size());
    }
}
