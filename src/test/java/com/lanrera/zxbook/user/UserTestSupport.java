/*
 * Static helpers that let tests act as the app's user. init() sets up the network with a
 * NetworkConfig that reads the static uid and token on every request, so setting those fields
 * switches the user without another init. consent() grants permissions and the consent dialog.
 * freshGuest() logs out and auto-logs-in a guest, and signIn() signs in a phone user. idleUntil()
 * runs the main looper while background work finishes. rowOf() and withText() find views in a
 * layout. GuestTest bundles the backend start and a fresh guest for each test.
 */
package com.lanrera.zxbook.user;

import org.junit.Before;
import org.junit.BeforeClass;

import android.app.Application;

import com.lanrera.android.logger.LogHandler;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthService;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.zxbook.utils.CtaHelper;
import com.lanrera.testing.TestBackend;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Interceptor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's part in a test: consent given ({@link #consent}), waiting for the app's background work
 * ({@link #idleUntil}), finding a control by its word ({@link #withText}). {@link #init} sets the network up as the reader's start does (InitHelper); the requests carry the uid and
 * token set here (uid -1 and no token: nobody signed in).
 */
public final class UserTestSupport {
    /**
     * The config made in init() reads these fields at call time. -1 and an empty token mean nobody
     * is signed in, and tests that change them put these values back.
     */
    public static long uid = -1;
    public static String token = "";

    /** A job test's set-up: the stand-in backend, and a fresh guest signed in before each test. */
    public abstract static class GuestTest {
        @BeforeClass
        public static void backend() {
            TestBackend.start();
        }

        @Before
        public void guest() throws Exception {
            freshGuest();
        }
    }

    private UserTestSupport() {
    }

    public static void init() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.setApplication(app);
        NetworkManager.getInstance().init(app);
        // Fixed device and version values, with no interceptors or log handler. Only uid() and
        // accessToken() change between tests, through the static fields.
        ApiServiceFactory.getInstance().init(app, new NetworkConfig() {
            @Override public String baseUrl() { return "https://api.reader.example/"; }
            @Override public long uid() { return uid; }
            @Override public String pushId() { return null; }
            @Override public String pushType() { return null; }
            @Override public String uniqueId() { return "unique"; }
            @Override public String accessToken() { return token; }
            @Override public boolean refreshToken() { return false; }
            @Override public void onEvent(String event, String url, Map<String, String> map) { }
            @Override public List<Interceptor> interceptors() { return null; }
            @Override public LogHandler logHandler() { return null; }
            @Override public String getZxUdid() { return "udid"; }
            @Override public String androidId() { return "android-id"; }
            @Override public int versionCode() { return 1; }
            @Override public String versionName() { return "1.0"; }
        });
    }

    /**
     * The user agrees to the consent dialog and grants the permissions the app asks first (with the
     * network state one a device grants at install).
     */
    public static void consent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Marks the consent as given in the app, in addition to the Android permissions granted
        // above.
        CtaHelper.getInstance().grantPermission();
    }

    /**
     * Consent given and a fresh guest signed in by the app's auto-login (whoever an earlier test left
     * signed in is logged out first).
     */
    public static void freshGuest() throws InterruptedException {
        consent();
        // Logout comes first so that the auto-login makes a new guest instead of keeping a user
        // left by an earlier test.
        com.lanrera.zxbook.user.account.UserManager.getInstance().logout();
        // autoLogin runs on its own thread while idleUntil runs the main looper, so any work it
        // posts there can finish. Login is done when the thread ends.
        Thread login = new Thread(() -> com.lanrera.zxbook.user.account.UserManager.getInstance().autoLogin());
        login.start();
        idleUntil(() -> !login.isAlive());
    }

    /** Signs a user of this phone number in (a new account, with no purchase or recharge yet). */
    public static long signIn(String phone) throws Exception {
        consent();
        // The calls run off the main thread. get() waits for the uid and rethrows any failure
        // wrapped in an ExecutionException.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
            AuthService auth = ApiServiceFactory.getInstance().create(AuthService.class);
            auth.getValidateCode(com.lanrera.zxbook.base.config.Config.FUSER_HOST.getValue(), "phone", "app", phone, "device");
            AuthEntity entity = auth.validatePhoneToken(com.lanrera.zxbook.base.config.Config.FUSER_HOST.getValue(), "phone", "app",
                    backend.UserService.smsCode(phone), phone).getValue();
            // The uid returned is the id of the user completeLogin makes from the validated
            // entity.
            return com.lanrera.zxbook.user.account.UserManager.getInstance().completeLogin(entity, false).id;
        }).get();
    }

    /** Runs the main looper while background work goes on, until done (60 s of wall time at most: the machine may be busy). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper 100 ms and sleeps 20 ms. The loop ends when done holds or
        // 60 s pass, and the assertion after it fails if done still does not hold.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The row of the list that holds the view. */
    public static View rowOf(ViewGroup list, View inside) {
        // inside must lie within list. The walk climbs parents until the current view's parent is
        // list, and that view is the row.
        View row = inside;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    public static View withText(View view, String text) {
        // contentEquals compares the full text exactly, so a partial match does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth-first in child order. It returns the first match, and null if no
        // TextView has the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
