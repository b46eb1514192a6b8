/*
 * Abstract OneBookDownload base that adds cover URL and short description fields.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.book.list.row.OneBookDownload;

public abstract class SearchBookItem extends OneBookDownload {
    public String coverUrl;
    public String shortDesc;
}
