/*
 * Robolectric tests of app start against the test backend. The first test checks App's
 * initialisation, then walks the first-run splash through its agreement dialog, the city list load
 * and the move to MainActivity. The second stores a saved city count so the splash skips the
 * agreement and shows its ad container before moving on. The backend starts once per class, and
 * the ad switch is stored before each test.
 */
package com.alvonix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.alvonix.weather.model.HeWeatherCity;
import com.alvonix.weather.store.SPUtils;
import com.alvonix.weather.ui.MainActivity;
import com.alvonix.weather.ui.SplashActivity;
import com.obmevel.android.ad.AdxApiInit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: App's steps, then the splash with its agreement, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void backend() {
        com.lanrera.testing.TestBackend.start();
    }

    /** The ad switch as the config service sets it (FuncEnable keeps the first value it reads for the process). */
    @Before
    public void adsOn() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "ad", true);
    }

    @Test
    public void appStartsItsStepsAndTheSplashOpensTheMainScreen() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Idling the main looper first runs what App posted during onCreate, so the checks below
        // see its finished steps.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(app.getApplicationContext(), App.getContext());
        // The failure message is AdxApiInit.message(), so a failed init reports its own reason.
        assertTrue(AdxApiInit.message(), AdxApiInit.isInited());
        // the reading module, the last step, started (the reader's crash handler is on top), though the stats
        // step before it fails under Robolectric
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof com.lanrera.android.utils.CrashHandler);

        // first start: the agreement, whose consent loads the city list and moves on
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The agreement is taken as the latest dialog shown during setup.
        AlertDialog agreement = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(agreement);
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The city list arrives off the main thread, so this polls up to 100 rounds of 50 ms,
        // about 5 s, advancing real time and looper time together.
        for (int i = 0; i < 100 && DataSupport.count(HeWeatherCity.class) == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Exactly three cities must be stored.
        assertEquals(3, DataSupport.count(HeWeatherCity.class));
        // Four seconds of looper time lets the splash's delayed step start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartsShowTheSplashAdThenTheMainScreen() {
        // With saved_city_count at 3 the splash is expected to skip the agreement, which the null
        // latest dialog below checks.
        SPUtils.put(RuntimeEnvironment.getApplication(), "saved_city_count", 3);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // A visible splash container shows the splash ad path ran.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_container).getVisibility());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
