/*
 * Opens CatalogActivity for the /catalog route with a book id, a book title and an optional
 * chapter read from the query string.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.book.catalog.CatalogActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class CatalogUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/catalog";
    }

    @Override
    public void open(Context context, Uri uri) {
        String bookIdStr = uri.getQueryParameter("bookId");
        String bookTitle = uri.getQueryParameter("bookName");
        String chapterIdStr = uri.getQueryParameter("chapterId");

        // bookId falls back to 0 and chapterId to -1 when missing or non-numeric; the trailing 0
        // and 3 are the same for every link.
        CatalogActivity.start(context, StringUtil.parseLong(bookIdStr, 0), bookTitle, StringUtil.parseLong(chapterIdStr, -1), 0, 3);
    }
}
