// Stand-in for FBReader's BitmapImageData: drawable data of a bitmap image.
package org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;

import org.geometerplus.zlibrary.core.image.ZLImageData;

public final class BitmapImageData extends ZLImageData {
    private final ZLBitmapImage myImage;

    private BitmapImageData(ZLBitmapImage image) {
        myImage = image;
    }

    public static BitmapImageData get(ZLBitmapImage image) {
        return image.getBitmap() == null ? null : new BitmapImageData(image);
    }

    @Override
    public Bitmap getBitmap() {
        return myImage.getBitmap();
    }
}
