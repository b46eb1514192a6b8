/*
 * Registers three authorities with the AuthorityManager singleton. It checks that authorize picks
 * the authority whose getAuthType matches the requested type and returns that authority's result,
 * while unavailable or unregistered types end in an AuthorityException whose message says why.
 * assertFails turns a missing exception into an AssertionError naming the type.
 */
package com.lanrera.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrera.android.auth.flyme.FlymeAuthority;
import com.lanrera.android.auth.wx.WxAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AuthorityManager routes a sign-in to the authority of its type; WeChat and Flyme are not on this device. */
@RunWith(RobolectricTestRunner.class)
public class AuthorityManagerTest {

    @Test
    public void signInGoesToTheRegisteredAuthorityOfItsType() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WxAuthority.getInstance().setAppId("wx-test");
        AuthorityManager.getInstance().addAuthority(WxAuthority.getInstance());
        AuthorityManager.getInstance().addAuthority(FlymeAuthority.getInstance());
        // This inline authority returns a code built from the activity's class name, which shows
        // the manager passes the caller's own activity through.
        AuthorityManager.getInstance().addAuthority(new IAuthority() {
            @Override
            public String authorize(Activity a) {
                return "code-for-" + a.getClass().getSimpleName();
            }

            @Override
            public String getAuthType() {
                return "PhoneAuthority";
            }
        });

        assertEquals("code-for-Activity", AuthorityManager.getInstance().authorize(activity, "PhoneAuthority"));
        assertFails(activity, "WxAuthority", "WeChat is not installed");
        assertFails(activity, "FlymeAuthority", "Flyme account service is not available");
        // QQAuthority is never registered, so the manager finds no authority for it, and its
        // message names the null authority.
        assertFails(activity, "QQAuthority", "authority == null");
    }

    private static void assertFails(Activity activity, String type, String message) {
        try {
            AuthorityManager.getInstance().authorize(activity, type);
            // AssertionError is not caught by the AuthorityException clause, so it escapes the try
            // and fails the test.
            throw new AssertionError(type + " signed in");
        } catch (AuthorityException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
