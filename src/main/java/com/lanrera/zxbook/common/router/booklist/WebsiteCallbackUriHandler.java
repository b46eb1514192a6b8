/*
 * Passes the numeric type of a /website_callback link to HybridEventDispatcher as an event with
 * two empty strings.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.common.router.RouteTarget;
import com.lanrera.zxbook.hybrid.event.HybridEventDispatcher;

public class WebsiteCallbackUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/website_callback";
    }

    @Override
    public void open(Context context, Uri uri) {
        // 执行回调
        int type = StringUtil.parseInt(uri.getQueryParameter("type"), -1);
        // -1 is the fallback for a missing or non-numeric type, so such links dispatch nothing,
        // and an explicit type of -1 is dropped the same way.
        if (type != -1) {
            HybridEventDispatcher.getInstance().onEvent(type, "", "");
        }
    }
}
