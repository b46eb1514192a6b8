// Stand-in for the DangDang EPUB engine's page: a char range of a chapter.
package com.dangdang.reader.dread.format;

public class DangPageInfo {
    private final int mStartIndex;
    private final int mEndIndex;

    public DangPageInfo(int startIndex, int endIndex) {
        mStartIndex = startIndex;
        mEndIndex = endIndex;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public int getEndIndex() {
        return mEndIndex;
    }
}
