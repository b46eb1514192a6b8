// Stand-in for FBReader's ZLImageData: the drawable data of an image.
package org.geometerplus.zlibrary.core.image;

import android.graphics.Bitmap;

public abstract class ZLImageData {
    public abstract Bitmap getBitmap();
}
