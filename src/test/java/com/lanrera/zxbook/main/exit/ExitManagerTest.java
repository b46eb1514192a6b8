/*
 * Checks the double-back exit on MainActivity in the standalone build, for a guest with no saved
 * exit settings. The first press only shows a toast. A second press more than two seconds later
 * toasts again. A third press right away finishes the screen.
 */
package com.lanrera.zxbook.main.exit;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The standalone reader's main screen: back once warns, back again within two seconds leaves; a slow second press only warns again. */
@RunWith(RobolectricTestRunner.class)
public class ExitManagerTest {

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    @After
    public void hostedAgain() {
        // isSdkBuild is a shared static; restoring it keeps later tests on the hosted build.
        BuildFlags.isSdkBuild = true;
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        InitHelper.init(RuntimeEnvironment.getApplication());
        BuildFlags.isSdkBuild = false;
        // a guest of a fresh install: no exit settings saved yet (the server sends a guest none), so back warns
        UserTestSupport.freshGuest();
        SharedPrefsUtil.remove2("sp_exit_dialog_config");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onBackPressed();
        UserTestSupport.idleUntil(() -> "再按一次退出".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());

        // 2.1 s of real time, just past the two-second window, so the next press counts as a first
        // one again. The toast record is reset so the wait below needs a new toast.
        Thread.sleep(2100);
        ShadowToast.reset();
        main.onBackPressed();
        UserTestSupport.idleUntil(() -> "再按一次退出".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());

        // Right after a warning, so within the window, and the screen finishes.
        main.onBackPressed();
        UserTestSupport.idleUntil(main::isFinishing);
    }
}
