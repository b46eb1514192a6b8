// Stand-in for FBReader's ZLTextParagraphCursor: one paragraph of a model cut into elements (words, spaces, title, cover).
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.text.model.ZLCoverEntry;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;
import org.geometerplus.zlibrary.text.model.ZLTitleEntry;

import java.util.ArrayList;
import java.util.List;

public final class ZLTextParagraphCursor {
    public final ZLTextModel Model;
    public final int Index;
    private final List<ZLTextElement> myElements = new ArrayList<>();

    /** The index is kept inside the model: past its end means the last paragraph. */
    public ZLTextParagraphCursor(ZLTextModel model, int index) {
        Model = model;
        Index = Math.max(0, Math.min(index, model.getParagraphsNumber() - 1));
        if (model.getParagraphsNumber() > 0) {
            fill();
        }
    }

    private void fill() {
        ZLTextParagraph.EntryIterator it = Model.getParagraph(Index).iterator();
        do {
            char[] data = it.getTextData();
            if (data == null) {
                break;
            }
            int offset = it.getTextOffset();
            int length = it.getTextLength();
            switch (it.getType()) {
                case ZLTextParagraph.Entry.TITLE: {
                    ZLTextTitleElement title = ZLTextTitleElement.create(new ZLTitleEntry(new String(data, offset, length)));
                    if (title != null) {
                        myElements.add(title);
                    } else {
                        addWords(data, offset, length);
                    }
                    break;
                }
                case ZLTextParagraph.Entry.COVER: {
                    ZLTextCoverElement cover = ZLTextCoverElement.create(ZLCoverEntry.fromJson(new String(data, offset, length)));
                    if (cover != null) {
                        myElements.add(cover);
                    }
                    break;
                }
                case ZLTextParagraph.Entry.TEXT:
                    addWords(data, offset, length);
                    break;
                // Every other entry kind is dropped here; FBReader's cursor also turns image,
                // control and hyperlink entries into elements.
                default:
                    break;
            }
        } while (it.next());
    }

    /** Latin letters and digits make one word; every other character (CJK, punctuation) is a word alone. */
    private void addWords(char[] data, int offset, int length) {
        int end = offset + length;
        int i = offset;
        while (i < end) {
            char c = data[i];
            if (Character.isWhitespace(c) || c == '\u3000') {
                while (i < end && (Character.isWhitespace(data[i]) || data[i] == '\u3000')) {
                    i++;
                }
                myElements.add(ZLTextElement.HSpace);
            } else if (isWordChar(c)) {
                int start = i;
                while (i < end && isWordChar(data[i])) {
                    i++;
                }
                myElements.add(new ZLTextWord(data, start, i - start));
            } else {
                myElements.add(new ZLTextWord(data, i, 1));
                i++;
            }
        }
    }

    private static boolean isWordChar(char c) {
        return c < 0x2E80 && Character.isLetterOrDigit(c);
    }

    public int getParagraphLength() {
        return myElements.size();
    }

    public ZLTextElement getElement(int index) {
        return index >= 0 && index < myElements.size() ? myElements.get(index) : null;
    }

    public boolean isFirst() {
        return Index == 0;
    }

    public boolean isLast() {
        return Index + 1 >= Model.getParagraphsNumber();
    }

    public ZLTextParagraphCursor previous() {
        return isFirst() ? null : new ZLTextParagraphCursor(Model, Index - 1);
    }

    public ZLTextParagraphCursor next() {
        return isLast() ? null : new ZLTextParagraphCursor(Model, Index + 1);
    }
}
