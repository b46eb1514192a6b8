// Stand-in for FBReader's title entry: a chapter title paragraph of the text model.
package org.geometerplus.zlibrary.text.model;

public class ZLTitleEntry {
    private final String mTitle;

    public ZLTitleEntry(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
