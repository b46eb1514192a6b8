/*
 * Opens ExpandFilterFragment for the /condition_query route with the title and the whole URI as a
 * string, so every query parameter reaches the filter screen and not only the title read here.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.book.bookstore.filter.ExpandFilterFragment;
import com.lanrera.zxbook.common.router.RouteTarget;

public class ConditionQueryUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/condition_query";
    }

    @Override
    public void open(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        ExpandFilterFragment.openFromUri(context, title, uri.toString());
    }

}
