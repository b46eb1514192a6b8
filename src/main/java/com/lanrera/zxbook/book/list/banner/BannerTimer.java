/*
 * Holds the countdown carousel's book pages plus the module tracking object reported as exposed
 * each time it binds.
 */
package com.lanrera.zxbook.book.list.banner;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 存放Banner 数据的bean
 */
public class BannerTimer implements BaseItem {
    public List<BannerTimerItem> bookList = new ArrayList<>();
    public ModuleInfo moduleInfo;

}
