/*
 * Lets the host app decide whether a permission is granted for a context.
 */
package com.meizu.gslb2;

import android.content.Context;

public interface IPermissionChecker {
    boolean isGranted(Context context,String permission);
}
