// Stand-in for FBReader's plain text model: paragraphs stored as entries (kind, length, chars) in char blocks.
package org.geometerplus.zlibrary.text.model;

import org.geometerplus.zlibrary.core.fonts.FontManager;
import org.geometerplus.zlibrary.core.image.ZLImage;

import java.util.Map;

public class ZLBaseTextPlainModel implements ZLTextModel {
    protected final String myId;
    protected final String myLanguage;
    protected int myParagraphsNumber;
    protected int[] myStartEntryIndices;
    protected int[] myStartEntryOffsets;
    protected int[] myParagraphLengths;
    protected int[] myTextSizes;
    protected byte[] myParagraphKinds;
    protected final BaseCachedCharStorage myStorage;
    protected final Map<String, ZLImage> myImageMap;
    protected final FontManager myFontManager;

    public ZLBaseTextPlainModel(String id, String language, int paragraphsNumber, int[] entryIndices,
                                int[] entryOffsets, int[] paragraphLengths, int[] textSizes, byte[] paragraphKinds,
                                BaseCachedCharStorage storage, Map<String, ZLImage> imageMap, FontManager fontManager) {
        myId = id;
        myLanguage = language;
        myParagraphsNumber = paragraphsNumber;
        myStartEntryIndices = entryIndices;
        myStartEntryOffsets = entryOffsets;
        myParagraphLengths = paragraphLengths;
        myTextSizes = textSizes;
        myParagraphKinds = paragraphKinds;
        myStorage = storage;
        myImageMap = imageMap;
        myFontManager = fontManager;
    }

    @Override
    public String getId() {
        return myId;
    }

    @Override
    public int getParagraphsNumber() {
        return myParagraphsNumber;
    }

    @Override
    public int getTextLength(int index) {
        if (myParagraphsNumber == 0) {
            return 0;
        }
        return myTextSizes[Math.max(Math.min(index, myParagraphsNumber - 1), 0)];
    }

    @Override
    public ZLTextParagraph getParagraph(int index) {
        return new Paragraph(index);
    }

    private final class Paragraph implements ZLTextParagraph {
        private final int myIndex;

        Paragraph(int index) {
            myIndex = index;
        }

        @Override
        public EntryIterator iterator() {
            return new PlainEntryIterator(myIndex);
        }
    }

    private final class PlainEntryIterator extends ZLTextParagraph.EntryIterator {
        private int myCount;
        private int myBlockIndex;
        private int myOffset;
        private byte myType;
        private char[] myData;
        private int myDataOffset;
        private int myDataLength;

        PlainEntryIterator(int paragraph) {
            myCount = myParagraphLengths[paragraph];
            myBlockIndex = myStartEntryIndices[paragraph];
            myOffset = myStartEntryOffsets[paragraph];
            // Reads the first entry at once, so callers read before calling next(); FBReader's
            // iterator starts before the first entry, and its callers call next() first.
            next();
        }

        @Override
        public byte getType() {
            return myType;
        }

        @Override
        public char[] getTextData() {
            return myData;
        }

        @Override
        public int getTextOffset() {
            return myDataOffset;
        }

        @Override
        public int getTextLength() {
            return myDataLength;
        }

        @Override
        public boolean next() {
            if (myCount <= 0) {
                return false;
            }
            char[] block = myStorage.block(myBlockIndex);
            // An entry never spans two blocks: past the written part of a block the next one starts.
            if (myOffset + 3 > block.length || (block[myOffset] == 0 && myBlockIndex + 1 < myStorage.size())) {
                block = myStorage.block(++myBlockIndex);
                myOffset = 0;
            }
            myType = (byte) block[myOffset];
            myDataLength = block[myOffset + 1] | (block[myOffset + 2] << 16);
            myData = block;
            myDataOffset = myOffset + 3;
            myOffset = myDataOffset + myDataLength;
            myCount--;
            return true;
        }
    }
}
