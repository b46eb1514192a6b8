// Stand-in for FBReader's ZLTextWordCursor: a position (paragraph, element, char) that moves over a model.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextWordCursor extends ZLTextPosition {
    private ZLTextParagraphCursor myParagraphCursor;
    private int myElementIndex;
    private int myCharIndex;

    public ZLTextWordCursor() {
    }

    public ZLTextWordCursor(ZLTextParagraphCursor paragraphCursor) {
        setCursor(paragraphCursor);
    }

    public void setCursor(ZLTextParagraphCursor paragraphCursor) {
        myParagraphCursor = paragraphCursor;
        myElementIndex = 0;
        myCharIndex = 0;
    }

    public void setCursor(ZLTextWordCursor cursor) {
        myParagraphCursor = cursor.myParagraphCursor;
        myElementIndex = cursor.myElementIndex;
        myCharIndex = cursor.myCharIndex;
    }

    public void reset() {
        myParagraphCursor = null;
        myElementIndex = 0;
        myCharIndex = 0;
    }

    public boolean isNull() {
        return myParagraphCursor == null;
    }

    public ZLTextParagraphCursor getParagraphCursor() {
        return myParagraphCursor;
    }

    public ZLTextElement getElement() {
        return myParagraphCursor.getElement(myElementIndex);
    }

    @Override
    public int getParagraphIndex() {
        return myParagraphCursor == null ? 0 : myParagraphCursor.Index;
    }

    @Override
    public int getElementIndex() {
        return myElementIndex;
    }

    @Override
    public int getCharIndex() {
        return myCharIndex;
    }

    public boolean isStartOfParagraph() {
        return myElementIndex == 0 && myCharIndex == 0;
    }

    public boolean isEndOfParagraph() {
        return myParagraphCursor != null && myElementIndex >= myParagraphCursor.getParagraphLength();
    }

    public boolean isEndOfText() {
        return isEndOfParagraph() && myParagraphCursor.isLast();
    }

    public void moveToParagraph(int paragraphIndex) {
        if (myParagraphCursor != null && paragraphIndex != myParagraphCursor.Index) {
            myParagraphCursor = new ZLTextParagraphCursor(myParagraphCursor.Model, paragraphIndex);
        }
        myElementIndex = 0;
        myCharIndex = 0;
    }

    /** Past the paragraph's last element is its end; a char index past the word's end is kept at its end. */
    public void moveTo(int elementIndex, int charIndex) {
        if (myParagraphCursor == null) {
            return;
        }
        int length = myParagraphCursor.getParagraphLength();
        if (elementIndex >= length) {
            myElementIndex = length;
            myCharIndex = 0;
            return;
        }
        myElementIndex = Math.max(0, elementIndex);
        ZLTextElement element = myParagraphCursor.getElement(myElementIndex);
        int max = element instanceof ZLTextWord ? ((ZLTextWord) element).Length - 1 : 0;
        myCharIndex = Math.max(0, Math.min(charIndex, max));
    }

    public void moveToParagraphStart() {
        myElementIndex = 0;
        myCharIndex = 0;
    }

    public void moveToParagraphEnd() {
        if (myParagraphCursor != null) {
            myElementIndex = myParagraphCursor.getParagraphLength();
            myCharIndex = 0;
        }
    }

    public void nextWord() {
        myElementIndex++;
        myCharIndex = 0;
    }

    /**
     * In this stub the element index never goes below 0. FBReader's own cursor lowers it without a
     * check, so from element 0 it reaches -1.
     */
    public void previousWord() {
        if (myElementIndex > 0) {
            myElementIndex--;
        }
        myCharIndex = 0;
    }

    public boolean nextParagraph() {
        if (myParagraphCursor == null || myParagraphCursor.isLast()) {
            return false;
        }
        myParagraphCursor = myParagraphCursor.next();
        moveToParagraphStart();
        return true;
    }

    public boolean previousParagraph() {
        if (myParagraphCursor == null || myParagraphCursor.isFirst()) {
            return false;
        }
        myParagraphCursor = myParagraphCursor.previous();
        moveToParagraphStart();
        return true;
    }

    @Override
    public String toString() {
        return "(" + getParagraphIndex() + ", " + myElementIndex + ", " + myCharIndex + ")";
    }
}
