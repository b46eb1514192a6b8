/*
 * Route target for the "/taskFreelist" path that reads the title and id query parameters from the
 * incoming Uri and opens the book list screen with them.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.common.router.RouteTarget;

public class BookListRouter implements RouteTarget {

    @Override
    public void open(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        // 0L is passed as the default value for a missing or malformed id.
        long freelistId = StringUtil.parseLong(uri.getQueryParameter("id"), 0L);
        BookListFragment.startTitle(context, 8, freelistId, title);
    }

    @Override
    public String routePath() {
        return "/taskFreelist";
    }
}
