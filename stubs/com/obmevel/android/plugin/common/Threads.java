// Stand-in for the ad exchange plug-in's thread helpers (com.obmevel.android.plugin.common.Threads).
package com.obmevel.android.plugin.common;

import android.os.Handler;
import android.os.Looper;

public final class Threads {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Threads() {
    }
}
