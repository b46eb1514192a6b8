package com.lanrera.zxbook.reader.exit;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.frames;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.user.recharge.RechargeActivity;


import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Leaving a book that is not on the shelf asks to add it; confirming adds it and closes the reader. Leaving an unbought
 * chapter without the coins for it shows the exit window once: a new user is offered the gift, a paying one the
 * recharge package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderExitTest extends ReaderTestBase {
    @Test
    public void backOnBookOffShelfAsksToAddItThenCloses() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 3L));
        assertFalse(reader(controller).getChapter().isInBookShelf());

        controller.get().onBackPressed();
        frames(controller);
        assertFalse(controller.get().isFinishing());
        AddBookShelfDialog dialog = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof AddBookShelfDialog) {
                dialog = (AddBookShelfDialog) f;
            }
        }
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        frames(controller);
        assertTrue(controller.get().isFinishing());
        assertTrue(reader(controller).getChapter().isInBookShelf());
        controller.pause().stop().destroy();
    }

    @Test
    public void newUserLeavingAnUnboughtChapterTakesTheExitGiftOnce() throws Exception {
        long uid = UserTestSupport.signIn("13700008001");
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 2L)
                .putExtra("position", ReadPosition.chapterFirstPage(2003)));
        assertTrue(((PricedBook) reader(controller).getChapter().currentChapter()).isSubscribed());
        // book 2 is sold whole: the purchase panel's button says so
        UserTestSupport.idleUntil(() -> controller.get().findViewById(R.id.buy) instanceof TextView
                && "全本购买".equals(((TextView) controller.get().findViewById(R.id.buy)).getText().toString()));
        TextView price = controller.get().findViewById(R.id.price); // shown above the button, not pushed off the panel
        assertTrue(price.getHeight() > 0 && price.getText().toString().startsWith("¥"));
        ExitDialog dialog = leave(controller);
        assertEquals("新人礼包", ((TextView) dialog.getDialog().findViewById(R.id.tv_title)).getText().toString());
        dialog.getDialog().findViewById(R.id.btn_action).performClick();
        long end = System.currentTimeMillis() + 60_000;
        while (dialog.isAdded() && System.currentTimeMillis() < end) {
            frames(controller);
        }
        assertFalse(dialog.isAdded());
        assertEquals(300, Executors.newSingleThreadExecutor().submit(
                () -> PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount).get().intValue());

        // the window shows once a reading: the next back asks to add the book to the shelf
        controller.get().onBackPressed();
        frames(controller);
        assertNotNull(find(controller, AddBookShelfDialog.class));
        controller.pause().stop().destroy();
        UserManager.getInstance().logout();
    }

    @Test
    public void payingUserLeavingAnUnboughtChapterIsOfferedTheRechargePackage() throws Exception {
        PurchaseManager.getInstance().markPaid(UserTestSupport.signIn("13700008002"));
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app().getPackageManager()).installPackage(alipay);
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 4L)
                .putExtra("position", ReadPosition.chapterFirstPage(4003)));

        Dialog dialog = leave(controller).getDialog();
        assertEquals("充值继续阅读", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.rb_alipay).performClick();
        dialog.findViewById(R.id.btn_action).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        RechargeParam param = (RechargeParam) recharge.intent.getSerializableExtra("param");
        assertEquals(PayType.ALI, param.getPayType());
        assertEquals(11, param.getPackageId());
        // the recharge's success comes back under 3006 and closes the window
        shadowOf(controller.get()).receiveResult(recharge.intent, 1001, null);
        frames(controller);
        assertNull(find(controller, ExitDialog.class));
        controller.pause().stop().destroy();
        UserManager.getInstance().logout();
    }

    /** Waits until the exit windows, loaded in the background while the chapter opens, are in; then goes back. */
    private static ExitDialog leave(ActivityController<ReaderActivity> controller) throws Exception {
        ReaderExitPresenter exit = (ReaderExitPresenter) field(field(reader(controller), ReaderPresenter.class, "exitController"),
                ExitPresenterDelegate.class, "presenter");
        long end = System.currentTimeMillis() + 60_000;
        while (exit.selectDialogInfo() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        controller.get().onBackPressed();
        frames(controller);
        ExitDialog dialog = find(controller, ExitDialog.class);
        assertNotNull(dialog);
        return dialog;
    }

    private static <T extends Fragment> T find(ActivityController<ReaderActivity> controller, Class<T> type) {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
