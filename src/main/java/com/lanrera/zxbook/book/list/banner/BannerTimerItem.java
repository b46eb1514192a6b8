/*
 * A book page with a countdown end time, timer colours, cached background colours and tracking.
 */
package com.lanrera.zxbook.book.list.banner;

import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.book.list.Book;

public class BannerTimerItem extends Book {
    public long endTime;
    public int[] colors;
    public ItemInfo itemInfo;
    public int[] backColors;
}
