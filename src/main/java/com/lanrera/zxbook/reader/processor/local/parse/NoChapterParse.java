/*
 * Splits a text file into numbered chapters of roughly equal size without looking for headings.
 * The file is read in buffers of up to 20 MiB, and each buffer is cut into pieces of at least
 * 20480 bytes that end at a newline; every piece becomes a chapter named by its running number.
 * canParse always accepts and isValid always rejects. Progress is logged as the share of the file
 * that comes before the latest chapter start.
 */
package com.lanrera.zxbook.reader.processor.local.parse;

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

public class NoChapterParse implements ChapterParse {

    @Override
    public List<LocalTextChapter> parse(String filePath, String charset, List<LocalTextChapter> chapterList) throws IOException {
        // Only an absent or empty list is split; a non-empty list makes parse return null rather
        // than a list.
        if (chapterList != null && !chapterList.isEmpty()) {
            return null;
        }

        chapterList = new ArrayList<>();

        InputStream stream = null;
        try {
            stream = FileUtil.getInputStream(filePath);
            long pos = 0L;
            // available() is taken as the file length and sizes the buffer. For a zero result the
            // buffer is empty, read returns 0 and an empty list is returned.
            long fileLength = stream.available();
            byte[] buffer = new byte[Math.min(1024 * 1024 * 20, (int) fileLength)];
            int length;
            int chapterCount = 0;
            // A one-element array, so the highest logged percentage survives across calls to the
            // static helpers.
            int[] loadProgress = new int[1];
            while ((length = stream.read(buffer, 0, buffer.length)) > 0) {
                // chapterCount is passed through each call so chapter numbers keep counting across
                // buffers.
                chapterCount = splitChaptersByLine(filePath, charset, chapterList, fileLength, buffer, pos, chapterCount, length, loadProgress);
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException();
                }
                // pos is the file offset of the next buffer; once a buffer is split, its last
                // chapter is stretched to end there.
                pos += length;
                if (chapterList.size() > 0) {
                    chapterList.get(chapterList.size() - 1).end = pos;
                }
                System.gc();
                System.runFinalization();
            }
        } finally {
            IOUtil.close(stream);
        }

        return chapterList;
    }

    /**
     * 按换行把本次读取的内容分割成不超过最大大小的章节，返回累计的章节数
     */
    private static int splitChaptersByLine(String filePath, String encoding, List<LocalTextChapter> chapterList, long fileLength, byte[] buffer,
                                           long pos, int chapterCount,
                                           int length, int[] loadProgress) throws UnsupportedEncodingException {
        // strLength is the unsplit remainder of this buffer and start is its offset in the buffer.
        // Example, UTF-8 with length 50000: a newline at 20500 gives the piece 0-20500; the search
        // resumes at 40980, and a newline at 41000 gives 20500-41000; the remaining 9000 bytes are
        // at most 20480, so the last piece runs to 50000.
        int strLength = length;
        int start = 0;
        while (strLength > 0) {
            chapterCount++;
            int end;
            if (strLength > 1024 * 20) { //如果超过最大章节大小，则进行分割
                //从最大章节大小处开始查找第一个换行符
                if (encoding.equals(Charset.UTF16LE.getName())) {
                    for (end = start + 1024 * 20; end < length; end++) {
                        if (buffer[end] == 0x0A
                                && buffer[end + 1] == 0x00) {
                            break;
                        }
                    }
                } else if (encoding.equals(Charset.UTF16BE.getName())) {
                    for (end = start + 1024 * 20; end < length; end++) {
                        if (buffer[end] == 0x0A
                                && buffer[end - 1] == 0x00) {
                            end++;
                            break;
                        }
                    }
                } else {
                    for (end = start + 1024 * 20; end < length; end++) {
                        if (buffer[end] == 0x0A) {
                            break;
                        }
                    }
                }
                // With no newline after the 20480-byte mark, the piece runs to the end of the
                // buffer.
                if (end >= length) {
                    end = length;
                }
            } else {
                end = length;
            }
            LocalTextChapter chapter = new LocalTextChapter();
            chapter.name = "第" + chapterCount + "章";
            //章节 id 由列表大小和章节名产生
            chapter.chapterId = chapterList.size() + chapter.name.hashCode();
            // The first piece of each buffer starts at the buffer's file offset. Later pieces
            // begin at the cut point, which is moved one byte further only when the encoding name
            // starts with GBK.
            if (start == 0) {
                chapter.start = pos + start;
            } else {
                chapter.start = pos + start + (encoding.startsWith("GBK") ? 1 : 0);
            }
            chapter.end = pos + end;
            chapter.charset = encoding;
            chapter.originalPath = filePath;
            //添加当前章节到列表中
            chapterList.add(chapter);
            //减去已经被分割的内容
            strLength = strLength - (end - start);
            start = end;

            updateLoadProgress(fileLength, chapterList, loadProgress);
        }

        return chapterCount;
    }

    private static void updateLoadProgress(long fileLength, List<LocalTextChapter> chapterList, int[] loadProgress) {
        if (chapterList == null || chapterList.size() <= 0) {
            return;
        }
        if (fileLength == 0) {
            return;
        }
        // Example: a start of 5,000,000 in a 20,000,000-byte file gives 25. The value is logged
        // only when it is higher than the last logged value; a zero file length returns early so
        // no division by zero occurs.
        int p = (int) (chapterList.get(chapterList.size() - 1).start * 100L / fileLength);
        if (p > loadProgress[0]) {
            loadProgress[0] = p;
            Logger.i("AbsParse", "checkLoadStates: " + p);
        }
    }

    @Override
    public boolean canParse(String bookContent) {
        return true;
    }

    @Override
    public boolean isValid(List<LocalTextChapter> chapterList, long fileLength) {
        return false;
    }

    /**
     * Names compared with the encoding string in splitChaptersByLine to choose which byte pattern
     * counts as a newline.
     */
    public enum Charset {

        UTF8("UTF-8"),
        UTF16LE("UTF-16LE"),
        UTF16BE("UTF-16BE"),
        GBK("GBK");
        public static final byte BLANK = 0x0A;

        private String mName;

        Charset(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
