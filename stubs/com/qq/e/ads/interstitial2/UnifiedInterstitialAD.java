// Stand-in for GDT's (com.qq.e) UnifiedInterstitialAD: a placeholder ad in a dialog, calling the listener.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        // Unlike the SDK, no ad is requested from a server: any non-empty position id counts as
        // received on the next main-loop turn, with onVideoCached straight after.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "no position id"));
                return;
            }
            loaded = true;
            listener.onADReceive();
            listener.onVideoCached();
        });
    }

    public void showAsPopupWindow(Activity activity) {
        if (!loaded || dialog != null || activity.isFinishing()) {
            return;
        }
        TextView word = new TextView(activity);
        word.setText("AD");
        word.setTextColor(Color.WHITE);
        word.setGravity(Gravity.CENTER);
        word.setBackgroundColor(0xFF3F7FBF);
        int side = (int) (240 * activity.getResources().getDisplayMetrics().density);
        word.setMinimumWidth(side);
        word.setMinimumHeight(side);
        word.setOnClickListener(v -> {
            listener.onADClicked();
            listener.onADLeftApplication();
        });
        dialog = new Dialog(activity);
        dialog.setContentView(word);
        dialog.setOnDismissListener(d -> {
            dialog = null;
            listener.onADClosed();
        });
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        loaded = false;
    }
}
