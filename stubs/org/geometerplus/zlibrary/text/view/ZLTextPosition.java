// Stand-in for FBReader's ZLTextPosition: a place in a text model (paragraph, element, char), ordered.
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextPosition implements Comparable<ZLTextPosition> {
    public abstract int getParagraphIndex();

    public abstract int getElementIndex();

    public abstract int getCharIndex();

    public boolean samePositionAs(ZLTextPosition position) {
        return getParagraphIndex() == position.getParagraphIndex()
                && getElementIndex() == position.getElementIndex()
                && getCharIndex() == position.getCharIndex();
    }

    @Override
    public int compareTo(ZLTextPosition position) {
        int p0 = getParagraphIndex();
        int p1 = position.getParagraphIndex();
        if (p0 != p1) {
            return p0 < p1 ? -1 : 1;
        }
        int e0 = getElementIndex();
        int e1 = position.getElementIndex();
        if (e0 != e1) {
            return e0 < e1 ? -1 : 1;
        }
        return Integer.compare(getCharIndex(), position.getCharIndex());
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ZLTextPosition && samePositionAs((ZLTextPosition) object);
    }

    @Override
    public int hashCode() {
        return (getParagraphIndex() << 16) + (getElementIndex() << 8) + getCharIndex();
    }
}
