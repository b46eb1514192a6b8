/*
 * Opens the main screen's book store for a page id and channel read from a /bookstore link.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class BookStoreUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/bookstore";
    }

    @Override
    public void open(Context context, Uri uri) {
        String pageIdStr = uri.getQueryParameter("page_id");
        String channel = uri.getQueryParameter("channel");
        // A missing channel becomes an empty string, so null is never passed on from here.
        if (channel == null) {
            channel = "";
        }
        long pageId = 0;
        // An empty or absent page_id keeps pageId at 0, and a value such as "12x" throws
        // NumberFormatException, which is logged and also leaves pageId at 0.
        if (!TextUtils.isEmpty(pageIdStr)) {
            try {
                pageId = Long.valueOf(pageIdStr);
            } catch (NumberFormatException e) {
                Logger.w("BookStoreUriHandler", e);
            }
        }

        MainActivity.startBookStoreWithChannel(context, pageId, channel);
    }
}
