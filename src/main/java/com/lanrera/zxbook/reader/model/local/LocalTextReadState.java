/*
 * Acts as a chapter of a local text file that keeps a ZLTextModel, a paragraph cursor and a
 * paragraph and element index set by its callers. Its start position combines the chapter id with
 * the stored paragraph index. adjustPosition uses the model to move any position to the end of its
 * paragraph. Without a model it returns null, so setModel must come before that call.
 */
package com.lanrera.zxbook.reader.model.local;

import com.lanrera.zxbook.reader.model.AbstractChapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.textmodel.TextContent;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public class LocalTextReadState extends AbstractChapter implements TextContent {

    private ZLTextModel model;
    private ZLTextParagraphCursor cursor;
    private int paragraphIndex;
    private int elementIndex;

    public int getElementIndex() {
        return elementIndex;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    @Override
    public ZLTextModel getModel() {
        return model;
    }

    @Override
    public void setModel(ZLTextModel model) {
        this.model = model;
    }

    @Override
    public ZLTextParagraphCursor getCursor() {
        return cursor;
    }

    @Override
    public void setCursor(ZLTextParagraphCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public ReadPosition getStartPosition() {
        ReadPosition readPosition = new ReadPosition();
        readPosition.chapterId = getChapterId();
        readPosition.paragraphIndex = paragraphIndex;
        // The start always uses element 0 and char 0, whatever elementIndex holds.
        readPosition.elementIndex = 0;
        readPosition.charIndex = 0;
        return readPosition;
    }

    @Override
    public ReadPosition adjustPosition(ReadPosition readPosition) {
        ZLTextModel model = getModel();
        if (model != null) {
            // A fresh cursor is built on the requested paragraph rather than reusing the stored
            // cursor. The input's element and char indexes are ignored, so a position inside
            // paragraph 5 comes back at the end of paragraph 5.
            ZLTextWordCursor textWordCursor = new ZLTextWordCursor(
                    new ZLTextParagraphCursor(model, readPosition.paragraphIndex)
            );
            textWordCursor.moveToParagraphEnd();
            ReadPosition position = new ReadPosition();
            position.chapterId = readPosition.chapterId;
            position.paragraphIndex = textWordCursor.getParagraphIndex();
            position.elementIndex = textWordCursor.getElementIndex();
            position.charIndex = textWordCursor.getCharIndex();
            return position;
        }
        // Null signals that no model has been set yet.
        return null;
    }

}
