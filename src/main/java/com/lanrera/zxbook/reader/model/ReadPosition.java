/*
 * Holds a reading position as a chapter id plus paragraph, element and character indices, and
 * exposes the indices through the ZLTextPosition getters. Static helpers build the first or last
 * position of a chapter and pick the later of two positions.
 */
package com.lanrera.zxbook.reader.model;

import java.io.Serializable;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * App的阅读位置实体，包含章节Id和段落位置信息
 */
public class ReadPosition extends ZLTextPosition implements Serializable {
    public long chapterId;
    public int paragraphIndex;
    public int elementIndex;
    public int charIndex;

    public ReadPosition() {
    }

    /**
     * Copies all four fields; a null argument throws NullPointerException.
     */
    public ReadPosition(ReadPosition position) {
        chapterId = position.chapterId;
        paragraphIndex = position.paragraphIndex;
        elementIndex = position.elementIndex;
        charIndex = position.charIndex;
    }

    /**
     * The three indices keep their default zero, which marks the start of the chapter.
     */
    public static ReadPosition chapterFirstPage(long chapterId) {
        ReadPosition readPosition = new ReadPosition();
        readPosition.chapterId = chapterId;
        return readPosition;
    }

    public static ReadPosition chapterLastPage(long chapterId) {
        ReadPosition readPosition = new ReadPosition();
        readPosition.chapterId = chapterId;
        // Integer.MAX_VALUE in all three indices marks the chapter end, and isChapterLastPage
        // checks for exactly that; it sorts after any real position in the same chapter.
        readPosition.paragraphIndex = Integer.MAX_VALUE;
        readPosition.elementIndex = Integer.MAX_VALUE;
        readPosition.charIndex = Integer.MAX_VALUE;
        return readPosition;
    }

    public boolean isChapterLastPage() {
        return paragraphIndex == Integer.MAX_VALUE &&
                elementIndex == Integer.MAX_VALUE &&
                charIndex == Integer.MAX_VALUE;
    }

    /**
     * 比较两个位置，返回由更靠后的位置
     */
    public static ReadPosition getLastPosition(ReadPosition pos1, ReadPosition pos2) {
        // Fields are compared in the order chapterId, paragraph, element, char, and the first
        // difference decides. Chapter 3 paragraph 10 beats chapter 3 paragraph 2 whatever the
        // later fields hold. Equal positions return pos1, and neither argument may be null.
        if (pos1.chapterId != pos2.chapterId) {
            return pos1.chapterId > pos2.chapterId ? pos1 : pos2;
        }
        if (pos1.paragraphIndex != pos2.paragraphIndex) {
            return pos1.paragraphIndex > pos2.paragraphIndex ? pos1 : pos2;
        }
        if (pos1.elementIndex != pos2.elementIndex) {
            return pos1.elementIndex > pos2.elementIndex ? pos1 : pos2;
        }
        if (pos1.charIndex != pos2.charIndex) {
            return pos1.charIndex > pos2.charIndex ? pos1 : pos2;
        }
        return pos1;
    }

    /**
     * the paragraph index.
     */
    @Override
    public int getParagraphIndex() {
        return paragraphIndex;
    }

    /**
     * the element index within the paragraph.
     */
    @Override
    public int getElementIndex() {
        return elementIndex;
    }

    /**
     * the character index in the text element.
     */
    @Override
    public int getCharIndex() {
        return charIndex;
    }

    public boolean equals(ReadPosition other) {
        // This method is chosen only when the argument's static type is ReadPosition; chapterId is
        // checked here and the rest is left to ZLTextPosition.equals.
        return other != null && other.chapterId == chapterId && super.equals(other);
    }

    @Override
    public String toString() {
        return "ReadPosition{" +
                "chapterId=" + chapterId +
                ", paragraphIndex=" + paragraphIndex +
                ", elementIndex=" + elementIndex +
                ", charIndex=" + charIndex +
                '}';
    }
}
