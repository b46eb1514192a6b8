/*
 * Two tests run as the guest. The first listens on SigninManager and refreshes it, then hosts
 * WelfareFragment in a bare AppCompatActivity and finds the WebView it adds, to check the address
 * it loaded. The second uses up the day's reading awards from AdAwardManager and checks the
 * remaining count and the deadline it saves.
 */
package com.lanrera.zxbook.user.welfare;

import static com.lanrera.zxbook.user.UserTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.signin.SigninInfo;
import com.lanrera.zxbook.user.signin.SigninManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Welfare: the sign-in status brings the welfare page's address, which the welfare tab opens; the
 * reading award gives half an hour more free reading per reward until the day's times are used.
 */
@RunWith(RobolectricTestRunner.class)
public class WelfareJobTest extends UserTestSupport.GuestTest {
    /**
     * Depth-first search in child order: returns the first WebView in the tree, or null if there
     * is none.
     */
    private static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = web(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void signInStatusAndWelfarePage() throws Exception {
        // The reference stays null until the listener is called, which the wait relies on.
        AtomicReference<SigninInfo> heard = new AtomicReference<>();
        SigninManager.getInstance().addListener(heard::set);
        SigninManager.getInstance().refresh();
        idleUntil(() -> heard.get() != null);
        // The info passed to the listener matches what the manager keeps.
        assertEquals(heard.get().now, SigninManager.getInstance().getSignInInfo().now);
        assertFalse(heard.get().info.hasSignToday);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, because an AppCompatActivity without an AppCompat theme
        // fails when it is created.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity main = controller.setup().get();
        // commitNow adds the fragment synchronously, so its views exist before the wait begins.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WelfareFragment()).commitNow();
        idleUntil(() -> web(main.findViewById(R.id.fl_content)) != null
                && shadowOf(web(main.findViewById(R.id.fl_content))).getLastLoadedUrl() != null);
        String url = shadowOf(web(main.findViewById(R.id.fl_content))).getLastLoadedUrl();
        // The loaded address starts with the sign-in URL that the status brought.
        assertTrue(url, url.startsWith(SigninManager.getInstance().getSignInUrl()));
        controller.pause().stop().destroy(); // the tab hands the title bar back when it goes
    }

    @Test
    public void readingAwardUntilTodaysTimesAreUsed() {
        // The number of rewards still available today; the test needs at least one.
        int left = AdAwardManager.getInstance().fetchAwardInfo(true).canReceiveTimes;
        assertTrue(left > 0);
        assertEquals(1800, AdAwardManager.getInstance().receiveGain());
        // The saved info after the first reward shows one fewer time left.
        AdAwardBean first = AdAwardManager.getInstance().loadSavedAwardInfo();
        assertEquals(left - 1, first.canReceiveTimes);
        // Takes the remaining left - 1 rewards, each worth 1800.
        for (int i = 1; i < left; i++) {
            assertEquals(1800, AdAwardManager.getInstance().receiveGain());
        }
        // Once the day's times are used, a reward gives 0.
        assertEquals(0, AdAwardManager.getInstance().receiveGain());
        // Each reward after the first moves the deadline 1800 * 1000 ms later, e.g. with left = 3
        // the deadline ends 3,600,000 ms past the first saved one.
        assertEquals(first.deadline + (left - 1) * 1800 * 1000L, (long) AdAwardManager.getInstance().loadSavedAwardInfo().deadline);
        assertEquals(0, AdAwardManager.getInstance().fetchAwardInfo(true).canReceiveTimes);
    }
}
