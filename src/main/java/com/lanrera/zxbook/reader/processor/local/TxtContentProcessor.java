/*
 * Loads the raw text of one TXT chapter. The bytes of the book file from offset
 * state.getTotalSize() up to offset state.getReadTime() are read in chunks and decoded in one go
 * with the charset named by state.getFileName(). Read errors surface as ChapterPrepareException,
 * and the stream is closed in the finally block.
 */
package com.lanrera.zxbook.reader.processor.local;

import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.IOUtil;
import com.lanrera.zxbook.reader.exception.ChapterPrepareException;
import com.lanrera.zxbook.reader.model.textmodel.LocalTextBook;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.processor.text.ChapterProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TxtContentProcessor extends ChapterProcessor<LocalBook, LocalTextBook> {
    @Override
    protected String loadText(long chapterId, LocalBook book, LocalTextBook state) throws ChapterPrepareException {
        InputStream is = null;

        try {
            // 65535 bytes per read. The chunks are joined as bytes and decoded once, so a
            // multi-byte character split by a chunk boundary stays whole.
            byte[] buf = new byte[1024 * 64 - 1];
            long hasReadLen = state.getTotalSize();
            // leftLen counts the bytes still wanted, and each read asks for at most the buffer
            // size. Example: totalSize 100 and readTime 70000 give leftLen 69900, so the reads ask
            // first for 65535 bytes and then for the remaining 4365.
            long leftLen = state.getReadTime() - state.getTotalSize();
            int readLen;
            int read;
            is = FileUtil.getInputStream(book.getBookFilePath());

            is.skip(state.getTotalSize());

            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (leftLen > buf.length) {
                readLen = buf.length;
            } else {
                readLen = (int) leftLen;
            }
            // The loop stops once the end offset is reached or the file ends; when leftLen is 0 or
            // less, no read is made and an empty string is decoded.
            while (hasReadLen < state.getReadTime() && (read = is.read(buf, 0, readLen)) != -1) {
                hasReadLen += read;
                leftLen -= read;
                if (leftLen > buf.length) {
                    readLen = buf.length;
                } else {
                    readLen = (int) leftLen;
                }
                content.write(buf, 0, read);
            }

            return content.toString(state.getFileName());
        } catch (IOException e) {
            throw new ChapterPrepareException("parse file error!", e);
        } finally {
            IOUtil.close(is);
        }
    }

    /**
     * Local TXT chapters are never treated as previews.
     */
    @Override
    protected boolean isPreview(LocalTextBook state) {
        return false;
    }
}
