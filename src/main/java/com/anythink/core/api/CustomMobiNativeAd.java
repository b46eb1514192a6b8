/*
 * Wraps a view the SDK has already rendered in a width-filling FrameLayout so the framework treats
 * it as an express ad. With a null view no layout is built, and both overrides fall back to
 * non-express behavior.
 */
package com.anythink.core.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public class CustomMobiNativeAd extends CustomNativeAd {

    private FrameLayout layout;

    public CustomMobiNativeAd(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout = new FrameLayout(context);
        layout.setLayoutParams(rootParam);
        layout.removeAllViews();
        layout.addView(view);
    }

    @Override
    public View getAdMediaView(Object... objects) {
        // Returns the wrapper only when the constructor received a view; otherwise it uses the
        // superclass result.
        return layout != null ? layout : super.getAdMediaView(objects);
    }

    @Override
    public boolean isNativeExpress() {
        return layout != null;
    }
}
