// Stand-in for FBReader's TextBuildTraverser: the text of a model between two positions (both ends included).
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class TextBuildTraverser {
    private final ZLTextModel myModel;
    private final StringBuilder myBuffer = new StringBuilder();

    public TextBuildTraverser(ZLTextModel model) {
        myModel = model;
    }

    public void traverse(ZLTextPosition from, ZLTextPosition to) {
        if (myModel == null || myModel.getParagraphsNumber() == 0) {
            return;
        }
        int last = Math.min(to.getParagraphIndex(), myModel.getParagraphsNumber() - 1);
        for (int p = from.getParagraphIndex(); p <= last; p++) {
            ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(myModel, p);
            int fromElement = p == from.getParagraphIndex() ? from.getElementIndex() : 0;
            int toElement = p == to.getParagraphIndex()
                    ? Math.min(to.getElementIndex(), cursor.getParagraphLength() - 1)
                    : cursor.getParagraphLength() - 1;
            for (int e = fromElement; e <= toElement; e++) {
                ZLTextElement element = cursor.getElement(e);
                if (element == ZLTextElement.HSpace) {
                    myBuffer.append(' ');
                } else if (element instanceof ZLTextWord) {
                    ZLTextWord word = (ZLTextWord) element;
                    int skip = p == from.getParagraphIndex() && e == fromElement
                            ? Math.min(from.getCharIndex(), word.Length) : 0;
                    myBuffer.append(word.Data, word.Offset + skip, word.Length - skip);
                } else if (element instanceof ZLTextTitleElement) {
                    myBuffer.append(((ZLTextTitleElement) element).getTitle());
                }
            }
            if (p < last) {
                myBuffer.append('\n');
            }
        }
    }

    public String getText() {
        return myBuffer.toString();
    }
}
