/*
 * Checks EpubLocalChapter's position arithmetic on pages given as char ranges. epub() writes a
 * minimal EPUB zip into a temporary folder: a container pointing to the package file, a manifest,
 * a spine, a table of contents and one chapter with two paragraphs. The native EPUB wrapper opens
 * that zip to supply the chapter's path. page() builds PageInfo values whose start and end carry
 * only charIndex, so each test sets page bounds directly.
 */
package com.lanrera.zxbook.reader.model.epub;

import static org.junit.Assert.assertEquals;

import com.dangdang.reader.dread.jni.BookStructHandler;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A local EPUB chapter opened through the EPUB path: positions by char offset, pages by char ranges. */
@RunWith(RobolectricTestRunner.class)
public class EpubLocalChapterTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so the fixed name
     * "book.epub" never clashes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File epub() throws IOException {
        File file = folder.newFile("book.epub");
        // try-with-resources closes the zip before it is returned; the archive's directory is
        // written only on close, so the file is not readable before then.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // full-path sends readers to OEBPS/content.opf, and hrefs in that file resolve against
            // OEBPS. That is why the chapter path asserted below is "OEBPS/ch1.xhtml".
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<package><manifest><item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>第一章</text></navLabel><content src=\"ch1.xhtml\"/></navPoint></navMap></ncx>");
            put(zip, "OEBPS/ch1.xhtml", "<html><body><p>春眠不觉晓</p><p>处处闻啼鸟</p></body></html>");
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        // Each entry is written as UTF-8 bytes and closed before the next is opened, so the
        // Chinese text survives the round trip.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static PageInfo page(int start, int end) {
        PageInfo page = new PageInfo();
        ReadPosition s = new ReadPosition();
        s.charIndex = start;
        ReadPosition e = new ReadPosition();
        e.charIndex = end;
        page.setStartPosition(s);
        page.setEndPosition(e);
        return page;
    }

    @Test
    public void adjustPositionMovesToTheEndOfTheParagraphAndItsPage() throws IOException {
        BookStructHandler handler = new BookStructHandler();
        // openFile returns 1 for the opened file here, and the handler collects the chapter list
        // the test reads from.
        assertEquals(1, DangUtils.getEpubWrap().openFile(epub().getPath(), 1, handler));
        assertEquals("OEBPS/ch1.xhtml", handler.getDangChapterList().get(0).getPath());

        EpubLocalChapter chapter = new EpubLocalChapter();
        chapter.setFilePath(handler.getDangChapterList().get(0).getPath());
        // The chapter id 9 is set only to check that adjustPosition copies it into the position it
        // returns.
        chapter.setChapterId(9);
        // text: "春眠不觉晓\n处处闻啼鸟": the second paragraph runs from 6 to 10
        chapter.getPages().add(page(0, 7));
        chapter.getPages().add(page(8, 10));
        ReadPosition position = new ReadPosition();
        // char 7 falls in the second paragraph (6 to 10). The expected result is that paragraph's
        // end, char 10, with paragraphIndex 1; char 10 is also the end of the second page (8 to
        // 10).
        position.charIndex = 7;

        ReadPosition end = chapter.adjustPosition(position);

        assertEquals(9, end.chapterId);
        assertEquals(10, end.charIndex);
        assertEquals(1, end.paragraphIndex);
    }

    @Test
    public void findPageIndexTakesTheEarlierPageOnASharedBoundAndTheLastPastTheEnd() {
        // No file is needed: findPageIndex works on the page ranges alone.
        EpubLocalChapter chapter = new EpubLocalChapter();
        chapter.getPages().add(page(0, 5));
        chapter.getPages().add(page(5, 9));
        ReadPosition position = new ReadPosition();

        // Pages 0 to 5 and 5 to 9 share bound 5, and char 5 resolves to the earlier page 0. Char
        // 40, past every end, gives the last page 1, and a null position gives -1.
        position.charIndex = 5;
        assertEquals(0, chapter.findPageIndex(position));
        position.charIndex = 40;
        assertEquals(1, chapter.findPageIndex(position));
        assertEquals(-1, chapter.findPageIndex(null));
    }
}
