/*
 * Checks RedPointStore's per-user flags. Before each test, the store's application is set to
 * Robolectric's through AppUtils. Users 7 and 8 show that turning a key off for one user leaves
 * another user's key on. User 9 shows that removeUnregisteredKeys leaves no red point once its
 * only entry left is off.
 */
package com.lanrera.zxbook.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.user.account.RedPointStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The red dots on the user page's entries: new ones show, a tapped one stays off, per user. */
@RunWith(RobolectricTestRunner.class)
public class RedPointStoreTest {

    @Before
    public void setUp() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newEntryShowsUntilTurnedOffForThatUserOnly() {
        // A key never set for a user reads as enabled.
        assertTrue(RedPointStore.isRedPointEnabled(7, "bind"));
        RedPointStore.setRedPointEnabled(7, "bind", false);

        assertFalse(RedPointStore.isRedPointEnabled(7, "bind"));
        // With its only touched key turned off, user 7 has no red point left.
        assertFalse(RedPointStore.hasAnyRedPoint(7));
        // The same key for another user is untouched.
        assertTrue(RedPointStore.isRedPointEnabled(8, "bind"));
    }

    @Test
    public void cleanupDropsEntriesThePageNoLongerHas() {
        RedPointStore.setRedPointEnabled(9, "gone_entry", true);
        RedPointStore.isRedPointEnabled(9, "my_feedback");
        RedPointStore.setRedPointEnabled(9, "my_feedback", false);

        // After cleanup, gone_entry no longer counts even though it was set on, and my_feedback is
        // off, so nothing shows.
        RedPointStore.removeUnregisteredKeys(9);

        assertFalse(RedPointStore.hasAnyRedPoint(9));
    }
}
