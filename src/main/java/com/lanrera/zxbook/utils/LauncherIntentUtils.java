/*
 * Tells whether an Intent carries the launcher category; a null Intent yields false.
 */
package com.lanrera.zxbook.utils;

import android.content.Intent;

public class LauncherIntentUtils {
    public static boolean isLauncherIntent(Intent intent) {

        return intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }
}
