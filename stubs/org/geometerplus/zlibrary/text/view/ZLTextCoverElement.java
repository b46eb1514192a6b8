// Stand-in for FBReader-style cover element: a book's cover page that draws itself over the whole page.
package org.geometerplus.zlibrary.text.view;

import android.graphics.Rect;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLCoverEntry;

import java.util.List;

public abstract class ZLTextCoverElement extends ZLTextElement {
    private static Factory ourFactory;

    public abstract void draw(ZLPaintContext context, int pageWidth, int pageHeight);

    public abstract List<Rect> getRectList();

    static ZLTextCoverElement create(ZLCoverEntry entry) {
        return ourFactory == null ? null : ourFactory.create(entry);
    }

    /** Makes the cover elements; the last factory made is the one in use. */
    public abstract static class Factory {
        protected Factory() {
            ourFactory = this;
        }

        public abstract ZLTextCoverElement create(ZLCoverEntry entry);
    }
}
