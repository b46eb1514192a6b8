/*
 * Opens the main screen's book store for the pageId and channel query parameters of a /ranklist
 * link.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class RankListUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/ranklist";
    }

    @Override
    public void open(Context context, Uri uri) {
        String channel = uri.getQueryParameter("channel");
        String pageIdStr = uri.getQueryParameter("pageId");

        long pageId = 0;
        // Long.valueOf throws NumberFormatException both for a non-numeric value and for a missing
        // pageId, so either case is logged with the raw value and pageId stays 0.
        try {
            pageId = Long.valueOf(pageIdStr);
        } catch (NumberFormatException e) {
            Logger.w("pageIdStr = "+pageIdStr,e);
        }
        MainActivity.startBookStoreWithChannel(context, pageId, channel);
    }
}
