/*
 * Opens an online EPUB book by id with its file first removed from disk. The reader has to fetch
 * the file from the in-process backend, split it into chapters from the spine, and show the first
 * chapter's text. The test then opens the same book a second time and compares the backend's
 * request log before and after, to show the file on disk is reused instead of fetched again.
 */
package com.lanrera.zxbook.reader.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.Backend;

import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.epub.EpubNormalOnlineChapter;
import com.lanrera.zxbook.user.UserTestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** An online EPUB book: its file is downloaded from the backend and opened through the EPUB path. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubDownloadTest extends ReaderTestBase {
    @Test
    public void onlineEpubDownloadsAndOpens() throws Exception {
        // The local copy is deleted first, so the first open has to download. Otherwise a file
        // left by an earlier run would skip the download path.
        File file = new File(EpubFiles.getBookFilePath(ReaderActivityTest.app(), "8", true));
        file.delete();
        ActivityController<ReaderActivity> controller = ReaderActivityTest.open(
                new Intent(ReaderActivityTest.app(), ReaderActivity.class).putExtra("bookId", 8L));
        BaseReader reader = ReaderActivityTest.reader(controller);
        // a busy machine may still be downloading when open()'s minute ends
        UserTestSupport.idleUntil(() -> file.isFile() && !reader.isLoading() && reader.getCurrentPosition() != null);
        Book2 book = reader.getBook();
        // the chapters are the file's spine documents, each keyed to its catalog chapter by the NCX label
        assertEquals(5, book.getChapters().size());
        EpubNormalOnlineChapter second = (EpubNormalOnlineChapter) book.getChapters().get(1);
        assertEquals("第2章 风起", second.getChapterName());
        assertEquals(8002, second.getChapterId());
        assertTrue(second.getFilePath(), second.getFilePath().endsWith("c2.xhtml"));
        assertEquals(8001, reader.getCurrentPosition().chapterId);
        Chapter chapter = reader.getCurrentPage().getPageData();
        PageInfo page = chapter.getPages().get(chapter.findPageIndex(reader.getCurrentPosition()));
        // The text of the whole current page comes through the presenter's selection call, because
        // BaseReader has no such method. The check only needs the first chapter's opening sentence
        // to be somewhere in it.
        String text = ((ReaderPresenter) reader).getSelectedText(page);
        assertTrue(text, text.contains("都市修仙录 第1章。"));
        controller.pause().stop().destroy();

        // reopened, the book is read from the file on disk: nothing is downloaded again
        long downloads = downloads();
        BaseReader reopened = ReaderActivityTest.reader(ReaderActivityTest.open(
                new Intent(ReaderActivityTest.app(), ReaderActivity.class).putExtra("bookId", 8L)));
        assertEquals(8001, reopened.getCurrentPosition().chapterId);
        assertEquals(downloads, downloads());
    }

    private static long downloads() {
        // This counts every request the fake backend has logged for this book's EPUB path, across
        // the whole run. Only a change in the count is meaningful, never its size.
        return Backend.seen().stream().filter(r -> r.path.equals("/epub/8.epub")).count();
    }
}
