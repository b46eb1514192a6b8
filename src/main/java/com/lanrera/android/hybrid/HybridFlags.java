/*
 * Static flag holder whose only public query, isEnabled, reports a field that starts false.
 */
package com.lanrera.android.hybrid;

public class HybridFlags {

    private static boolean primaryEnabled = true;

    private static int firstCount = 0;

    private static int secondCount = 0;

    private static boolean secondaryEnabled = true;

    private static boolean enabled;

    public static boolean isEnabled(){
        return enabled;
    }
}
