// Stand-in for the DangDang EPUB engine's chapter: one spine document of the book.
package com.dangdang.reader.dread.format;

public class DangChapter {
    private final String mPath;
    private final int mIndexInBook;

    public DangChapter(String path, int indexInBook) {
        mPath = path;
        mIndexInBook = indexInBook;
    }

    public String getPath() {
        return mPath;
    }

    public int getIndexInBook() {
        return mIndexInBook;
    }
}
