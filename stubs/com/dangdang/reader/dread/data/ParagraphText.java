// Stand-in for the DangDang EPUB engine's paragraph: its char range and text.
package com.dangdang.reader.dread.data;

public class ParagraphText {
    private final int mStart;
    private final int mEnd;
    private final String mText;

    public ParagraphText(int start, int end, String text) {
        mStart = start;
        mEnd = end;
        mText = text;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public String getText() {
        return mText;
    }
}
