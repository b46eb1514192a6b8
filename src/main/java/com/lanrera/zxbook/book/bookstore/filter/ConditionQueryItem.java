/*
 * Holds one book's display fields for a filtered result row. The constructor fills every field
 * except mItemInfo, which must be assigned separately. When mItemInfo is null, the view holder
 * skips exposure and click reporting.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ItemInfo;

public class ConditionQueryItem implements BaseItem {
    public long bookId;
    public String author;
    public String name;
    public String shortDesc;
    public String coverUrl;
    public String status;
    /**
     * A null or empty value hides the word-count view and its divider in the row.
     */
    public String wordCounts;
    public String tag;
    public ItemInfo mItemInfo;

    public ConditionQueryItem(long id, String author, String name, String shortDesc, String coverUrl, String status,
                              String wordCount, String tag) {
        this.bookId = id;
        this.author = author;
        this.name = name;
        this.shortDesc = shortDesc;
        this.coverUrl = coverUrl;
        this.status = status;
        this.wordCounts = wordCount;
        this.tag = tag;
    }
}
