package com.lanrera.zxbook.main.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.BuildFlags;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The standalone reader's main screen: back once warns, back again within two seconds leaves; a slow second press only warns again. */
@RunWith(RobolectricTestRunner.class)
public class ExitManagerTest {

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    @After
    public void hostedAgain() {
        BuildFlags.isSdkBuild = true;
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        InitHelper.init(RuntimeEnvironment.getApplication());
        BuildFlags.isSdkBuild = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onBackPressed();
        idle();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        Thread.sleep(2100);
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle();
        assertTrue(main.isFinishing());
    }

    /** The logged-in check runs on a worker; its answer comes back through the main looper. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
