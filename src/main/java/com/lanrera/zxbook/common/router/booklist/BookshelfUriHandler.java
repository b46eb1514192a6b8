/*
 * Switches to the bookshelf through MainActivity for the /bookshelf route; the URI's query
 * parameters are never read.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class BookshelfUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/bookshelf";
    }

    @Override
    public void open(Context context, Uri uri) {
        MainActivity.startBookShelf(context);
    }
}
