// Stand-in for FBReader-style title element: a chapter title that measures and draws itself.
package org.geometerplus.zlibrary.text.view;

import android.graphics.Rect;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLTitleEntry;

import java.util.List;

public abstract class ZLTextTitleElement extends ZLTextElement {
    private static Factory ourFactory;

    public abstract String getTitle();

    public abstract void measure(int width);

    public abstract void draw(ZLPaintContext context, int x, int y, int width);

    public abstract int getHeight();

    public abstract List<Rect> getRectList();

    static ZLTextTitleElement create(ZLTitleEntry entry) {
        return ourFactory == null ? null : ourFactory.create(entry);
    }

    /** Makes the title elements; the last factory made is the one in use. */
    public abstract static class Factory {
        protected Factory() {
            ourFactory = this;
        }

        public abstract ZLTextTitleElement create(ZLTitleEntry entry);
    }
}
