/*
 * Checks under Robolectric that FloatingService adds a FloatingView to the window manager only
 * when overlays may be drawn. It also checks that the view loads the saved city's weather icon,
 * that a drag moves its window position and that a tap starts SplashActivity. A second test checks
 * that HomeKeyReceiver starts the service on a home-key broadcast. The floating helper finds the
 * view among those the shadowed window manager holds, and touch feeds synthetic events into it.
 * The waits mix short real sleeps with main-looper idling, because the icon and the service start
 * come from work that is not run inline.
 */
package com.alvonix.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import android.widget.ImageView;

import com.alvonix.weather.R;
import com.alvonix.weather.model.WeatherCity;
import com.alvonix.weather.ui.HomeKeyReceiver;
import com.alvonix.weather.ui.SplashActivity;
import com.alvonix.weather.ui.floating.FloatingView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The floating window: shown over other apps once allowed, dragged, tapped to open the app. */
@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {

    /**
     * Scans every view the shadowed window manager has added and returns the first FloatingView,
     * or null if none was added; the first test relies on that null to prove nothing was shown
     * without overlay permission.
     */
    private static FloatingView floating(Application app) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View v : views) {
            if (v instanceof FloatingView) {
                return (FloatingView) v;
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both the current uptime, so each event stands alone; the
        // trailing 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @BeforeClass
    public static void backend() {
        // Runs once before any test of the class, so the fetches the service starts have
        // TestBackend running.
        com.lanrera.testing.TestBackend.start();
    }

    @Test
    public void floatingWindowShowsDragsAndOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // LitePal has to be initialised before the city row is saved, because the service reads
        // the kept city from that store.
        LitePal.initialize(app);
        new WeatherCity(0, "CN101010100", "北京").save();
        // With overlay drawing refused, starting the service must leave the window manager without
        // a FloatingView.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildService(FloatingService.class).create().startCommand(0, 1);
        assertEquals(null, floating(app));

        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(FloatingService.class).create().startCommand(0, 1);
        FloatingView view = floating(app);
        assertTrue(view != null);
        // the kept city's weather icon, from the condition list's address
        ImageView icon = view.findViewById(R.id.now_weather_icon);
        // Polls up to 200 rounds of 50 ms real sleep plus 50 ms of looper time, roughly 10 s, and
        // stops as soon as the icon has a drawable.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(icon.getDrawable() != null);

        WindowManager.LayoutParams params = view.getLayoutParams();
        // The x before the drag is kept so the assertion proves the drag moved the window,
        // whatever its starting position.
        int x = params.x;
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 300 px on x and 500 px on y is far beyond a tap, so the gesture is handled as
        // a drag.
        touch(view, MotionEvent.ACTION_MOVE, 400, 600);
        touch(view, MotionEvent.ACTION_UP, 400, 600);
        assertNotEquals(x, view.getLayoutParams().x);

        // Down and up only one pixel apart count as a tap, which must open the app's splash screen
        // instead of moving the window.
        touch(view, MotionEvent.ACTION_DOWN, 400, 600);
        touch(view, MotionEvent.ACTION_UP, 401, 601);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void homeKeyStartsTheFloatingWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is called directly with a close-system-dialogs intent whose reason extra is
        // "homekey", the value the system sends on a home press.
        new HomeKeyReceiver().onReceive(app, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Intent service = null;
        // The start may be posted, so this polls up to 50 times at 20 ms; if no service was
        // started, service stays null and the assertion throws.
        for (int i = 0; i < 50 && service == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            service = shadowOf(app).getNextStartedService();
        }
        assertEquals(FloatingService.class.getName(), service.getComponent().getClassName());
    }
}
