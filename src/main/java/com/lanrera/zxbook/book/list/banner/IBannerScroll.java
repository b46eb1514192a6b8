/*
 * Lets the click listener tell a BannerView whether its pages may scroll.
 */
package com.lanrera.zxbook.book.list.banner;

public interface IBannerScroll {
    boolean canScroll();
}
