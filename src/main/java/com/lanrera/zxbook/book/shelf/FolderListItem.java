/*
 * A shelf entry that groups several ListItem books into one folder and takes its name from the
 * first book it holds. Books are appended in order and removed by matching a shelf record. Two
 * folders are equal when their lists hold equal books in the same order.
 */
package com.lanrera.zxbook.book.shelf;

import android.text.TextUtils;

import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderListItem extends BaseListItem {

    List<ListItem> mItemList = new ArrayList<>();

    void addListItem(ListItem listItem) {
        this.mItemList.add(listItem);
    }

    /**
     * 移除某本书籍
     */
    public void remove(BookShelfRecord record) {
        Iterator<ListItem> it = mItemList.iterator();
        while (it.hasNext()) {
            ListItem item = it.next();
            // A book is removed only when both id and path match, and every match is removed; two
            // entries with id 5 and a null path would both go.
            if (item.bookId == record.bookId && TextUtils.equals(item.path, record.path)) {
                it.remove();
            }
        }
    }

    /**
     * 获取FolderListItem的folderName方法
     */
    public String getFolderName() {
        // An empty folder has no name and returns null.
        if (mItemList.size() > 0) {
            return mItemList.get(0).folderName;
        }
        return null;
    }

    @Override
    public String toString() {
        return "FolderListItem folderName : " + getFolderName() + " mItemList size : " + mItemList.size();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            FolderListItem item = (FolderListItem) obj;
            if (this.mItemList.size() != item.mItemList.size()) {
                return false;
            }

            for (int i = 0; i < this.mItemList.size(); i++) {
                if (!this.mItemList.get(i).equals(item.mItemList.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }
}
