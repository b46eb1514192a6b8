/*
 * Turns a ZLImage into image data for the reader, choosing the data class by the image's runtime
 * type.
 */
package com.lanrera.zxbook.reader.image;

import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLImageData;
import org.geometerplus.zlibrary.core.image.ZLImageManager;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;
import org.geometerplus.zlibrary.core.image.ZLStreamImage;
import org.geometerplus.zlibrary.ui.android.image.BitmapImageData;
import org.geometerplus.zlibrary.ui.android.image.InputStreamImageData;
import org.geometerplus.zlibrary.ui.android.image.ZLBitmapImage;

public final class BookImageManager extends ZLImageManager {
    @Override
    public ZLImageData getImageData(ZLImage image) {
        if (image instanceof ZLImageProxy) {
            // Proxies are unwrapped recursively, so a chain of proxies resolves to the real
            // image's data.
            return getImageData(((ZLImageProxy)image).getRealImage());
        }
        if (image instanceof ZLStreamImage) {
            return new InputStreamImageData((ZLStreamImage)image);
        }
        if (image instanceof ZLBitmapImage) {
            return BitmapImageData.get((ZLBitmapImage)image);
        }
        // Any other image type, and a null image, yield null.
        return null;
    }
}
