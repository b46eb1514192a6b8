/*
 * Splits a text file into chapters at lines matched by a heading regex. canParse accepts content
 * with at least three matches. parse reads the file in buffers of up to 20 MiB, decodes each one
 * up to its last line end, and lets buildChapters turn the matches into LocalTextChapter entries
 * whose start and end are byte offsets in the file. isValid rejects lists whose chapters are too
 * large on average or one by one. Text before the first heading can become a prologue chapter, and
 * a chapter shorter than 100 bytes absorbs the next heading instead of closing.
 */
package com.lanrera.zxbook.reader.processor.local.parse;

import android.util.TimingLogger;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.IOUtil;
import com.lanrera.zxbook.reader.model.local.LocalTextChapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexChapterParse implements ChapterParse {

    /**
     * Compiled with Pattern.MULTILINE in both canParse and parse, so ^ and $ match at every line.
     */
    String regex;

    int flags;

    public RegexChapterParse(String regex, int flags) {
        this.regex = regex;
        this.flags = flags;
    }

    String getRegex() {
        return regex;
    }

    @Override
    public boolean canParse(String bookContent) {
        Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(bookContent);
        //检测是否能匹配三次，如果能，认为可以用这个正则去解析章节
        int count = 0;
        // Example: with five matches the loop stops at the fourth find with count 3, giving true;
        // with two matches count stays 2, giving false.
        while (matcher.find()) {
            if (count >= 3) {
                break;
            }
            count++;
        }
        return count == 3;
    }

    @Override
    public List<LocalTextChapter> parse(String filePath, String encoding, List<LocalTextChapter> chapterList) throws IOException {
        // The list passed in is ignored; a fresh list is always built and returned.
        chapterList = new ArrayList<>();
        InputStream stream = null;
        try {
            stream = FileUtil.getInputStream(filePath);
            long pos = 0L;
            // available() is taken as the file length. It sizes the buffer and decides whether a
            // full buffer still has more file after it.
            long fileLength = stream.available();
            Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
            byte[] buffer = new byte[Math.min(1024 * 1024 * 20, (int) fileLength)];
            int length;
            int carried = 0;
            int[] loadProgress = new int[1];
            // Carried bytes sit at the front of the buffer from the previous round. At end of file
            // read returns -1, and the loop keeps going while any carried bytes remain; length
            // then counts only those bytes.
            while ((length = stream.read(buffer, carried, buffer.length - carried)) > 0 || carried > 0) {
                length = Math.max(length, 0) + carried;
                // A full buffer that is not the file's end is decoded up to its last line end; the
                // rest is carried to the front of the next read, so no character or heading is split.
                int cut = length == buffer.length && pos + length < fileLength ? lastLineEnd(buffer, length, encoding) : length;
                buildChapters(filePath, chapterList, fileLength, pos, new String(buffer, 0, cut, encoding), encoding, pattern, loadProgress);
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException();
                }
                // Example: a full 20 MiB buffer whose last newline ends at byte 20971000 decodes
                // that much, advances pos by 20971000 and moves the remaining 520 bytes to the
                // buffer front.
                pos += cut;
                carried = length - cut;
                System.arraycopy(buffer, cut, buffer, 0, carried);
                // The last chapter is stretched to the end of the decoded bytes, so in the next
                // round its end is nonzero and buildChapters adds to it rather than sizing it from
                // its start.
                if (chapterList.size() > 0) {
                    chapterList.get(chapterList.size() - 1).end = pos;
                }
                System.gc();
                System.runFinalization();
            }
        } finally {
            IOUtil.close(stream);
        }
        Logger.i("ChapterParse", "parse: finish: " + getRegex());

        return chapterList;
    }

    /**
     * Turns heading matches in one decoded buffer into chapters. fileOffset is the buffer's byte
     * offset in the file, and findStart is the char offset in text up to which content has been
     * assigned. Text is measured in bytes with encoding so chapter bounds stay in bytes, while
     * length counts chars. Content after the last match is left here; parse covers it by setting
     * the last chapter's end.
     */
    private static void buildChapters(String filePath, List<LocalTextChapter> chapters, long fileLength, long fileOffset, final String text, final String encoding, Pattern pattern,
                                      int[] loadProgress) throws UnsupportedEncodingException {
        TimingLogger timingLogger = new TimingLogger("ChapterParse", "parse content");
        Matcher matcher = pattern.matcher(text);
        timingLogger.addSplit("match");
        int findStart = 0;
        while (matcher.find()) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            timingLogger.addSplit("find start");
            String chapName = matcher.group();
            int chapNameByteLength = chapName.getBytes(encoding).length;
            int findEnd = matcher.start();
            // The first match in this text is not at its start, so the text before it is either
            // the file's prologue or the tail of the chapter left open by the previous buffer.
            if (findStart == 0 && findEnd != 0) {
                String chapterBegin = text.substring(findStart, findEnd);
                timingLogger.addSplit("find substr");
                findStart += chapterBegin.length();
                // Only the very start of the file, with no chapters yet, gets a prologue named 序章
                // spanning byte 0 to the prefix's byte length. The prologue is kept only if it is
                // longer than 4 bytes, but the first heading's chapter starts at its end either
                // way.
                if (fileOffset == 0 && chapters.size() == 0) {
                    LocalTextChapter beginChapter = new LocalTextChapter();
                    beginChapter.name = "序章";
                    beginChapter.charset = encoding;
                    beginChapter.originalPath = filePath;
                    beginChapter.chapterId = chapters.size() + beginChapter.name.hashCode();
                    beginChapter.length = chapterBegin.length();
                    beginChapter.start = 0;
                    beginChapter.end = chapterBegin.getBytes(encoding).length;
                    if ((beginChapter.end - beginChapter.start) > 4) {
                        chapters.add(beginChapter);
                    }

                    LocalTextChapter chapter = new LocalTextChapter();
                    chapter.name = trimChapterName(chapName);
                    chapter.charset = encoding;
                    chapter.originalPath = filePath;
                    chapter.chapterId = chapters.size() + chapter.name.hashCode();
                    chapter.start = beginChapter.end;
                    // paragraph records the heading's byte length; when the chapter is later
                    // sized, its start is moved past the heading by this amount.
                    chapter.paragraph = chapNameByteLength;

                    chapters.add(chapter);
                } else {
                    LocalTextChapter lastChapter = chapters.get(chapters.size() - 1);
                    // A chapter not yet sized has its start moved past its heading before the
                    // prefix bytes are added to its end.
                    if (lastChapter.end == 0) {
                        lastChapter.start += lastChapter.paragraph;
                    }
                    lastChapter.length = chapterBegin.length();
                    lastChapter.end += chapterBegin.getBytes(encoding).length;
                    // If the open chapter is under 100 bytes, this heading does not start a new
                    // chapter, and its text is counted into the open chapter at the next match.
                    // The continue also skips the progress update.
                    if ((lastChapter.end - lastChapter.start) < 100) continue;
                    LocalTextChapter chapter = new LocalTextChapter();
                    chapter.name = trimChapterName(chapName);
                    chapter.charset = encoding;
                    chapter.originalPath = filePath;
                    chapter.chapterId = chapters.size() + chapter.name.hashCode();
                    chapter.start = lastChapter.end;
                    chapter.paragraph = chapNameByteLength;
                    chapters.add(chapter);
                }
            } else {
                // With no chapters yet, the heading opens a chapter at byte 0 of the file.
                if (chapters.size() == 0) {
                    LocalTextChapter chapter = new LocalTextChapter();
                    chapter.name = trimChapterName(chapName);
                    chapter.charset = encoding;
                    chapter.originalPath = filePath;
                    chapter.chapterId = chapters.size() + chapter.name.hashCode();
                    chapter.start = 0;
                    chapter.paragraph = chapNameByteLength;
                    chapters.add(chapter);
                } else {
                    // Content runs from the previous heading's start (findStart) to this heading's
                    // start, so it includes the previous heading.
                    String chapterContent = text.substring(findStart, findEnd);
                    timingLogger.addSplit("find substr");
                    findStart += chapterContent.length();
                    LocalTextChapter lastChapter = chapters.get(chapters.size() - 1);

                    // An end of 0 means this chapter has not been sized yet. In that case the end
                    // is set from its start, rather than added to.
                    if (lastChapter.end == 0) {
                        // Example: a start of 1000 with 5000 content bytes and a 12-byte heading
                        // gives end 6000 and start 1012, so the range leaves out the heading.
                        lastChapter.end = lastChapter.start + chapterContent.getBytes(encoding).length;
                        lastChapter.length = chapterContent.length();
                        lastChapter.start += lastChapter.paragraph;
                    } else {
                        //结束位置已经计算过，继续累加
                        lastChapter.end += chapterContent.getBytes(encoding).length;
                        lastChapter.length += chapterContent.length();
                    }

                    // The same 100-byte floor applies here: a short chapter keeps growing instead
                    // of being closed.
                    if ((lastChapter.end - lastChapter.start) < 100) continue;

                    timingLogger.addSplit("find before new");
                    LocalTextChapter chapter = new LocalTextChapter();
                    chapter.name = trimChapterName(chapName);
                    chapter.charset = encoding;
                    chapter.originalPath = filePath;
                    chapter.chapterId = chapters.size() + chapter.name.hashCode();
                    chapter.start = lastChapter.end;
                    chapter.paragraph = chapNameByteLength;
                    chapters.add(chapter);
                    timingLogger.addSplit("find after new");
                }
            }
            timingLogger.addSplit("find");
            updateLoadProgress(fileLength, chapters, loadProgress);
        }
        timingLogger.addSplit("end");
        timingLogger.dumpToLog();
    }



    /**
     * The index just past the last line end in the first length bytes, or length if there is none.
     */
    private static int lastLineEnd(byte[] buffer, int length, String encoding) throws UnsupportedEncodingException {
        // Only offsets that are multiples of the encoded newline's length are checked, so a
        // two-byte UTF-16 newline matches only on a character boundary. Example: UTF-16LE with
        // length 10 checks bytes 8-9 first, then 6-7, and so on down to 0-1.
        byte[] lineEnd = "\n".getBytes(encoding);
        for (int i = (length / lineEnd.length - 1) * lineEnd.length; i >= 0; i -= lineEnd.length) {
            int j = 0;
            while (j < lineEnd.length && buffer[i + j] == lineEnd[j]) {
                j++;
            }
            if (j == lineEnd.length) {
                return i + lineEnd.length;
            }
        }
        return length;
    }

    private static void updateLoadProgress(long fileLength, List<LocalTextChapter> chapters, int[] loadProgress) {
        if (chapters == null || chapters.size() <= 0) {
            return;
        }
        if (fileLength == 0) {
            return;
        }
        // Logs the percentage of the file that comes before the newest chapter's start, and only
        // when it rises; a zero file length returns early.
        int p = (int) (chapters.get(chapters.size() - 1).start * 100L / fileLength);
        if (p > loadProgress[0]) {
            loadProgress[0] = p;
            Logger.i("ChapterParse", "checkLoadStates: " + p);
        }
    }

    /**
     * Strips leading and trailing characters found in ChapterParser.whitespaceChars and returns
     * the same string object when nothing is stripped; a name made only of such characters becomes
     * empty.
     */
    public static String trimChapterName(String str) {
        char[] chs = str.toCharArray();
        int begin = 0;
        int end = str.length();
        while (begin < end && ChapterParser.whitespaceChars.contains(str.charAt(begin))) {
            ++begin;
        }
        while (begin < end && ChapterParser.whitespaceChars.contains(str.charAt(end - 1))) {
            --end;
        }
        if (begin > 0 || end < chs.length) {
            return str.substring(begin, end);
        }

        return str;
    }

    @Override
    public boolean isValid(List<LocalTextChapter> chapterList, long fileLength) {
        // The list is rejected if chapters average more than 10000 bytes. An empty list is
        // rejected too.
        if (chapterList.isEmpty() || fileLength / chapterList.size() > 10 * 1000) {
            return false;
        }
        // A single chapter whose length is over 60000 also rejects the list; length counts
        // characters, not bytes.
        for (LocalTextChapter chapter : chapterList) {
            if (chapter.length > 60 * 1000) {
                return false;
            }
        }
        return true;
    }
}
