/*
 * Checks that UserTagManager reports a reading behaviour until the server accepts it. sent()
 * counts the behaviour requests the backend has seen, and awaitSent() waits for a count. An
 * accepted tag must be sent once even when recorded twice. A refused tag must be sent again on the
 * next call and never stored.
 */
package com.lanrera.zxbook.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanrera.testing.TestBackend;
import com.lanrera.zxbook.user.tag.UserTagManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import backend.Backend;
import backend.UserService;

/** Reading-preference tags: each behaviour reaches the server once it is accepted, and only then stops being sent. */
@RunWith(RobolectricTestRunner.class)
public class UserTagManagerTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * This counts every request in Backend.seen() that has the recordUserBehavior path and this
     * behaviour parameter.
     */
    private static int sent(String behavior) throws InterruptedException {
        int count = 0;
        for (Backend.Request request : Backend.seen()) {
            if ("/system/recordUserBehavior".equals(request.path) && behavior.equals(request.param("behavior"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The method polls up to 100 times at 50 ms intervals for the count. It then waits 200 ms more
     * so that one extra late send would also be counted.
     */
    private static void awaitSent(String behavior, int count) throws InterruptedException {
        for (int i = 0; i < 100 && sent(behavior) < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    @Test
    public void acceptedBehaviourIsRecordedOnce() throws Exception {
        UserTestSupport.init();
        UserTagManager.getInstance().recordUserBehavior2("read_txt");
        awaitSent("read_txt", 1);
        UserTagManager.getInstance().recordUserBehavior2("read_txt");
        // Half a second is allowed for a second send to appear, if the manager made one.
        Thread.sleep(500);

        assertEquals(1, sent("read_txt"));
        // the manager keeps the network setting it was first made with: the request names its user
        String uid = null;
        for (Backend.Request request : Backend.seen()) {
            if ("read_txt".equals(request.param("behavior"))) {
                // The uid header of the last matching request names the user the server stored the
                // behaviour for.
                uid = request.header("uid");
            }
        }
        assertEquals(1, Collections.frequency(UserService.behaviors(uid), "read_txt"));
    }

    @Test
    public void refusedBehaviourIsSentAgain() throws Exception {
        UserTestSupport.init();
        // The server refuses this tag, so the manager must send it again on the next call.
        UserTagManager.getInstance().recordUserBehavior2("Bad-Tag");
        awaitSent("Bad-Tag", 1);
        UserTagManager.getInstance().recordUserBehavior2("Bad-Tag");
        awaitSent("Bad-Tag", 2);

        assertEquals(2, sent("Bad-Tag"));
        // Nothing is stored for the guest uid -1.
        assertFalse(UserService.behaviors("-1").contains("Bad-Tag"));
    }
}
