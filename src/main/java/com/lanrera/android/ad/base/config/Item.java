/*
 * Holds one weighted entry in an ad rotation: the ad code, its integer weight and the turn it
 * belongs to.
 */
package com.lanrera.android.ad.base.config;

public class Item {
    /**
     * 广告id
     */
    public AdCode adCode;
    /**
     * 广告权重
     */
    public int rate;
    /**
     * 广告所在轮次
     */
    public int turns;

    @Override
    public String toString() {
        return "Item{" +
                "adCode=" + adCode +
                ", rate=" + rate +
                ", turns=" + turns +
                '}';
    }
}
