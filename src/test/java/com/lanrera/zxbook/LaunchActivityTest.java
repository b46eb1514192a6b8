/*
 * Drives three launches of LaunchActivity on a channel that shows the agreement dialog. The first
 * refuses, the second agrees and completes the permission round trip to MainActivity, and the
 * third checks that no dialog reappears. PermissionUtil keeps a static granted flag and
 * ChannelUtil keeps the channel for the process. The @Before therefore resets the flag by
 * reflection, and the @After sets the channel back to "weather" for the other test classes.
 */
package com.lanrera.zxbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.zxbook.utils.CtaHelper;
import com.lanrera.zxbook.utils.PermissionUtil;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Consent on a channel that asks for it: refuse closes, agree goes on to permissions and the main screen, and is kept. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /** A granted result is kept for the process (the suite shares one): each test starts ungranted. */
    @Before
    public void forgetGrantedPermissions() throws Exception {
        // permissionsGranted is private and static, so it is reached by reflection and set with a
        // null instance.
        Field field = PermissionUtil.class.getDeclaredField("permissionsGranted");
        field.setAccessible(true);
        field.setBoolean(null, false);
    }

    @After
    public void restoreChannel() {
        // Runs even when the test fails, so later classes never inherit this test's channel.
        ChannelUtil.updateFromServer(RuntimeEnvironment.getApplication(), "weather");
    }

    @Test
    public void agreementDecidesTheWayOnAndIsRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        // The channel is read once a process: the server's word is what changes it afterwards.
        ChannelUtil.updateFromServer(app, "yybtg");
        InitHelper.init(app);

        ActivityController<LaunchActivity> refused = Robolectric.buildActivity(LaunchActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog);
        // The click posts its work; idling the main looper runs it before the checks.
        dialog.findViewById(R.id.tv_agreement_refuse).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(refused.get().isFinishing());
        assertFalse(CtaHelper.getInstance().isPermissionGranted());

        ActivityController<LaunchActivity> agreed = Robolectric.buildActivity(LaunchActivity.class).setup();
        Dialog second = ShadowDialog.getLatestDialog();
        // The second launch shows a new dialog, not the refused one.
        assertNotSame(dialog, second);
        second.findViewById(R.id.tv_agreement_agree).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CtaHelper.getInstance().isPermissionGranted());
        ShadowActivity.PermissionsRequest request = shadowOf(agreed.get()).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // Both the shadow's permission state and the activity callback are set, as the system
        // would do when the user grants.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, in the same order, delivered with the
        // request's own code.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        agreed.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the oldest started intent off Robolectric's queue.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The choice is kept: the next launch shows no agreement.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }
}
