/*
 * Opens a local EPUB file through the native reader and replaces the book's chapters with one
 * EpubLocalChapter per spine chapter. Chapter names come from the nav points whose source path
 * matches the chapter path, and IDs come from the path hash. The new list is swapped in on the UI
 * thread while the caller blocks.
 */
package com.lanrera.zxbook.reader.processor.support;

import com.dangdang.reader.dread.format.DangChapter;
import com.dangdang.reader.dread.format.DangNavPoint;
import com.dangdang.reader.dread.jni.BookStructHandler;
import com.dangdang.reader.dread.jni.DangConfig;
import com.lanrera.android.logger.Logger;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.exception.BookPrepareException;
import com.lanrera.zxbook.reader.model.epub.EpubLocalChapter;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析书籍。
 * 支持epub本地文件。
 *
 *
 */
public class LocalEpubBookProcessor{

    private static final String TAG = "dangdang: LEpubBP";

    /**
     * 打开本地epub文件，读取章节信息。
     */
    public void openLocalBook(long processId, LocalBook book) throws BookPrepareException {
        if (!DangUtils.cpCss()) {
            throw new BookPrepareException("cp css fail.");
        }

        BookStructHandler structureHandler = new BookStructHandler();
        DangConfig.getInstance().setConfig(ReadingConfig.getInstance());
        // The open result is only logged and not checked.
        int result = DangUtils.getEpubWrap().openFile(book.getBookFilePath(), 1, structureHandler);
        Logger.i(TAG, "process: openFile: " + result);
        List<DangChapter> chapterList = structureHandler.getDangChapterList();
        List<DangNavPoint> navPointList = structureHandler.getNavPointList();
        Map<String, String> chapterNames = new HashMap<>();
        // Only top-level nav points are indexed, and the first label for a path wins, so a chapter
        // named only by a nested nav entry gets no name.
        for (DangNavPoint navPoint : navPointList) {
            if (!chapterNames.containsKey(navPoint.fullSrc)) {
                chapterNames.put(navPoint.fullSrc, navPoint.labelText);
            }
        }
        List<EpubLocalChapter> localChapters = new ArrayList<>(chapterList.size());
        for (DangChapter dangChapter : chapterList) {
            EpubLocalChapter epubLocalChapter = new EpubLocalChapter();
            epubLocalChapter.filePath = dangChapter.getPath();
            // The name is null when no top-level nav point matches the path.
            String chapterName = chapterNames.get(dangChapter.getPath());
            epubLocalChapter.setChapterName(chapterName);
            // The ID is the signed hash of the path; unlike the purchased-book path there is no
            // check for duplicate IDs.
            epubLocalChapter.setChapterId(epubLocalChapter.filePath.hashCode());
            localChapters.add(epubLocalChapter);
        }
        // The chapter list is swapped on the UI thread; the caller waits for it, since the book's
        // record is made from the chapters next.
        ThreadUtils.runOnUiThreadBlocking(() -> {
            book.getChapters().clear();
            book.getChapters().addAll(localChapters);
        });
    }

}
