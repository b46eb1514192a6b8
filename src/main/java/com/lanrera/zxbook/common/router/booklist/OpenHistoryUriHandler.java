/*
 * Opens EmptyActivity in its history mode for the /open_history route, titled with the
 * zx_open_history string resource resolved through the given context; the URI's parameters are
 * ignored.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class OpenHistoryUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/open_history";
    }

    @Override
    public void open(Context context, Uri uri) {
        EmptyActivity.startHistory(context, context.getString(R.string.zx_open_history));
    }
}
