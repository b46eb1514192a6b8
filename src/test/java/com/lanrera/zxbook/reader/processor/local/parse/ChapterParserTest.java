package com.lanrera.zxbook.reader.processor.local.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrera.zxbook.reader.model.local.LocalTextChapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local TXT rules: which charset a file is read in, and how it is cut into chapters. */
@RunWith(RobolectricTestRunner.class)
public class ChapterParserTest {
    private static final String LINE = "　　夜色沉沉，城门早已关上，守卫在墙头来回走动。\n";

    @Test
    public void charsetIsDetectedOrFallsBackToGbk() throws Exception {
        String text = repeat(LINE, 300);
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
        in.mark(1 << 20);
        assertEquals("UTF-8", ChapterParser.detectCharset(in));
        // a GBK file of 8-10 KB (read to its end by the detector) without BOM: the detector's GB18030 is not supported, the BOM check reads it as GBK
        StringBuilder gbk = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            gbk.append("第").append(i).append("章 夜\n").append(repeat(LINE, 60));
        }
        List<LocalTextChapter> chapters = parse(gbk.toString(), "GBK");
        assertEquals(3, chapters.size());
        assertEquals("第2章 夜", chapters.get(1).name.trim());
    }

    @Test
    public void headingsSplitChaptersElseFixedSizeParts() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            text.append("Chapter ").append(i).append(" Night\n").append(repeat(LINE, 20));
        }
        List<LocalTextChapter> chapters = parse(text.toString(), "UTF-8");
        assertEquals(4, chapters.size());
        assertEquals("Chapter 3 Night", chapters.get(2).name.trim());

        // two headings are too few for a pattern: the book is cut at line ends after every 20 KB
        String plain = "Chapter 1 Night\n" + repeat(LINE, 700) + "Chapter 2 Night\n" + repeat(LINE, 700);
        chapters = parse(plain, "UTF-8");
        assertTrue(chapters.size() >= 2);
        assertEquals("第1章", chapters.get(0).name);
        assertEquals("第2章", chapters.get(1).name);
        assertTrue(chapters.get(0).end - chapters.get(0).start <= 20 * 1024 + 200);
    }

    private static List<LocalTextChapter> parse(String text, String charset) throws Exception {
        File file = File.createTempFile("book", ".txt", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(file.toPath(), text.getBytes(charset));
        return new ChapterParser().parseChapters(file.getPath());
    }

    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(s);
        }
        return b.toString();
    }
}
