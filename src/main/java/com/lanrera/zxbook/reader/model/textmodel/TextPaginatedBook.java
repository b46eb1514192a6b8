/*
 * A priced chapter that carries its own text model and paragraph cursor. adjustPosition uses the
 * model to move a reading position to the end of its paragraph. release clears both fields after
 * the parent's release.
 */
package com.lanrera.zxbook.reader.model.textmodel;

import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.text.PricedBook;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

/**
 * 支持文字排版的书籍
 */
public class TextPaginatedBook extends PricedBook implements TextContent {

    private ZLTextModel textModel;
    private ZLTextParagraphCursor textCursor;

    @Override
    public ZLTextModel getModel() {
        return textModel;
    }

    @Override
    public void setModel(ZLTextModel model) {
        this.textModel = model;
    }

    @Override
    public ZLTextParagraphCursor getCursor() {
        return textCursor;
    }

    @Override
    public void setCursor(ZLTextParagraphCursor cursor) {
        textCursor = cursor;
    }

    @Override
    public ReadPosition adjustPosition(ReadPosition original) {
        // Read into a local once, so the null check and the cursors use the same model; without a
        // model, the method returns null.
        ZLTextModel model = textModel;
        if (model != null) {
            ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(model, original.paragraphIndex);
            ZLTextWordCursor wordCursor = new ZLTextWordCursor(cursor);
            // For example, a position in paragraph 3 becomes the end of paragraph 3, with the
            // element and char index taken from the word cursor and the chapter id copied
            // unchanged.
            wordCursor.moveToParagraphEnd();
            ReadPosition paragraphEnd = new ReadPosition();
            paragraphEnd.chapterId = original.chapterId;
            paragraphEnd.paragraphIndex = wordCursor.getParagraphIndex();
            paragraphEnd.elementIndex = wordCursor.getElementIndex();
            paragraphEnd.charIndex = wordCursor.getCharIndex();
            return paragraphEnd;
        }
        return null;
    }

    @Override
    public void release() {
        super.release();

        textModel = null;
        textCursor = null;
    }
}
