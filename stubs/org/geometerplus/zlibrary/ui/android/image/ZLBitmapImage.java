// Stand-in for FBReader's ZLBitmapImage: an image held as a Bitmap.
package org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;

import org.geometerplus.zlibrary.core.image.ZLImage;

public class ZLBitmapImage implements ZLImage {
    private final Bitmap myBitmap;

    public ZLBitmapImage(Bitmap bitmap) {
        myBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return myBitmap;
    }
}
