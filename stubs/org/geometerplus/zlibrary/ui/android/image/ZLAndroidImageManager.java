// Stand-in for FBReader's ZLAndroidImageManager: hands out the image manager in use.
package org.geometerplus.zlibrary.ui.android.image;

import org.geometerplus.zlibrary.core.image.ZLImageManager;

public final class ZLAndroidImageManager {
    private ZLAndroidImageManager() {
    }

    public static ZLImageManager Instance() {
        return ZLImageManager.Instance();
    }
}
