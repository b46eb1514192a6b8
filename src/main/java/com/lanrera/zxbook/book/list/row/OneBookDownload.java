/*
 * Book model for a single-book row with a download button. It holds the button status, the
 * download progress and the URL that the read action opens.
 */
package com.lanrera.zxbook.book.list.row;

import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.book.list.Book;

public class OneBookDownload extends Book {

    public ItemInfo itemInfo;

    public static final int STATUS_DOWNLOAD = 0;
    public static final int STATUS_PROGRESS = 1;
    public static final int STATUS_READ = 2;
    public static final int STATUS_DOWNLOAD_FINISH = 3;
    public static final int STATUS_NONE = -1;

    public String type;

    public int status;

    public int downloadProgress;

    public String readUrl;
}
