// Stand-in for FBReader's text model interface (org.geometerplus.zlibrary.text.model), not served.
package org.geometerplus.zlibrary.text.model;

public interface ZLTextModel {
    String getId();

    int getParagraphsNumber();

    ZLTextParagraph getParagraph(int index);

    /** Running total of text characters up to and including the given paragraph. */
    int getTextLength(int index);
}
