// Part of the AnyThink stand-in: the placeholder ad every stand-in load delivers (one solid shape with a word).
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public final class PlaceholderAd {
    public static final int NETWORK_FIRM_ID = 0;

    private PlaceholderAd() {
    }

    /** The SDK has no ad without a placement id; any other id gets the placeholder. */
    public static AdError check(String placementId) {
        return TextUtils.isEmpty(placementId) ? new AdError("4001", "placement id is empty") : null;
    }

    public static ATAdInfo info(String placementId) {
        return new ATAdInfo(NETWORK_FIRM_ID, placementId);
    }

    public static TextView view(Context context, int minHeightDp) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFF3F7FBF);
        view.setMinHeight((int) (minHeightDp * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
