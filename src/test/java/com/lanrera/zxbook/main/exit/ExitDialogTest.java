package com.lanrera.zxbook.main.exit;

import static com.lanrera.zxbook.user.UserTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.welfare.WelfareFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The standalone reader's main screen: a user leaving it is reminded of the new-user gift, and taking it opens the welfare tab. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    @Before
    public void standalone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        InitHelper.init(RuntimeEnvironment.getApplication());
        BuildFlags.isSdkBuild = false;
        BuildFlags.isWeather = false;
    }

    @After
    public void hostedAgain() {
        BuildFlags.isSdkBuild = true;
        BuildFlags.isWeather = true;
        UserManager.getInstance().logout();
    }

    @Test
    public void backRemindsOfTheNewUserGiftAndTakesTheUserToWelfare() throws Exception {
        UserTestSupport.signIn("13600035201");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the day's exit settings and the user's exit window, fetched when the screen registers
        idleUntil(() -> ExitManager.getInstance().loadConfig() != null && ExitManager.getInstance().loadConfig().hasShow()
                && exitWindow() != null);

        main.onBackPressed();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新用户福利：还有 300 书币待领取，确定要退出吗？", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());

        dialog.findViewById(R.id.tv_received).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("福利").isHidden());
        assertTrue(main.findViewById(R.id.item5).findViewById(R.id.tv_name).isSelected());
        assertFalse(main.isFinishing());
    }

    /** The exit window ExitManager keeps for the next back press (none until fetched). */
    private static Object exitWindow() {
        try {
            java.lang.reflect.Field field = ExitManager.class.getDeclaredField("recommendDialog");
            field.setAccessible(true);
            return field.get(ExitManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
