/*
 * Builds a minimal EPUB zip in the app's files folder and opens ReaderActivity on its path through
 * ReaderActivityTest's helpers. It checks the book name taken from the file name and the two spine
 * chapters named by the NCX. It also checks the first page's text and that a tap on the right
 * moves to the second chapter. The fixed screen qualifiers and native graphics mode give the
 * reader a measured layout to paginate.
 */
package com.lanrera.zxbook.reader;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A local EPUB opened by path: its spine becomes the chapters, named by the NCX, and the first page shows its text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubReaderTest extends ReaderTestBase {
    @Test
    public void localEpubOpensWithItsChaptersAndText() throws Exception {
        File file = new File(ReaderActivityTest.app().getFilesDir(), "春晓.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // container.xml points to the package file, which is how the reader locates the OPF.
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
            // Spine order c1, c2 sets the chapter order, and toc="ncx" names the table used for
            // the titles.
            put(zip, "OEBPS/content.opf", "<package><manifest><item id=\"c1\" href=\"ch1.xhtml\"/><item id=\"c2\" href=\"ch2.xhtml\"/>"
                    + "<item id=\"ncx\" href=\"toc.ncx\"/></manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // NCX labels are tied to chapters by their src, so ch2.xhtml is named 夏.
            put(zip, "OEBPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>春</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
                    + "<navPoint><navLabel><text>夏</text></navLabel><content src=\"ch2.xhtml\"/></navPoint></navMap></ncx>");
            put(zip, "OEBPS/ch1.xhtml", "<html><body><p>春眠不觉晓</p><p>处处闻啼鸟</p></body></html>");
            put(zip, "OEBPS/ch2.xhtml", "<html><body><p>夜来风雨声</p></body></html>");
        }
        ActivityController<ReaderActivity> controller = ReaderActivityTest.open(
                new Intent(ReaderActivityTest.app(), ReaderActivity.class).putExtra("path", file.getPath()));
        BaseReader reader = ReaderActivityTest.reader(controller);
        Book2 book = reader.getBook();
        assertEquals("春晓", book.getName());
        assertEquals(2, book.getChapters().size());
        assertEquals("夏", book.getChapters().get(1).getChapterName());
        // Opening starts at the first chapter.
        assertEquals(book.getChapters().get(0).getChapterId(), reader.getCurrentPosition().chapterId);
        // the first page holds the first chapter's text, as the reader gives it for a selection
        Chapter chapter = reader.getCurrentPage().getPageData();
        PageInfo page = chapter.getPages().get(chapter.findPageIndex(reader.getCurrentPosition()));
        // The two paragraphs come back joined by a newline.
        assertEquals("春眠不觉晓\n处处闻啼鸟", ((ReaderPresenter) reader).getSelectedText(page));
        // a tap on the right turns to the second spine document
        ReaderActivityTest.tap(controller, 1000);
        assertEquals(book.getChapters().get(1).getChapterId(), reader.getCurrentPosition().chapterId);
        controller.pause().stop().destroy();
    }

    /**
     * Each entry is written as UTF-8 text and closed before the next is put.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
