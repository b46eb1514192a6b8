/*
 * Declares a routable page: the exact URI path it serves and how to open it.
 */
package com.lanrera.zxbook.common.router;

import android.content.Context;
import android.net.Uri;

public interface RouteTarget {

    String routePath();

    void open(Context context, Uri uri);
}
