/*
 * Row data for the gain-read-time list entry; GainReadTimeViewHolder reads it and sets hasExposed.
 */
package com.lanrera.zxbook.book.list.ad;

import com.lanrera.zxbook.base.arch.BaseItem;

public class GainReadTimeItem implements BaseItem{
    public boolean isLogin;
    public int usedCount;
    public int totalCount;
    public long endTime;
    //首次曝光统计后由ViewHolder置为true
    public boolean hasExposed;

}
