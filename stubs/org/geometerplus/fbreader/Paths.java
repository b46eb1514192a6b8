// Stand-in for FBReader's paths: where the engine keeps its files.
package org.geometerplus.fbreader;

import android.content.Context;

public final class Paths {
    private Paths() {
    }

    public static final class SystemInfo {
        public final String tempDirectory;

        SystemInfo(String tempDirectory) {
            this.tempDirectory = tempDirectory;
        }
    }

    public static SystemInfo systemInfo(Context context) {
        return new SystemInfo(context.getCacheDir().getPath());
    }
}
