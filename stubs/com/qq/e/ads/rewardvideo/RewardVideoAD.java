// Stand-in for GDT's (com.qq.e) RewardVideoAD: the "video" plays at once (show, expose, complete, reward, close).
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000;

    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this(context, null, posId, listener, true);
    }

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(4001, "no position id"));
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    /**
     * All callbacks fire at once within this one call, whereas GDT plays the video on its own
     * screen and reports completion, reward and close as they happen.
     */
    public void showAD() {
        if (expireTimestamp == 0 || SystemClock.elapsedRealtime() >= expireTimestamp) {
            listener.onError(new AdError(4014, "ad not loaded or expired"));
            return;
        }
        expireTimestamp = 0;
        listener.onADShow();
        listener.onADExpose();
        listener.onVideoComplete();
        listener.onReward();
        listener.onADClose();
    }
}
