/*
 * Writes small TXT files in three encodings into a temporary folder and runs ChapterParser's
 * singleton over each path. Each chapter returned carries a name, the charset found, and start and
 * end byte offsets into the file. The tests check splitting at headings, the preface chapter, the
 * 100-byte minimum between headings, the newline-aligned fallback for text with no headings, and
 * that charset detection leaves the file rewound for parsing.
 */
package com.lanrera.zxbook.reader.processor.local.parse;

import static org.junit.Assert.assertEquals;

import com.lanrera.zxbook.reader.model.local.LocalTextChapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local TXT chapter splitting: the charset is found, a preface becomes 序章, and a heading less than 100 bytes after the one before starts no chapter. */
@RunWith(RobolectricTestRunner.class)
public class ChapterParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One line of 43 full-width characters and a newline: 87 bytes in GBK, 130 in UTF-8 and 88 in
     * UTF-16BE, which gives chapter bodies of known size.
     */
    private static final String BODY = "　　夜色渐深，山路两旁的松树在风中沙沙作响，他加快了脚步，想在天黑之前赶到山下的小镇。\n";

    @Test
    public void utf8WithBomSplitsAtHeadingsAndKeepsThePreface() throws Exception {
        String text = "本书纯属虚构，如有雷同纯属巧合。\n"
                + "第一章 出山\n" + BODY + BODY
                + "第二章 小镇\n" + BODY + BODY
                + "第三章 夜雨\n" + BODY;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The three bytes written ahead of the text are the UTF-8 BOM the test name refers to, so
        // the charset is read from the BOM.
        bytes.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
        bytes.write(text.getBytes("UTF-8"));
        File file = folder.newFile("utf8.txt");
        Files.write(file.toPath(), bytes.toByteArray());

        List<LocalTextChapter> chapters = ChapterParser.getInstance().parseChapters(file.getPath());
        assertEquals(4, chapters.size());
        assertEquals("序章", chapters.get(0).name);
        assertEquals("第一章 出山", chapters.get(1).name);
        assertEquals("第三章 夜雨", chapters.get(3).name);
        assertEquals("UTF-8", chapters.get(1).charset);
        // a chapter's text starts past its heading, right where the one before ends
        assertEquals(chapters.get(1).end + "第二章 小镇".getBytes("UTF-8").length, chapters.get(2).start);
    }

    @Test
    public void headingLessThanAHundredBytesAfterThePreviousStartsNoChapter() throws Exception {
        String text = "第1章 起\n" + BODY + BODY
                + "第2章 短\n短。\n"
                + "第3章 承\n" + BODY + BODY
                + "第4章 合\n" + BODY;
        File file = folder.newFile("gbk.txt");
        // No BOM is written, so "GBK" below has to come from detecting the content.
        Files.write(file.toPath(), text.getBytes("GBK"));

        List<LocalTextChapter> chapters = ChapterParser.getInstance().parseChapters(file.getPath());
        assertEquals(3, chapters.size());
        assertEquals("第1章 起", chapters.get(0).name);
        // 第3章 comes too soon after 第2章: the short chapter runs on through it
        assertEquals("第2章 短", chapters.get(1).name);
        assertEquals("第4章 合", chapters.get(2).name);
        assertEquals("GBK", chapters.get(0).charset);
    }

    @Test
    public void utf16BeTextWithoutHeadingsIsCutAfterANewline() throws Exception {
        // no headings: the fallback cuts the file into chunks of about 20 KB, each ending at a newline
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            // 300 lines at 88 bytes come to 26,400 bytes after the BOM, more than one chunk, so
            // chapters.get(1) exists.
            text.append(BODY);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[]{(byte) 0xFE, (byte) 0xFF});
        bytes.write(text.toString().getBytes("UTF-16BE"));
        File file = folder.newFile("utf16be.txt");
        Files.write(file.toPath(), bytes.toByteArray());

        List<LocalTextChapter> chapters = ChapterParser.getInstance().parseChapters(file.getPath());
        assertEquals("UTF-16BE", chapters.get(1).charset);
        // the second chunk's bytes read back as whole lines of the text
        LocalTextChapter second = chapters.get(1);
        // start and end are offsets into the whole file, BOM included, so the slice is taken from
        // the same array that was written.
        String read = new String(bytes.toByteArray(), (int) second.start, (int) (second.end - second.start), "UTF-16BE");
        // Only the slice's first line is checked: a chunk cut anywhere but after a newline would
        // start mid-line and fail to match BODY.
        assertEquals(BODY, read.substring(0, BODY.length()));
    }

    @Test
    public void aFileTheDetectorReadsToItsEndIsStillRewound() throws Exception {
        // 8-10 KB of GBK without BOM: the detector reads the whole file before the BOM check rewinds it
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            text.append("第").append(i).append("章 夜\n");
            for (int j = 0; j < 60; j++) {
                text.append("　　夜色沉沉，城门早已关上，守卫在墙头来回走动。\n");
            }
        }
        File file = folder.newFile("whole.txt");
        // 3 × (9-byte heading + 60 lines × 49 bytes) = 8,847 bytes, within the size the comment
        // above gives.
        Files.write(file.toPath(), text.toString().getBytes("GBK"));

        List<LocalTextChapter> chapters = ChapterParser.getInstance().parseChapters(file.getPath());
        assertEquals(3, chapters.size());
        assertEquals("第2章 夜", chapters.get(1).name);
    }
}
