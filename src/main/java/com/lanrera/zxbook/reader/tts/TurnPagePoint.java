/*
 * Marks where speech leaves a page: the index of the page's last paragraph in the player's
 * paragraph list, and that paragraph's text length, which progress must reach to signal a page
 * turn.
 */
package com.lanrera.zxbook.reader.tts;

public class TurnPagePoint {
    private int paragraphIndex;
    private int textLength;

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public void setParagraphIndex(int index) {
        this.paragraphIndex = index;
    }

    public int getTextLength() {
        return textLength;
    }

    public void setTextLength(int textLength) {
        this.textLength = textLength;
    }

    @Override
    public String toString() {
        return "TurnPagePoint{" +
                "mParagraphInfoIndex=" + paragraphIndex +
                ", mTextLength=" + textLength +
                '}';
    }
}
