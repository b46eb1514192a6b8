/*
 * Holds one bookmark row's display texts and the ReadPosition used to reopen the reader;
 * BookmarkFragment builds it and BookmarkItemViewHolder binds it.
 */
package com.lanrera.zxbook.reader.bookmark;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.catalog.CatalogStyle;
import com.lanrera.zxbook.reader.model.ReadPosition;

public class BookmarkItem implements BaseItem {

    public String mBookmarkText;
    public String mProgress;
    public String mChapterName;
    public String mTime;
    public ReadPosition mReadPosition;
    /**
     * Supplies the bookmark icon that the view holder shows.
     */
    public CatalogStyle mCatalogTheme;

    public BookmarkItem(String bookmarkText, String chapterName, String progress, String time , ReadPosition readPosition, CatalogStyle catalogTheme) {
        mBookmarkText = bookmarkText;
        mProgress = progress;
        mChapterName = chapterName;
        mTime = time;
        mReadPosition = readPosition;
        mCatalogTheme = catalogTheme;
    }

}
