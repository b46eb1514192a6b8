/*
 * Opens RewardVideoActivity for the /reward_video route with the source (an empty string if
 * missing), the fixed request id "H5", the tip and an award-info flag.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class RewardVideoUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/reward_video";
    }

    @Override
    public void open(Context context, Uri uri) {
        String source = uri.getQueryParameter("source");
        source = source == null ? "" : source;
        String requestId = "H5";
        String tip = uri.getQueryParameter("tip");
        // getBooleanQueryParameter gives false when the parameter is absent and also for "false"
        // or "0"; any other value, even an empty one, counts as true.
        boolean fetchAwardInfo = uri.getBooleanQueryParameter("fetchAwardInfo", false);
        RewardVideoActivity.startWithAwardFlag(context, source, requestId, tip, fetchAwardInfo);
    }
}
