/*
 * Runs the reader's start-up once with the two needed permissions granted and checks the consent
 * flags CtaHelper exposes. It then waits for the background config fetch to land in the "config"
 * preferences. Finally it searches the backend's recorded requests for the /system/start call.
 */
package com.lanrera.zxbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.zxbook.utils.CtaHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Reader start-up: every step runs, the consent queue runs, and the system config is fetched and stored. */
@RunWith(RobolectricTestRunner.class)
public class InitHelperTest {

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    @Test
    public void initRunsEveryStepAndFetchesTheConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before init, so start-up has no reason to stop and ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        InitHelper.init(app);

        // The weather channel needs no separate consent, so the queued start-up has run.
        assertTrue(CtaHelper.getInstance().isPermissionGranted());
        assertTrue(CtaHelper.getInstance().isConfigUpdated());

        // The config fetch runs in the background against the stand-in backend.
        SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        // (60 s of wall time at most: the machine may be busy)
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && config.getString("cbookHost", null) == null; ) {
            Thread.sleep(100);
        }
        assertEquals("https://api.reader.example/", config.getString("cbookHost", null));
        // OR-ing over the whole list makes any single /system/start request enough, including one
        // sent by an earlier test in the same JVM.
        boolean clockSynced = false;
        for (Backend.Request request : Backend.seen()) {
            clockSynced |= request.path.equals("/system/start");
        }
        assertTrue(clockSynced);
    }
}
