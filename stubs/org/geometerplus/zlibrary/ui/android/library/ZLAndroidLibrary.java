// Stand-in for FBReader's ZLAndroidLibrary: the engine's hold on the application.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

public final class ZLAndroidLibrary {
    private static Application ourApplication;

    public ZLAndroidLibrary(Application application) {
        ourApplication = application;
    }

    public static Application getApplication() {
        return ourApplication;
    }
}
