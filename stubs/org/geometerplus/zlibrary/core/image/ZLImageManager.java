// Stand-in for FBReader's ZLImageManager: the one manager (the last made) that turns images into drawable data.
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageManager {
    private static ZLImageManager ourInstance;

    protected ZLImageManager() {
        ourInstance = this;
    }

    public static ZLImageManager Instance() {
        return ourInstance;
    }

    public abstract ZLImageData getImageData(ZLImage image);
}
