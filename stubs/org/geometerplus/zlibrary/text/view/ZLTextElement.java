// Stand-in for FBReader's ZLTextElement: one laid-out piece of a paragraph (a word, a space, a title, a cover).
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextElement {
    /** The space between two words. */
    public static final ZLTextElement HSpace = new ZLTextElement() {
    };
}
