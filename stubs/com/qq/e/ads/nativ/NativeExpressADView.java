// Stand-in for GDT's (com.qq.e) NativeExpressADView: a placeholder ad (one solid shape with a word on it).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD ad;
    private final AdData data;
    private boolean destroyed;

    NativeExpressADView(Context context, NativeExpressAD ad, String posId) {
        super(context);
        this.ad = ad;
        this.data = new AdData("AD " + posId);
        setOnClickListener(v -> {
            if (!destroyed) {
                ad.listener.onADClicked(this);
            }
        });
    }

    /**
     * Reports render success and then exposure at once, on the caller's thread; GDT renders
     * asynchronously and reports exposure only when the ad is shown.
     */
    public void render() {
        if (destroyed) {
            ad.listener.onRenderFail(this);
            return;
        }
        removeAllViews();
        TextView word = new TextView(getContext());
        word.setText("AD");
        word.setTextColor(Color.WHITE);
        word.setGravity(Gravity.CENTER);
        word.setBackgroundColor(0xFF3F7FBF);
        int h = ad.size.getHeight() > 0 ? (int) (ad.size.getHeight() * getResources().getDisplayMetrics().density)
                : LayoutParams.WRAP_CONTENT;
        word.setMinHeight((int) (60 * getResources().getDisplayMetrics().density));
        addView(word, new LayoutParams(LayoutParams.MATCH_PARENT, h));
        ad.listener.onRenderSuccess(this);
        ad.listener.onADExposure(this);
    }

    public AdData getBoundData() {
        return data;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
