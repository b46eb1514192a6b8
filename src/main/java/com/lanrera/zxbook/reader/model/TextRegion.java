/*
 * Start and end ReadPosition of a span of text, used for pages, paragraphs and selections. It
 * supports in-place copying and inclusive containment tests against a position or another region.
 */
package com.lanrera.zxbook.reader.model;

/**
 * 文本块的起始与结束位置
 */
public class TextRegion {
    private ReadPosition startPosition;
    private ReadPosition endPosition;

    public ReadPosition getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(ReadPosition startPosition) {
        this.startPosition = startPosition;
    }

    public ReadPosition getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(ReadPosition endPosition) {
        this.endPosition = endPosition;
    }


    /**
     * Copies coordinates rather than references and reuses this region's existing ReadPosition
     * objects, so anything else holding them sees the new values; a null start or end in other
     * makes the matching end here null.
     */
    public void copyFrom(TextRegion other) {
        ReadPosition otherStart = other.getStartPosition();
        if (otherStart == null) {
            this.startPosition = null;
        } else {
            if (this.startPosition == null) {
                startPosition = new ReadPosition();
            }
            startPosition.chapterId = otherStart.chapterId;
            startPosition.paragraphIndex = otherStart.paragraphIndex;
            startPosition.elementIndex = otherStart.elementIndex;
            startPosition.charIndex = otherStart.charIndex;
        }
        ReadPosition otherEnd = other.getEndPosition();
        if (otherEnd == null) {
            this.endPosition = null;
        } else {
            if (this.endPosition == null) {
                endPosition = new ReadPosition();
            }
            endPosition.chapterId = otherEnd.chapterId;
            endPosition.paragraphIndex = otherEnd.paragraphIndex;
            endPosition.elementIndex = otherEnd.elementIndex;
            endPosition.charIndex = otherEnd.charIndex;
        }
    }

    /**
     * False when this region lacks either end, and other must have both ends set; both regions
     * must lie in the same single chapter, and both bounds count as inside.
     */
    public boolean containsRegion(TextRegion other) {
        if (isIncomplete()) {
            return false;
        }
        ReadPosition otherStartPosition = other.getStartPosition();
        ReadPosition otherEndPosition = other.getEndPosition();
        return otherStartPosition.chapterId == otherEndPosition.chapterId
                && startPosition.chapterId == endPosition.chapterId
                && otherStartPosition.chapterId == startPosition.chapterId
                && startPosition.compareTo(otherStartPosition) <= 0
                && endPosition.compareTo(otherEndPosition) >= 0;
    }

    /**
     * Unlike containsRegion, missing ends are not checked, so both must be set; the position
     * counts as inside at either bound, and only when the region starts and ends in the position's
     * chapter.
     */
    public boolean containsPosition(ReadPosition position) {
        return startPosition.chapterId == endPosition.chapterId
                && position.chapterId == startPosition.chapterId
                && startPosition.compareTo(position) <= 0
                && endPosition.compareTo(position) >= 0;
    }

    /**
     * True when either end is unset.
     */
    public boolean isIncomplete() {
        return startPosition == null || endPosition == null;
    }

    @Override
    public String toString() {
        return "TextRegion{" +
                "mStartPosition=" + startPosition +
                ", mEndPosition=" + endPosition +
                '}';
    }
}
