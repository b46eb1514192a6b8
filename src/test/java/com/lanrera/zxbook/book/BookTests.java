/*
 * Shared set-up and waiting for the book page tests. init starts the test backend, grants the
 * permissions and runs InitHelper on the Robolectric application. until pumps the paused main
 * looper while real background threads finish their work.
 */
package com.lanrera.zxbook.book;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.lanrera.zxbook.InitHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The book pages' tests: the reader set up as the host starts it, and waiting for what the io threads post. */
public final class BookTests {
    private BookTests() {
    }

    public static Application init() {
        // The backend is started before InitHelper.init, so requests made during start-up already
        // have a server to answer them.
        com.lanrera.testing.TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // the network state permission is granted on install, as on a phone
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        InitHelper.init(app);
        return app;
    }

    /** Runs the main looper until the condition holds (io threads answer in real time), up to 60 s of wall time. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper's clock by 100 ms and runs what the io threads have
            // posted. The 50 ms sleep then gives those threads real time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, so every later sleep throws at once and the
                // loop keeps polling without pausing until it returns or times out.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }
}
