// Stand-in for the Mob SDK core (not served): policy results are accepted, no context is held.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }

    public static Context getContext() {
        return null;
    }
}
