/*
 * Hosts ReadingFragment in a plain FragmentActivity and clicks its shelf and store buttons. Each
 * click must start the reader's launch activity with a URI extra whose path names the screen.
 * ActivityManager2's record of created activities is emptied first, so the reader counts as not
 * yet started.
 */
package com.alvonix.weather.ui.reading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.alvonix.weather.R;
import com.lanrera.zxbook.utils.ActivityManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reading tab opens the reader's shelf and store through the reader's router (its consent first). */
@RunWith(RobolectricTestRunner.class)
public class ReadingFragmentTest {
    @Test
    public void shelfAndStoreOpenTheReader() {
        // the reader's screens earlier tests of this JVM left open are gone: the reader has not started yet
        for (android.app.Activity left; (left = ActivityManager2.getInstance().getLastCreatedActivity()) != null; ) {
            // Destroys the last created activity until none is left; the loop ends only because
            // onActivityDestroyed removes the activity from what getLastCreatedActivity returns.
            ActivityManager2.getInstance().onActivityDestroyed(left);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReadingFragment fragment = new ReadingFragment();
        // commitNow attaches the fragment and creates its view synchronously, so getView below is
        // not null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.getView().findViewById(R.id.btn_reading_shelf).performClick();
        Intent shelf = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lanrera.zxbook.LaunchActivity", shelf.getComponent().getClassName());
        // Only the path of the URI extra is compared, not its scheme or host.
        assertEquals("/bookshelf", ((Uri) shelf.getParcelableExtra("URI")).getPath());
        fragment.getView().findViewById(R.id.btn_reading_store).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // For the store, only the URI path is checked, not the started class.
        assertEquals("/bookstore", ((Uri) store.getParcelableExtra("URI")).getPath());
    }
}
