/*
 * Drives the account pages in Robolectric against the test backend, which is started once for the
 * class, and every test begins with consent given and nobody logged in. Each page is built from
 * the intent the page before it started, read off the shadow of whichever activity launched it, so
 * the test follows the same path a user's taps would. Verification codes are never hard-coded: the
 * test asks the backend's UserService for the code it sent to a number. Tests that need a guest
 * run autoLogin off the test thread and wait for it to end before any page is built.
 */
package com.lanrera.zxbook.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrera.testing.TestBackend;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.common.auth.AuthManager;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.guest.GuestManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;

import backend.UserService;

import static com.lanrera.zxbook.user.UserTestSupport.consent;
import static com.lanrera.zxbook.user.UserTestSupport.idleUntil;
import static com.lanrera.zxbook.user.UserTestSupport.withText;

/**
 * The account pages as a user goes through them: auto-login gives a guest account, its nickname is
 * edited on the nickname page; a phone sign-in that the login list opens (code from the server; a
 * wrong code or a short number is refused) replaces it; log out clears the account page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    /**
     * An 11-digit number used for the phone sign-in; the refused short number in that test is its
     * first seven digits.
     */
    private static final String PHONE = "13900002222";

    @BeforeClass
    public static void backend() {
        // The backend is shared by every test in the class, so its state (codes sent, users)
        // carries over from one test to the next.
        TestBackend.start();
    }

    @Before
    public void agree() {
        // Consent comes first, then logout, so each test starts with no current user whatever the
        // test before it left behind.
        consent();
        UserManager.getInstance().logout();
    }

    @Test
    public void guestAutoLoginThenNicknameEdit() throws Exception {
        // Wrapping the void autoLogin in a FutureTask with a null result gives the test an isDone
        // it can poll while the login runs on its own thread.
        FutureTask<Void> login = new FutureTask<>(() -> UserManager.getInstance().autoLogin(), null);
        new Thread(login).start();
        idleUntil(login::isDone);
        User guest = UserManager.getInstance().getCurrentUser();
        assertNotNull(guest);
        // Right after auto-login the account is a bare guest: nothing is bound to it yet.
        assertFalse(GuestManager.getInstance().hasBindAccount(guest));

        Activity edit = Robolectric.buildActivity(EditNickNameActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_nick_name)).setText("书虫");
        // The save button is found by its label under the decor view rather than by id.
        withText(edit.getWindow().getDecorView(), edit.getString(R.string.zx_save)).performClick();
        // The edit page finishing is the sign that the save has completed, so the nickname is read
        // only after it.
        idleUntil(edit::isFinishing);
        assertEquals("书虫", UserManager.getInstance().getCurrentUser().nickname);

        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("书虫", ((TextView) account.findViewById(R.id.tv_name)).getText().toString());
        // A guest's account page shows the bind entry; after a phone sign-in the same view is
        // GONE.
        assertEquals(View.VISIBLE, account.findViewById(R.id.tv_bind).getVisibility());
    }

    @Test
    public void phoneLoginFromTheLoginListWithCodeThenLogout() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AuthManager.getInstance().authRegister(host); // as the reader's main screen registers itself
        // The blank page is only a relay: it starts the login list for a result, and that intent
        // builds the list.
        LoginBlankActivity.start(host, LoginAction.LOGIN);
        Activity blank = Robolectric.buildActivity(LoginBlankActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // the login list; with phone login its only way, it starts it at once
        Activity list = Robolectric.buildActivity(TitleActivity.class, shadowOf(blank).getNextStartedActivityForResult().intent).setup().get();
        // The phone page is started for a result by the host that registered with AuthManager, not
        // by the list, so its intent is taken from the host's shadow.
        idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent page = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("phone_login", page.getStringExtra("type"));
        Activity phone = Robolectric.buildActivity(TitleActivity.class, page).setup().get();
        EditText number = phone.findViewById(R.id.et_input_phone_num);
        EditText code = phone.findViewById(R.id.et_input_verify_code);
        View submit = phone.findViewById(R.id.btn_phone_login);
        TextView tip = phone.findViewById(R.id.tip_enter_right_num);
        // each line says what it takes, and 登录 comes after them, in the order a user fills them
        assertTrue(number.getHint().length() > 0 && code.getHint().length() > 0);
        ViewGroup form = (ViewGroup) submit.getParent();
        // The three views share one parent, and their child indexes must run number, then code,
        // then submit.
        assertTrue(form.indexOfChild(submit) > form.indexOfChild(code) && form.indexOfChild(code) > form.indexOfChild(number));
        // The wrong-number tip starts hidden (INVISIBLE, so it still holds its space) and must
        // only appear after a bad number.
        assertEquals(View.INVISIBLE, tip.getVisibility());

        // Seven digits, short of a full number: asking for a code with it shows the tip instead of
        // sending anything.
        number.setText("1390000");
        phone.findViewById(R.id.btn_get_verity_code).performClick();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(tip.getText().length() > 0);
        number.setText(PHONE);
        // Submitting with an empty code must not finish the list.
        submit.performClick();
        assertFalse("no code: nothing sent", list.isFinishing());
        phone.findViewById(R.id.btn_get_verity_code).performClick();
        // The code is read from the backend once it has recorded one for PHONE, so the test never
        // needs to know how codes are made.
        idleUntil(() -> UserService.smsCode(PHONE) != null);
        String right = UserService.smsCode(PHONE);
        // Picks a six-digit code sure to differ from the real one: if the real code is 000000 it
        // types 111111, otherwise 000000.
        code.setText("000000".equals(right) ? "111111" : "000000");
        submit.performClick();
        // A refused code ends with a toast and the submit button selected; the list must still be
        // open afterwards.
        idleUntil(() -> ShadowToast.getLatestToast() != null && submit.isSelected());
        assertFalse(list.isFinishing());

        code.setText(right);
        submit.performClick();
        idleUntil(list::isFinishing);
        // The list is expected to finish with result code 201 after the right code is accepted.
        assertEquals(201, shadowOf(list).getResultCode());
        User user = UserManager.getInstance().getCurrentUser();
        assertEquals(PHONE, user.phone);
        // The phone page closes along with the list.
        assertTrue(phone.isFinishing());

        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals(View.GONE, account.findViewById(R.id.tv_bind).getVisibility());
        // Logout finishes the account page and leaves UserManager with no current user.
        account.findViewById(R.id.tv_logout).performClick();
        idleUntil(account::isFinishing);
        assertNull(UserManager.getInstance().getCurrentUser());
    }

    @Test
    public void codeCanBeAskedAgainAfterTheServerRefusedANumber() throws Exception {
        // Opens the phone login page directly with the extras the login list would send, skipping
        // the list and the blank page.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TitleActivity.class)
                .putExtra("title", "手机号登录").putExtra("type", "phone_login");
        Activity phone = Robolectric.buildActivity(TitleActivity.class, intent).setup().get();
        EditText number = phone.findViewById(R.id.et_input_phone_num);
        TextView getCode = phone.findViewById(R.id.btn_get_verity_code);
        number.setText("13600800081");
        getCode.performClick();
        idleUntil(() -> getCode.getText().toString().endsWith("s")); // a code is on its way: the countdown runs
        idleUntil(getCode::isClickable); // and ends
        // Clears earlier toasts so the wait below sees only the one from the refused number.
        ShadowToast.reset();
        number.setText("23600800081"); // mistyped: the server refuses it
        getCode.performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The point of the test: after the server refuses a number, the get-code button must
        // become clickable again.
        idleUntil(getCode::isClickable);
        number.setText("13600800082");
        getCode.performClick();
        // A corrected number does get a code from the backend.
        idleUntil(() -> UserService.smsCode("13600800082") != null);
    }

    @Test
    public void guestBindsAPhoneAndKeepsItsAccount() throws Exception {
        // Same guest auto-login as the first test; here a plain thread is polled for isAlive
        // instead of a FutureTask.
        Thread auto = new Thread(() -> UserManager.getInstance().autoLogin());
        auto.start();
        idleUntil(() -> !auto.isAlive());
        // The guest's id is kept so the bind can be shown to keep the same account rather than
        // swap it.
        long guestId = UserManager.getInstance().getUserId();
        String phone = "13900003333";

        Activity bind = Robolectric.buildActivity(com.lanrera.zxbook.common.account.BindAccountActivity.class).setup().get();
        // The bind page registers itself as the AuthManager host, as the main screen does in the
        // sign-in test.
        AuthManager.getInstance().authRegister(bind);
        android.support.v7.widget.RecyclerView options = bind.findViewById(R.id.recyclerView);
        idleUntil(() -> options != null && options.getChildCount() > 0);
        View row = null;
        // Picks the option row labelled either phone bind or phone login; if both labels match,
        // the last matching row wins.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (withText(options.getChildAt(i), bind.getString(R.string.zx_phone_bind)) != null
                    || withText(options.getChildAt(i), bind.getString(R.string.zx_phone_login)) != null) {
                row = options.getChildAt(i);
            }
        }
        row.performClick();
        // The phone page is started for a result by the bind page, so its intent is read from the
        // bind page's shadow.
        idleUntil(() -> shadowOf(bind).peekNextStartedActivityForResult() != null);
        Activity page = Robolectric.buildActivity(TitleActivity.class, shadowOf(bind).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) page.findViewById(R.id.et_input_phone_num)).setText(phone);
        page.findViewById(R.id.btn_get_verity_code).performClick();
        idleUntil(() -> UserService.smsCode(phone) != null);
        ((EditText) page.findViewById(R.id.et_input_verify_code)).setText(UserService.smsCode(phone));
        page.findViewById(R.id.btn_phone_login).performClick();
        // the bind holds the account (UserManager) until it is done: wait for its word, not on the account
        idleUntil(() -> bind.getString(R.string.zx_bind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(phone, UserManager.getInstance().getCurrentUser().phone);

        User user = UserManager.getInstance().getCurrentUser();
        // The id is unchanged, so the phone was bound to the guest account and no new account
        // replaced it.
        assertEquals(guestId, user.id);
        assertTrue(GuestManager.getInstance().hasBindAccount(user));
    }
}
