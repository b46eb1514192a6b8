/*
 * Exercises FuncEnable.sync against the test backend by counting requests to the config path and
 * moving the stored last-sync time. A last sync 31 minutes ago must trigger a sync, a
 * just-finished one must not, and one an hour ahead, as after the clock moved back, must trigger
 * again. Each sync is expected to make exactly two requests to that path.
 */
package com.alvonix.weather.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvonix.weather.store.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The config sync with the config service: ad and welfare switches, at most every 30 minutes. */
@RunWith(RobolectricTestRunner.class)
public class FuncEnableTest {
    @BeforeClass
    public static void backend() {
        com.lanrera.testing.TestBackend.start();
    }

    private static long configRequests() {
        // Counts include requests made before this test, so the test compares against a baseline,
        // not zero.
        return Backend.seen().stream().filter(r -> "/adx/api/conf/v1".equals(r.path)).count();
    }

    /** Waits until the config service has been asked n more times and the answers are stored. */
    private static void awaitRequests(long n, Context context) throws InterruptedException {
        // Polls up to 100 rounds of 50 ms, about 5 s, until the count is reached and the "fuli"
        // key exists; the extra 200 ms lets the remaining writes land.
        for (int i = 0; i < 100 && (configRequests() < n || !SPUtils.contains(context, "fuli")); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    @Test
    public void syncStoresTheSwitchesAndWaitsThirtyMinutes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Thread.sleep(500); // a sync the application started settles first
        // A last sync 31 minutes back puts it past the 30-minute interval.
        SPUtils.put(context, "light_version.lastsynctime", System.currentTimeMillis() - 31 * 60 * 1000L);
        long before = configRequests();
        FuncEnable.sync(context);
        awaitRequests(before + 2, context);
        assertEquals(before + 2, configRequests());
        assertEquals(true, SPUtils.get(context, "ad", false));
        assertEquals(false, SPUtils.get(context, "fuli", true));
        assertTrue(FuncEnable.hasAd(context));

        // within the interval: no request
        FuncEnable.sync(context);
        // A request that must not happen has nothing to wait for, so a fixed 300 ms pause gives
        // one time to show up.
        Thread.sleep(300);
        assertEquals(before + 2, configRequests());

        // the interval passed
        SPUtils.put(context, "light_version.lastsynctime", System.currentTimeMillis() - 31 * 60 * 1000L);
        FuncEnable.sync(context);
        awaitRequests(before + 4, context);
        assertEquals(before + 4, configRequests());

        // the clock went back
        SPUtils.put(context, "light_version.lastsynctime", System.currentTimeMillis() + 60 * 60 * 1000L);
        FuncEnable.sync(context);
        awaitRequests(before + 6, context);
        assertEquals(before + 6, configRequests());
    }
}
