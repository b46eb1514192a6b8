/*
 * Opens UserInfoActivity for the /usercenter route; the URI and its query parameters are not read,
 * so every link to the path opens the same screen.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.router.RouteTarget;
import com.lanrera.zxbook.user.account.UserInfoActivity;

public class UserCenterUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/usercenter";
    }

    @Override
    public void open(Context context, Uri uri) {
        UserInfoActivity.start(context);
    }
}
