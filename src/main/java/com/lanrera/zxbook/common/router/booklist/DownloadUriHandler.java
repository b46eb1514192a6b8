/*
 * Opens DownloadActivity directly for the /download route with a book and an optional chapter from
 * the query string.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class DownloadUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/download";
    }

    @Override
    public void open(Context context, Uri uri) {
        String bookIdStr = uri.getQueryParameter("bookId");
        String chapterIdStr = uri.getQueryParameter("chapterId");
        // bookId falls back to 0 and chapterId to -1 when absent or non-numeric; the final 6 is
        // the same for every link.
        DownloadActivity.startActivityDirect(context, StringUtil.parseLong(bookIdStr, 0), StringUtil.parseLong(chapterIdStr, -1), 6);
    }
}
