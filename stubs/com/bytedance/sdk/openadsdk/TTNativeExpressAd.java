// Stand-in for Pangle's (com.bytedance.sdk) TTNativeExpressAd: renders a placeholder ad (one solid shape with a word).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Renders synchronously and reports onAdShow at once, before the view is shown, where Pangle
     * renders asynchronously and reports a show on exposure.
     */
    public void render() {
        if (listener == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFF3F7FBF);
        float height = slot.expressHeight > 0 ? slot.expressHeight : 60;
        view.setMinHeight((int) (height * density));
        view.setOnClickListener(v -> listener.onAdClicked(v, 1));
        listener.onRenderSuccess(view, slot.expressWidth, height);
        listener.onAdShow(view, 1);
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(android.view.View view, int type);

        void onAdShow(android.view.View view, int type);

        void onRenderFail(android.view.View view, String msg, int code);

        void onRenderSuccess(android.view.View view, float width, float height);
    }
}
