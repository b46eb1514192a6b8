/*
 * Calls MainActivity.startFree for the /free route; the URI is not read, so query parameters on
 * the link have no effect.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class FreeUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/free";
    }

    @Override
    public void open(Context context, Uri uri) {
        MainActivity.startFree(context);
    }
}
