/*
 * Opens MainActivity at the page given by the pageId parameter of a /featured link.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class FeaturedUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/featured";
    }

    @Override
    public void open(Context context, Uri uri) {
        // pageId is parsed as an int, and a missing or non-numeric value falls back to page 0.
        int pageIndex = StringUtil.parseInt(uri.getQueryParameter("pageId"), 0);
        MainActivity.startWithId(context, pageIndex);
    }
}
