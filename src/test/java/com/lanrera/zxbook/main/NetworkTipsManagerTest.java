/*
 * Checks the offline tip on MainActivity. With the reader started and the day's tip counters
 * cleared, building the screen adds one floating tip window and counts it in preferences. A later
 * checkNetwork adds no second tip. Once the tip's close button is pressed, checkNetwork does not
 * bring it back. Tips are found among the views the shadow window manager holds, not in the
 * activity's layout.
 */
package com.lanrera.zxbook.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Offline, a main screen gets the floating tip, counted for the day; its close button takes it away. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTipsManagerTest {

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    /** The state the launch screen leaves: permissions granted, the reader started with its queued steps (ads, stats) run. */
    @Before
    public void readerStarted() {
        // Granted before init, as the launch screen leaves them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        InitHelper.init(RuntimeEnvironment.getApplication());
        // The reader's preferences outlive a test (the suite shares one process): today shows no tip yet.
        SharedPrefsUtil.remove2("network_tips_count");
        SharedPrefsUtil.remove2("network_tips_last_time");
    }

    @Test
    public void offlineTipShowsOnceCountedAndCloses() {
        // The test machine's app holds no network state permission: the reader sees itself offline.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<View> tips = tips(main);
        assertEquals(1, tips.size());
        // The single show is recorded in network_tips_count.
        assertEquals(1, SharedPrefsUtil.getInt("network_tips_count"));

        // Resuming the same screen does not stack a second tip.
        NetworkTipsManager.getInstance().checkNetwork(main);
        assertEquals(1, tips(main).size());

        tips.get(0).findViewById(R.id.iv_close).performClick();
        assertTrue(tips(main).isEmpty());
        // Once the tip is closed, a further check still adds none.
        NetworkTipsManager.getInstance().checkNetwork(main);
        assertTrue(tips(main).isEmpty());
    }

    private static List<View> tips(Activity activity) {
        List<View> tips = new ArrayList<>();
        // Tips are added straight to the window manager, so they are looked up there rather than
        // in the activity's views.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // A tip is a window view holding the close button and still attached; a removed view
            // has no parent.
            if (view.findViewById(R.id.iv_close) != null && view.getParent() != null) {
                tips.add(view);
            }
        }
        return tips;
    }
}
