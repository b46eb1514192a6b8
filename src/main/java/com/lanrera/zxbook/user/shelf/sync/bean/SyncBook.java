/*
 * Server description of one synced book: key, download url, checksum, size, owner and reading
 * position.
 */
package com.lanrera.zxbook.user.shelf.sync.bean;

public class SyncBook {

    public String bookKey;

    public String url;

    public String filemd5;

    public long size;

    public long userId;

    public long chapterId;

    public int paragraphIndex;

    public int wordIndex;

    public String bookName;

    public int charIndex;
}
