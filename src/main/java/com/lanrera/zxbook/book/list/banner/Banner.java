/*
 * Holds one image carousel's pages plus the module tracking object that the carousel reports as
 * exposed on every bind.
 */
package com.lanrera.zxbook.book.list.banner;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 存放Banner 数据的bean
 */
public class Banner implements BaseItem {
    public List<BannerItem> bannerItems = new ArrayList<>();
    public ModuleInfo moduleInfo;

}
