/*
 * For the /coin_recharge route, a link without a hasLogin=true marker is sent to
 * RouterLoginActivity with a retry URI; otherwise RechargePlanActivity opens with fixed arguments.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.router.RouteTarget;
import com.lanrera.zxbook.common.router.RouterLoginActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;

public class CoinRechargeUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/coin_recharge";
    }

    @Override
    public void open(Context context, Uri uri) {
        // appendQueryParameter adds a value rather than replacing one, so ?hasLogin=false becomes
        // ?hasLogin=false&hasLogin=true; getQueryParameter returns the first value, "false", and
        // only the list check finds the appended "true".
        boolean hasLogin = Boolean.TRUE.toString().equalsIgnoreCase(uri.getQueryParameter("hasLogin"))
                || uri.getQueryParameters("hasLogin").contains(Boolean.TRUE.toString());
        if (!hasLogin) {
            Uri retryUri = uri.buildUpon()
                    .appendQueryParameter("hasLogin", String.valueOf(Boolean.TRUE))
                    .build();
            RouterLoginActivity.start(context, retryUri);
            return;
        }

        RechargePlanActivity.startFromContext(context, 5,"normal");
    }
}
