/*
 * A paragraph's start and end positions on a page, held as a TextRegion with its own toString.
 */
package com.lanrera.zxbook.reader.model;

public class ParagraphInfo extends TextRegion {
    @Override
    public String toString() {
        return "ParagraphInfo{" +
                "startPosition=" + getStartPosition() +
                ", endPosition=" + getEndPosition() +
                '}';
    }
}
