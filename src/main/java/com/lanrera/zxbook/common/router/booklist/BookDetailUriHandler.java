/*
 * Opens BookDetailActivity for the bookId query parameter of a /bookdetail link, passing the
 * handler's own name as a string.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class BookDetailUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/bookdetail";
    }

    @Override
    public void open(Context context, Uri uri) {
        String bookIdStr = uri.getQueryParameter("bookId");
        // A missing or non-numeric bookId is passed on as the fallback 0 rather than stopping the
        // launch.
        BookDetailActivity.start(context, StringUtil.parseLong(bookIdStr, 0), "BookDetailUriHandler");
    }
}
