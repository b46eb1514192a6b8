/*
 * Calls MainActivity.startWelfare for the /welfare route; the URI is not read, so query parameters
 * on the link have no effect.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class WelfareUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/welfare";
    }

    @Override
    public void open(Context context, Uri uri) {
        MainActivity.startWelfare(context);
    }
}
