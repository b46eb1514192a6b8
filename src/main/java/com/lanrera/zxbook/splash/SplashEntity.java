/*
 * Plain data holder for one splash entry, the element type returned by SplashService.loadSplash;
 * besides its public fields it has only toString, which prints every field, with string values in
 * single quotes.
 */
package com.lanrera.zxbook.splash;

public class SplashEntity {
    public int id;
    public String buttonRedirectUrl;
    public String imageRedirectUrl;
    public String imageUrl;
    public long startTime;
    public long endTime;
    public int staySeconds;
    public int ignorable;

    @Override
    public String toString() {
        return "SplashEntity{" +
                "id=" + id +
                ", buttonRedirectUrl='" + buttonRedirectUrl + '\'' +
                ", imageRedirectUrl='" + imageRedirectUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", staySeconds=" + staySeconds +
                ", ignorable=" + ignorable +
                '}';
    }
}
