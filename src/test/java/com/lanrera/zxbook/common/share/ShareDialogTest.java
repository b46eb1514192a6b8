/*
 * Initialises ShareManager, shows a ShareDialog on a bare activity and gathers every platform the
 * listener reports into a list. The dialog's RecyclerView is measured and laid out by hand so that
 * its rows become child views that can be clicked. The test checks that four rows are offered and
 * that a click on the third reports QQ.
 */
package com.lanrera.zxbook.common.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The share dialog offers WeChat, Moments, QQ and Qzone, and reports the one picked. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void dialogOffersThePlatformsAndReportsThePick() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication());
        // A normal permission, granted on install on a device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ShareManager.getInstance().init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SharePlatform> picked = new ArrayList<>();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setListener(picked::add);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt(2)
        // would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 200);
        // Runs work the dialog and list posted to the main looper before the rows are counted and
        // clicked.
        ShadowLooper.idleMainLooper();

        assertEquals(4, list.getAdapter().getItemCount());
        list.getChildAt(2).performClick();
        assertEquals(SharePlatform.QQ, picked.get(0));
    }
}
