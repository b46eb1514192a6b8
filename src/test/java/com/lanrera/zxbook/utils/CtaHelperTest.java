/*
 * Drives the CtaHelper singleton through the consent flow under Robolectric. A reset by reflection
 * clears the process-wide flags, queue and callbacks before each test. One test queues runnables
 * and checks that they run only once consent and two runtime permissions are both present, and
 * that a second init reads the stored choice. The other checks that init reports granted at once
 * when consent is not required.
 */
package com.lanrera.zxbook.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.lanrera.android.config.ConfigManager;
import com.lanrera.android.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Consent: what waits for it, what lets the waiting run, and that the choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class CtaHelperTest {

    /** Grants, the queue and the fetched-config flag last the process (the suite shares one): each test starts afresh. */
    @Before
    public void startAsANewProcess() throws Exception {
        // The fields are private, so they are reached by reflection; if one is renamed,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        Field field = PermissionUtil.class.getDeclaredField("permissionsGranted");
        field.setAccessible(true);
        // The field is static, hence the null receiver.
        field.setBoolean(null, false);
        CtaHelper cta = CtaHelper.getInstance();
        // Both fields are cast to Collection and cleared in place; a runnable or callback left
        // from an earlier test would otherwise fire here and break the ordered asserts below.
        for (String name : new String[]{"callbacks", "pendingRunnables"}) {
            field = CtaHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Collection<?>) field.get(cta)).clear();
        }
        // If configUpdated were left true, the assertFalse right after consent would fail.
        field = CtaHelper.class.getDeclaredField("configUpdated");
        field.setAccessible(true);
        field.setBoolean(cta, false);
    }

    @Test
    public void queuedStartupRunsOnlyAfterConsentAndPermissionsAndConsentIsRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.setApplication(app);
        ConfigManager.getInstance().init(app);
        CtaHelper cta = CtaHelper.getInstance();
        // The boolean true makes consent required, and the lambda returns null for any activity;
        // consent is given directly by grantPermission further down.
        cta.init(app, true, activity -> null);
        List<String> ran = new ArrayList<>();
        List<String> ready = new ArrayList<>();
        // The callback records each readiness announcement, and the assert later expects exactly
        // one.
        cta.addCallback(() -> ready.add("ready"));

        assertFalse(cta.isPermissionGranted());
        // Before consent, runWhenReady only queues, so "stats" stays unrun.
        cta.runWhenReady(() -> ran.add("stats"));
        assertTrue(ran.isEmpty());

        // Consent without the storage and phone permissions still waits.
        cta.grantPermission();
        assertTrue(cta.isPermissionGranted());
        assertTrue(ran.isEmpty());
        // The config update waits on the same readiness, so it has not happened yet.
        assertFalse(cta.isConfigUpdated());

        // With both grants in place, the next runWhenReady flushes the queue: the queued "stats"
        // runs first, then "push" itself, which gives the order asserted below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        cta.runWhenReady(() -> ran.add("push"));
        assertEquals(Arrays.asList("stats", "push"), ran);
        // Readiness was announced once, not once per runnable.
        assertEquals(Arrays.asList("ready"), ready);
        assertTrue(cta.isConfigUpdated());

        // The next start reads the stored choice: no dialog is needed again.
        cta.init(app, true, activity -> null);
        // The stored consent is read back without grantPermission; the permissions are still
        // granted from above, so "again" runs at once.
        assertTrue(cta.isPermissionGranted());
        cta.runWhenReady(() -> ran.add("again"));
        assertEquals(Arrays.asList("stats", "push", "again"), ran);
    }

    @Test
    public void withoutRequiredConsentEverythingIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Here only isPermissionGranted is checked, so no permissions are granted first.
        CtaHelper.getInstance().init(app, false, activity -> null);
        assertTrue(CtaHelper.getInstance().isPermissionGranted());
    }
}
