/*
 * Each constant's name becomes the prefix of caller keys in CacheManager.
 */
package com.lanrera.zxbook.base.cache;

public enum CacheType {

    BookShelf,
    Purchase,
    BookCatalog,
    BookContent,
    BookDetail,
    EpubBookContent,
}
