/*
 * Holds one parsed resolution result: the domain, its cache key, a list of IPs, and the load time
 * and lifetime that decide staleness. Converter caches instances, asks isExpired before using one
 * and hands back only the first IP. The IP list is also read directly by Converter to report every
 * available address.
 */
package com.meizu.gslb2;

import java.util.LinkedList;
import java.util.List;

class DomainIpInfo {

    private String mDomain;
    private String mKey;
    /**
     * Added as-is to mLoadTimeMillis, so it must be in milliseconds.
     */
    private long mExpire; // ms
    private long mLoadTimeMillis;
    LinkedList<IpInfo> mIpInfos = new LinkedList<IpInfo>();

    public DomainIpInfo(String domain, String key, long expire, long loadTimeMillis) {
        mDomain = domain;
        mKey = key;
        mExpire = expire;
        mLoadTimeMillis = loadTimeMillis;
    }

    void addIpInfo(List<IpInfo> infos) {
        if (infos != null) {
            synchronized (mIpInfos) {
                mIpInfos.addAll(infos);
            }
        }
    }

    /**
     * Whether the data is expired
     */
    boolean isExpired() {
        long curTimeMillis = System.currentTimeMillis();
        // Example: loaded at 1000 with expire 120, it reads as expired only once now exceeds 1120;
        // exactly 1120 still counts as fresh.
        return mLoadTimeMillis + mExpire < curTimeMillis;
    }

    String getDomain() {
        return mDomain;
    }

    /**
     * Returns null for an empty list, which is the case for placeholders, and Converter then
     * treats the lookup as a miss.
     */
    IpInfo getIpInfo() {
        synchronized (mIpInfos) {
            if (mIpInfos.size() > 0) {
                return mIpInfos.get(0);
            }
            return null;
        }
    }

    @Override
    public String toString() {
        return "DomainIpInfo{" + "mDomain='" + mDomain + '\'' + ", mKey='" + mKey + '\'' + ", mExpire=" + mExpire
                + ", mLoadTimeMillis=" + mLoadTimeMillis + ", mIpInfos=" + mIpInfos + '}';
    }
}
