/*
 * Checks the splash screen's timeout after the app is initialised with storage, phone and location
 * permissions granted. It confirms the logo is visible right after setup. It then polls the
 * application's shadow for the started activity and waits for the splash to finish, and requires
 * the next screen to be MainActivity.
 */
package com.lanrera.zxbook.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The standalone splash shows its picture and logo, then times out to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    @Test
    public void splashTimesOutToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        InitHelper.init(app);

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The logo row must be visible as soon as setup returns.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ll_logo).getVisibility());

        Intent next = null;
        // the timer starts the main screen, then finishes the splash, on its own thread
        for (int i = 0; i < 60 && (next == null || !controller.get().isFinishing()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity removes the Intent it returns, so it is only asked until one
            // has been caught.
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
