/*
 * A BaseItem with no fields, so its class alone identifies it.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItem;

public class SearchEmptyItem implements BaseItem  {
}
