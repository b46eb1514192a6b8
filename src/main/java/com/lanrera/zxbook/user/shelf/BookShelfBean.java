/*
 * Plain data holder for one shelf entry as the server's shelf list call returns it, combining book
 * details with a saved reading position.
 */
package com.lanrera.zxbook.user.shelf;

public class BookShelfBean {
    /**
     * 书签
     */
    public String bookMark;
    public int lastChapterInBookIdx;
    /**
     * 书籍id
     */
    public int bookId;
    /**
     * 书籍名称
     */
    public String name;

    /**
     * 书籍作者
     */
    public String author;
    /**
     * 书籍封面
     */
    public String coverUrl;
    //当前记录字符位置
    public int charIndex;
    //当前记录段落位置
    public int paragraphIndex;
    public int wordIndex;
    //章节id
    public long chapterId;
    public String folderName;
}
