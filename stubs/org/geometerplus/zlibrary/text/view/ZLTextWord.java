// Stand-in for FBReader's ZLTextWord: a word, or one CJK character, of a paragraph.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextWord extends ZLTextElement {
    public final char[] Data;
    public final int Offset;
    public final int Length;

    public ZLTextWord(char[] data, int offset, int length) {
        Data = data;
        Offset = offset;
        Length = length;
    }

    @Override
    public String toString() {
        return new String(Data, Offset, Length);
    }
}
