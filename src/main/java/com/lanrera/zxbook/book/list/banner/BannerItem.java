/*
 * One image carousel page: image and link addresses, a two-colour gradient filled in once from the
 * image, and click and exposure tracking.
 */
package com.lanrera.zxbook.book.list.banner;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ItemInfo;

public class BannerItem implements BaseItem {
    public String imageUrl;
    public String linkUrl;
    public int[] colors;
    public ItemInfo itemInfo;

    @Override
    public String toString() {
        return "BannerItem{" +
                "imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
