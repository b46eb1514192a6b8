/*
 * Names the three page slots in order; getNext and getPrevious step one slot along and return null
 * past either end.
 */
package com.lanrera.zxbook.reader.paint;

public enum PageIndex {
    PREVIOUS,
    CURRENT,
    NEXT;

    public PageIndex getNext() {
        switch (this) {
            case PREVIOUS:
                return CURRENT;
            case CURRENT:
                return NEXT;
            // Reached only by NEXT, so NEXT.getNext() returns null.
            default:
                return null;
        }
    }

    public PageIndex getPrevious() {
        switch (this) {
            case CURRENT:
                return PREVIOUS;
            case NEXT:
                return CURRENT;
            default:
                return null;
        }
    }
}
