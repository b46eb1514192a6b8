/*
 * Calls SearchActivity.launch with the context for the /search route; the URI is not read, so
 * query parameters on the link have no effect.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class SearchUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/search";
    }

    @Override
    public void open(Context context, Uri uri) {
        SearchActivity.launch(context);
    }
}
