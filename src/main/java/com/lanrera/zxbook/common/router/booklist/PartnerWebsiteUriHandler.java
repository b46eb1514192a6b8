/*
 * Opens PartnerWebsiteActivity for the /partner_website route with the url and title parameters
 * and two boolean flags.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.router.RouteTarget;
import com.lanrera.zxbook.hybrid.partner.PartnerWebsiteActivity;

public class PartnerWebsiteUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/partner_website";
    }

    @Override
    public void open(Context context, Uri uri) {
        String url = uri.getQueryParameter("url");
        String title = uri.getQueryParameter("title");
        // enableRefresh is off only for "false" and needToken is on only for "true", both in any
        // case, so a link with neither parameter gets refresh without a token.
        PartnerWebsiteActivity.start(context, url, title,
                !Boolean.FALSE.toString().equalsIgnoreCase(uri.getQueryParameter("enableRefresh")),
                Boolean.TRUE.toString().equalsIgnoreCase(uri.getQueryParameter("needToken"))
        );
    }
}
