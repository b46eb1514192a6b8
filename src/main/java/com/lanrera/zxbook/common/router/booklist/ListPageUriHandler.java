/*
 * Passes the whole /list_page URI string to PageListActivity and reads no query parameters here.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.book.homepage.PageListActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class ListPageUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/list_page";
    }

    @Override
    public void open(Context context, Uri uri) {
        PageListActivity.start(context, uri.toString());
    }
}
