/*
 * Launches the reader through its startReader entry point and checks the free-read welfare dialog
 * the reader shows. A plain caller activity makes the call, the Intent it would start is captured,
 * and ReaderActivityTest.open opens the reader with that Intent. waitForDialog polls the fragment
 * manager for the dialog by its tag. The test taps the dialog's add button, waits for a toast, and
 * checks that the dialog is gone. Opening the same Intent a second time must show no dialog at
 * all.
 */
package com.lanrera.zxbook.reader.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The reader started to show the free-read welfare: its window comes from the backend, taking it is claimed once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeReadWelfareTest extends ReaderTestBase {
    @Test
    public void welfareWindowShowsAndIsTakenOnce() throws Exception {
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        // Robolectric does not launch the reader. The Intent it would start is read back from the
        // caller's shadow.
        ReaderActivity.startReader(caller.get(), 7L, null, null, 0, true);
        Intent intent = shadowOf(caller.get()).getNextStartedActivity();
        // Only the captured Intent is used afterwards, so the caller is closed.
        caller.close();
        ActivityController<ReaderActivity> controller = ReaderActivityTest.open(intent);
        DialogFragment dialog = waitForDialog(controller);
        assertNotNull(dialog);
        TextView time = dialog.getView().findViewById(R.id.tv_time);
        // The shown text doubles as the failure message, so a mismatch prints what appeared.
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("有效期至:"));

        dialog.getView().findViewById(R.id.tv_add).performClick();
        // This waits for any toast at all, for up to 60 s. The exact text is checked afterwards,
        // so a wrong toast fails on its text rather than by timing out.
        for (long end = System.currentTimeMillis() + 60_000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertEquals("领取成功，快去免费看书吧", ShadowToast.getTextOfLatestToast());
        // Claiming removes the dialog fragment from the reader.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("freeRead_dialog"));
        // The first reader is destroyed before the same Intent is opened again.
        controller.pause().stop().destroy();

        // once taken, the window is no longer offered
        assertNull(waitForDialog(ReaderActivityTest.open(intent)));
    }

    /** The welfare dialog once the reader's fetch of the window has ended (a few seconds at most here). */
    private static DialogFragment waitForDialog(ActivityController<ReaderActivity> controller) throws Exception {
        // The loop gives up after 5 s and returns null. A fragment counts only once its view
        // exists, so callers can look up views in it.
        for (long end = System.currentTimeMillis() + 5_000; System.currentTimeMillis() < end; ) {
            DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("freeRead_dialog");
            if (dialog != null && dialog.getView() != null) {
                return dialog;
            }
            idle();
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        // Each round advances the looper clock 100 ms and then sleeps 40 ms of real time for
        // background work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(40);
    }
}
