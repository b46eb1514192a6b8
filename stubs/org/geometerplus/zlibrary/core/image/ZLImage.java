// Stand-in for FBReader's ZLImage: an image a text model refers to.
package org.geometerplus.zlibrary.core.image;

public interface ZLImage {
}
