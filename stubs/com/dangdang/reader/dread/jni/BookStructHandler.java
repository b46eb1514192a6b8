// Stand-in for the DangDang EPUB engine's callback that receives a book's chapters and table of contents.
package com.dangdang.reader.dread.jni;

import com.dangdang.reader.dread.format.DangChapter;
import com.dangdang.reader.dread.format.DangNavPoint;

import java.util.ArrayList;
import java.util.List;

public class BookStructHandler {
    private final List<DangChapter> mChapters = new ArrayList<>();
    private final List<DangNavPoint> mNavPoints = new ArrayList<>();

    public List<DangChapter> getDangChapterList() {
        return mChapters;
    }

    public List<DangNavPoint> getNavPointList() {
        return mNavPoints;
    }
}
