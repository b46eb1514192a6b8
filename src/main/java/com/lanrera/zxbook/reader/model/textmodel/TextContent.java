/*
 * Contract for chapters whose text is laid out from a ZLTextModel, pairing that model with a
 * paragraph cursor that implementers store and expose.
 */
package com.lanrera.zxbook.reader.model.textmodel;

import com.lanrera.zxbook.reader.model.Chapter;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

public interface TextContent extends Chapter {

    void setModel(ZLTextModel textModel);

    void setCursor(ZLTextParagraphCursor textCursor);

    ZLTextModel getModel();

    ZLTextParagraphCursor getCursor();

}
