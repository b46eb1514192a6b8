/*
 * Opens FirstChargeTipBindAccountActivity for the /bind_account route; the URI and its query
 * parameters are ignored, so every link to this path opens the same screen.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.charge.FirstChargeTipBindAccountActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class BindAccountUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/bind_account";
    }

    @Override
    public void open(Context context, Uri uri) {
        FirstChargeTipBindAccountActivity.start(context);
    }
}
