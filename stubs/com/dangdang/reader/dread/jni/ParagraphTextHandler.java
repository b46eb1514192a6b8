// Stand-in for the DangDang EPUB engine's callback that receives a paragraph.
package com.dangdang.reader.dread.jni;

import com.dangdang.reader.dread.data.ParagraphText;

public class ParagraphTextHandler {
    private ParagraphText mParagraphText;

    public void setParagraphText(ParagraphText paragraphText) {
        mParagraphText = paragraphText;
    }

    public ParagraphText getParagraphText() {
        return mParagraphText;
    }
}
