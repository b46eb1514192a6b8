/*
 * Opens a web page for the /website route, either in a full-screen web view or in a regular one
 * with a title, an optional menu entry and a refresh flag.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.base.arch.FullWebViewActivity;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.common.router.RouteTarget;

public class WebsiteUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/website";
    }

    @Override
    public void open(Context context, Uri uri) {
        String url = uri.getQueryParameter("url");
        String title = uri.getQueryParameter("title");
        // 是否使用Android沉浸式
        if (Boolean.TRUE.toString().equalsIgnoreCase(uri.getQueryParameter("full_webview"))) {
            // Reached only when full_webview is "true" in any case; this screen gets just the url,
            // so the title, menu and refresh parameters are dropped.
            FullWebViewActivity.start(context, url);
        } else {
            // enableRefresh is off only for "false" in any case, so a missing value keeps refresh
            // on.
            WebViewActivity.startWithMenu(context, url, title,
                    uri.getQueryParameter("menuText"),
                    uri.getQueryParameter("menuLinkUrl"),
                    !Boolean.FALSE.toString().equalsIgnoreCase(uri.getQueryParameter("enableRefresh")));
        }
    }
}
