/*
 * Checks and requests the overlay permission; both methods depend on the Android M version check.
 */
package com.alvonix.weather.ui.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to draw over other apps: granted at install before Android M, asked for in the
 * system settings from then on.
 */
public class FloatingPermission {

    public static boolean canDrawOverlays(Context context) {
        // The version test short-circuits, so Settings.canDrawOverlays, added in M, is never
        // called on older systems.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the system page for the permission; the result comes back under requestCode. */
    public static void requestPermission(Activity activity, int requestCode) {
        // Below M nothing is opened and no result comes back, since the permission is already held
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
