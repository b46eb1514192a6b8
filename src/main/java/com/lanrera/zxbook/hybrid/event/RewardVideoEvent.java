/*
 * Reports the end of a reward video to the web page. The instance listens on AdHelper from
 * construction until destroy. Each finish callback becomes a JSON object holding the completed and
 * error flags.
 */
package com.lanrera.zxbook.hybrid.event;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoFinishListener;

/**
 * 激励广告观看事件
 */
public class RewardVideoEvent extends EventBase implements RewardVideoFinishListener {
    public RewardVideoEvent() {
        AdHelper.getInstance().addRewardVideoListener(this);
    }

    @Override
    public void onDestroy() {
        AdHelper.getInstance().removeRewardVideoListener(this);
        super.onDestroy();
    }

    @Override
    public void onRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean completed, boolean hasError) {
        // The award info argument is left out, so only the two flags reach the page. For example,
        // a video closed early without error sends completed false and error false.
        JsonObject data = new JsonObject();
        data.addProperty("completed", completed);
        data.addProperty("error", hasError);
        onEvent(data);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.RewardVideoEvent";
    }
}
