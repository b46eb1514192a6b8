/*
 * Read state of a local text file, extended with its file name, total size and read time, and with
 * the text model and paragraph cursor that TextContent requires.
 */
package com.lanrera.zxbook.reader.model.textmodel;

import com.lanrera.zxbook.reader.model.local.LocalTextReadState;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

public class LocalTextBook extends LocalTextReadState implements TextContent {

    private String fileName;
    private long totalSize;
    private long readTime;
    /**
     * Set from outside through setModel; this class never builds one itself.
     */
    private ZLTextModel textModel;
    private ZLTextParagraphCursor textCursor;


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    @Override
    public ZLTextModel getModel() {
        return textModel;
    }

    @Override
    public void setModel(ZLTextModel textModel) {
        this.textModel = textModel;
    }

    @Override
    public ZLTextParagraphCursor getCursor() {
        return textCursor;
    }

    @Override
    public void setCursor(ZLTextParagraphCursor textCursor) {
        this.textCursor = textCursor;
    }

    @Override
    public void release() {
        // Runs the parent's release first, then drops the model and cursor, so getModel and
        // getCursor return null until they are set again.
        super.release();

        textModel = null;
        textCursor = null;
    }
}
