// Stand-in for FBReader's table of contents: entries with a text and the paragraph they point at.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public class TOCTree extends ZLTree<TOCTree> {
    /**
     * Never set here, so both stay null, unlike FBReader.
     */
    private String myText;
    private Reference myReference;

    public static class Reference {
        public final int ParagraphIndex;

        public Reference(int paragraphIndex) {
            ParagraphIndex = paragraphIndex;
        }
    }

    public String getText() {
        return myText;
    }

    public Reference getReference() {
        return myReference;
    }
}
