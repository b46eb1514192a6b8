// Stand-in for FBReader's ZLStreamImage: an image read from a stream.
package org.geometerplus.zlibrary.core.image;

import java.io.InputStream;

public abstract class ZLStreamImage implements ZLImage {
    public abstract InputStream inputStream();
}
