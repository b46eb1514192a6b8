/*
 * Data for one book row in a rank list. RankBookViewHolder reads the cover, name, author,
 * category, word count and corner-mark tip from it to fill the row.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

public class RankBookItem implements BaseItem {
    public long bookId;
    public String coverUrl;
    public String bookName;
    public String author;
    public String desc;
    public String wordCount;
    public String targetType;
    public String linkUrl;
    public String mainCategoryName;
    public String subCategoryName;
    public ModuleInfo moduleInfo;

    public String cornerMarkTip;

    public String cornerMarkType;

}
