// Stand-in for FBReader's ZLTextParagraph: one paragraph of a text model and its entries.
package org.geometerplus.zlibrary.text.model;

public interface ZLTextParagraph {
    interface Entry {
        byte TEXT = 1;
        byte IMAGE = 2;
        byte TITLE = 13;
        byte COVER = 14;
    }

    EntryIterator iterator();

    /** Walks the entries of a paragraph; it stands on the first entry once made. */
    abstract class EntryIterator {
        public abstract byte getType();

        public abstract char[] getTextData();

        public abstract int getTextOffset();

        public abstract int getTextLength();

        /** Moves to the next entry; false when there is none. */
        public abstract boolean next();
    }
}
