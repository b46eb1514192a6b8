/*
 * Produces the chapter list for a local text file. Chapters already stored for the path are
 * reused; otherwise ChapterParser splits the file, the result is stored through
 * LocalTextChapter.insert, and toReaderChapters turns each entry into a reader Chapter.
 */
package com.lanrera.zxbook.reader.processor.local.parse;

import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.local.LocalTextChapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载本地txt文件
 */
public class ChapterLoader {

    public static List<Chapter> loadChapters(String path) throws IOException {
        List<LocalTextChapter> localTextChapters = LocalTextChapter.loadByPath(path);
        // A null or empty stored list falls through to a fresh parse instead of returning no
        // chapters.
        if (localTextChapters != null && !localTextChapters.isEmpty()) {
            return toReaderChapters(localTextChapters);
        }
        List<Chapter> chapters = null;
        try {
            List<LocalTextChapter> originChapters = ChapterParser.getInstance().parseChapters(path);
            LocalTextChapter.insert(originChapters);
            if (originChapters != null && !originChapters.isEmpty()) {
                chapters = toReaderChapters(originChapters);
            }
        } finally {

            // Runs whether parsing succeeded or threw, so a parse exception still reaches the
            // caller.
            System.gc();
            System.runFinalization();

        }
        // Callers get an empty list, never null, when parsing yields nothing.
        return chapters == null ? new ArrayList<Chapter>() : chapters;
    }

    private static List<Chapter> toReaderChapters(List<LocalTextChapter> localTextChapters) {
        List<Chapter> bookChapters = new ArrayList<>(localTextChapters.size());
        for (LocalTextChapter textChapter : localTextChapters) {
            Chapter chapter = LocalTextChapter.createChapter(textChapter);
            bookChapters.add(chapter);
        }
        return bookChapters;
    }
}
