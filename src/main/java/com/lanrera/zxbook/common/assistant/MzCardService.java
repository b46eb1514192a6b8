/*
 * Builds the shelf card URI from the package name and posts a content-resolver change for that
 * URI.
 */
package com.lanrera.zxbook.common.assistant;

import android.content.Context;
import android.net.Uri;

/**
 * The shelf card the Flyme assistant shows: it reads the shelf through this app's card URI and
 * reloads when told the URI changed.
 */
public class MzCardService {

    public static Uri getCardUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".card/shelf");
    }

    public static void notifyChanged(Context context) {
        context.getContentResolver().notifyChange(getCardUri(context), null);
    }
}
