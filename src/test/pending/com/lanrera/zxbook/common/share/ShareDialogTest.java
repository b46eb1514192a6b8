package com.lanrera.zxbook.common.share;

import static org.junit.Assert.assertEquals;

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
        ShareManager.getInstance().init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SharePlatform> picked = new ArrayList<>();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setListener(picked::add);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 200);
        ShadowLooper.idleMainLooper();

        assertEquals(4, list.getAdapter().getItemCount());
        list.getChildAt(2).performClick();
        assertEquals(SharePlatform.QQ, picked.get(0));
    }
}
