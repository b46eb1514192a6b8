// Stand-in for AnyThink's ATRewardVideoAd: loads a placeholder; showing "plays" it at once (start, end, reward, close).
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.PlaceholderAd;

import java.util.Map;

public class ATRewardVideoAd {
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the extras, which AnyThink passes to its ad sources.
     */
    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void load() {
        handler.post(() -> {
            AdError error = PlaceholderAd.check(placementId);
            if (error != null) {
                listener.onRewardedVideoAdFailed(error);
                return;
            }
            ready = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Ignores the activity and opens no screen.
     */
    public void show(Activity activity) {
        ATAdInfo info = PlaceholderAd.info(placementId);
        if (!ready) {
            listener.onRewardedVideoAdPlayFailed(new AdError("4002", "ad is not ready"), info);
            return;
        }
        ready = false;
        handler.post(() -> {
            listener.onRewardedVideoAdPlayStart(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
            listener.onRewardedVideoAdClosed(info);
        });
    }
}
