/*
 * Holds one font row's data for the reader settings font list: the local font if present, its
 * checksum, labels and download address.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.reader.config.font.FontInfo;

/**
 * 阅读器设置字体列表item
 */
public class FontItem implements BaseItem {

    public FontInfo font;
    public String md5;
    public String name;
    public String desc;
    public String downloadUrl;
}
