/*
 * Guards the /page_pay route behind the same hasLogin marker as coin recharge, sending the URI to
 * RouterLoginActivity with hasLogin=true appended when the marker is absent. Once past the guard,
 * it parses amount, credits, gift credits, plan id, package id and a bind flag from the query
 * string and opens DialogActivity's recharge flow with them.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.router.RouteTarget;
import com.lanrera.zxbook.common.router.RouterLoginActivity;
import com.lanrera.zxbook.user.recharge.DialogActivity;

public class PagePayUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/page_pay";
    }

    @Override
    public void open(Context context, Uri uri) {
        // The list check finds a true appended after an earlier hasLogin value, which
        // getQueryParameter alone would miss.
        boolean hasLogin = Boolean.TRUE.toString().equalsIgnoreCase(uri.getQueryParameter("hasLogin"))
                || uri.getQueryParameters("hasLogin").contains(Boolean.TRUE.toString());
        if (!hasLogin) {
            Uri retryUri = uri.buildUpon()
                    .appendQueryParameter("hasLogin", String.valueOf(Boolean.TRUE))
                    .build();
            RouterLoginActivity.start(context, retryUri);
            return;
        }

        int payAmount = 0;
        int credits = 0;
        int creditsGift = 0;
        long metaShopPlanId = 0;
        long metaShopItemId = 0;
        boolean bindAccount;
        String payAmountStr = uri.getQueryParameter("payAmount");
        String creditsStr = uri.getQueryParameter("credits");
        String creditsGiftStr = uri.getQueryParameter("creditsGift");
        String metaShopItemIdStr = uri.getQueryParameter("packageId");
        String metaShopPlanIdStr = uri.getQueryParameter("rechargePlanId");
        String bindAccountStr = uri.getQueryParameter("bindAccount");
        // The parses run in order inside one try, so the first missing or non-numeric value stops
        // the rest: with payAmount=6 and credits absent, payAmount stays 6, every later number
        // stays 0 and bindAccount becomes false.
        try {
            payAmount = Integer.valueOf(payAmountStr);
            credits = Integer.valueOf(creditsStr);
            creditsGift = Integer.valueOf(creditsGiftStr);
            metaShopPlanId = Long.valueOf(metaShopPlanIdStr);
            metaShopItemId = Long.valueOf(metaShopItemIdStr);
            // Once the numbers parse, bindAccount is true unless the parameter is "false" in any
            // case, so a missing bindAccount counts as true.
            bindAccount = !Boolean.FALSE.toString().equalsIgnoreCase(bindAccountStr);
        } catch (Exception e) {
            Logger.w("deal data error ", e);
            bindAccount = false;
        }
        DialogActivity.startRechargeFromContext(context, payAmount, metaShopPlanId, metaShopItemId,credits, creditsGift, "", bindAccount);
    }
}
