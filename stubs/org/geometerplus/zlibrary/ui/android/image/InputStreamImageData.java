// Stand-in for FBReader's InputStreamImageData: drawable data decoded from a stream image.
package org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.geometerplus.zlibrary.core.image.ZLImageData;
import org.geometerplus.zlibrary.core.image.ZLStreamImage;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamImageData extends ZLImageData {
    private final ZLStreamImage myImage;

    public InputStreamImageData(ZLStreamImage image) {
        myImage = image;
    }

    @Override
    public Bitmap getBitmap() {
        InputStream stream = myImage.inputStream();
        if (stream == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
