/*
 * Opens BookListFragment for the /booklist route with the list id and title taken from the query
 * string.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.common.router.RouteTarget;

public class BookListUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/booklist";
    }

    @Override
    public void open(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        String listIdStr = uri.getQueryParameter("id");
        // The fixed 4 and 0 arguments never change; a missing or bad id falls back to 0, and a
        // missing title is passed as null.
        BookListFragment.startTitle(context, 4, StringUtil.parseLong(listIdStr, 0), 0, title);
    }
}
