// Stand-in for FBReader's ZLImageProxy: an image standing for another one.
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageProxy implements ZLImage {
    public abstract ZLImage getRealImage();
}
