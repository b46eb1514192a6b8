/*
 * Holds the fields of one bookshelf book for the shelf grid. Code in the same package fills these
 * fields directly.
 */
package com.lanrera.zxbook.book.shelf;

import com.lanrera.zxbook.base.stat.ModuleInfo;

import java.util.Objects;

public class ListItem extends BaseListItem {
    long bookId;
    int updateChapters;
    String bookMark;
    String imgUrl;
    String name;
    String author;
    int bookType;
    String path;
    String folderName;
    ModuleInfo mModuleInfo;


    @Override
    public String toString() {
        return "ListItem{" +
                "name='" + name + '\'' +
                ", folderName='" + folderName + '\'' +
                ", bookType=" + bookType +
                ", bookId=" + bookId +
                ", path='" + path + '\'' +
                ", inVisible='" + inVisible + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ListItem item = (ListItem) o;
        // Two items are equal when bookId, path, bookType, updateChapters and folderName all
        // match. Name, author, cover URL, bookmark and module info are ignored, so a renamed book
        // still compares equal.
        return bookId == item.bookId &&
                Objects.equals(path, item.path) &&
                bookType == item.bookType &&
                updateChapters == item.updateChapters &&
                Objects.equals(folderName, item.folderName);
    }
}
