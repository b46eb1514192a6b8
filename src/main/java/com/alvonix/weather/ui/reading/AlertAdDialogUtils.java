/*
 * Inflates the ad layout, starts loading the ad into its container, then shows that layout in an
 * alert dialog whose one button closes the ad.
 */
package com.alvonix.weather.ui.reading;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.alvonix.weather.R;
import com.obmevel.android.ad.AdxApi;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.common.log.LOG;

/**
 * A dialog holding one native express ad, closed with its button.
 */
public class AlertAdDialogUtils {
    private static final String TAG = "AlertAdDialogUtils";

    public static void show(Activity activity) {
        View view = View.inflate(activity, R.layout.layout_alert_native, null);
        LinearLayout adContainer = view.findViewById(R.id.native_container);
        // The ad is loaded before the dialog exists, into the container of the inflated view that
        // the dialog then shows. This is null when the ad library failed.
        final NativeExpressAd ad = load(activity, adContainer);
        new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button also dismisses the dialog; the ad is closed only when load
                        // returned one.
                        if (ad != null) {
                            ad.close();
                        }
                    }
                })
                .create().show();
    }

    private static NativeExpressAd load(Activity activity, LinearLayout containerView) {
        try {
            NativeExpressAd ad = AdxApi.getNativeExpressAd(activity);
            ad.setContainerView(containerView);
            ad.setSlotId("adx.nativeexpress.003");
            ad.setSlotViewSize(360, 300);
            ad.load(1);
            ad.show();
            return ad;
        } catch (Exception e) {
            LOG.e(TAG, "load native express AD failed: " + e, e);
            return null;
        }
    }
}
