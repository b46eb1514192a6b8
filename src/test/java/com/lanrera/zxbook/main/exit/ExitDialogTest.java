/*
 * Walks MainActivity's exit flow in the standalone build. Before each test the build flags are
 * switched off and the stored exit settings are cleared, so the day's shows start from none; after
 * it they are restored. Each test signs in its own user and waits, via idleUntil, until
 * ExitManager has its config and exit window (read by reflection). It then presses back and reads
 * the ExitDialog's message. The first test follows the gift reminder into the welfare tab. The
 * second takes the gift and then the free VIP through the app's own calls, and checks that the
 * next dialogs change to match.
 */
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
import com.lanrera.zxbook.reader.exit.ReaderExitService;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.user.welfare.WelfareFragment;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The standalone reader's main screen: a user leaving it is reminded of the new-user gift, and taking it opens the
 * welfare tab; a user who took the gift is offered the free books, whose free VIP ends them, and then today's score.
 */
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
        // Both flags are process-wide statics, so they are set back to true after each test for
        // the tests that expect the hosted build.
        BuildFlags.isSdkBuild = false;
        BuildFlags.isWeather = false;
        // as on a fresh install: no exit settings saved, so the day's shows start at none (the prefs outlive earlier tests)
        SharedPrefsUtil.remove2("sp_exit_dialog_config");
    }

    @After
    public void hostedAgain() {
        BuildFlags.isSdkBuild = true;
        BuildFlags.isWeather = true;
        // Logged out so the next test starts by signing in its own user.
        UserManager.getInstance().logout();
    }

    @Test
    public void backRemindsOfTheNewUserGiftAndTakesTheUserToWelfare() throws Exception {
        // Each test uses its own number, so the gift taken in one test does not carry into the
        // other.
        UserTestSupport.signIn("13600035201");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // the day's exit settings and the user's exit window, fetched when the screen registers
        idleUntil(() -> ExitManager.getInstance().loadConfig() != null && ExitManager.getInstance().loadConfig().hasShow()
                && exitWindow() != null);

        main.onBackPressed();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新用户福利：还有 300 书币待领取，确定要退出吗？", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());

        // tv_received takes the gift. The dialog closes and the main screen switches to the 福利 tab
        // instead of finishing.
        dialog.findViewById(R.id.tv_received).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("福利").isHidden());
        // item5's name label being selected shows the bottom bar marks the welfare tab.
        assertTrue(main.findViewById(R.id.item5).findViewById(R.id.tv_name).isSelected());
        assertFalse(main.isFinishing());
        // the user leaves (as an exit dialog's 退出 does): the process-wide ExitManager shows a dialog on the next exit
        ExitManager.getInstance().exitApp(main);
        // closed, so the welfare page's action bar provider (process-wide) is let go before the next test's pages
        controller.pause().stop().destroy();
    }

    @Test
    public void userPastTheGiftAndTheFreeBooksIsRemindedOfTodaysScore() throws Exception {
        UserTestSupport.signIn("13600035202");
        // the user took the new-user gift (the call the reader's exit window makes): the free books are offered next
        assertTrue(offMain(ReaderExitService::receiveNewUserGift) > 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the fetched window is the new-user free books type rather than the earlier
        // one.
        idleUntil(() -> ExitManager.getInstance().loadConfig() != null && ExitManager.getInstance().loadConfig().hasShow()
                && exitWindow() != null && ((RecommendDialogBean) exitWindow()).windowContent.windowType == RecommendDialogBean.WindowContentBean.TYPE_NEW_USER_FREE);
        main.get().onBackPressed();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog free = ShadowDialog.getLatestDialog();
        assertEquals("今天还有免费书可以读，确定要退出吗？", ((TextView) free.findViewById(R.id.tv_msg)).getText().toString());
        // tv_exit really leaves, so the screen finishes.
        free.findViewById(R.id.tv_exit).performClick();
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();

        // the user took the free VIP the free books' window grants (its call): the next start has no window for them
        assertTrue(offMain(() -> UserManager.getInstance().receiveFreeVip()).result);
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // With no window left to show, the next back press gives the score reminder.
        idleUntil(() -> exitWindow() == null);
        again.get().onBackPressed();
        // Compared against the earlier dialog, since it may still be the latest one until the new
        // dialog appears.
        idleUntil(() -> ShadowDialog.getLatestDialog() != free && ShadowDialog.getLatestDialog() instanceof ExitDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("今日还有 10 积分待领取，确定要退出吗？", ((TextView) score.findViewById(R.id.tv_msg)).getText().toString());
        score.findViewById(R.id.tv_exit).performClick();
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
    }

    /** Runs the app's call on a worker thread of its own, as the app runs it off the main thread. */
    private static <T> T offMain(Callable<T> body) throws Exception {
        // get() blocks the test until the thread ends and passes on the body's result or its
        // exception.
        FutureTask<T> task = new FutureTask<>(body);
        new Thread(task).start();
        return task.get();
    }

    /** The exit window ExitManager keeps for the next back press (none until fetched). */
    private static Object exitWindow() {
        try {
            // recommendDialog is private and is read by reflection; a missing field fails the test
            // as an AssertionError.
            java.lang.reflect.Field field = ExitManager.class.getDeclaredField("recommendDialog");
            field.setAccessible(true);
            return field.get(ExitManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
