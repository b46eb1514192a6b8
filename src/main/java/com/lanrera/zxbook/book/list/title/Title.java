/*
 * Module header model: shown name, url opened on tap, and optional stats info.
 */
package com.lanrera.zxbook.book.list.title;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

/**
 * 模块标题栏
 */
public class Title implements BaseItem {
    public String url;
    public String name;
    public ModuleInfo moduleInfo;
}
