/*
 * Keeps per-slot rotation state that decides which ad network serves each request. Each item of an
 * AdGroup owns a run of consecutive positions as long as its turns. getAdCode moves a slot's
 * position and maps it back to an item, and addIndex jumps a slot to the start of one network's
 * run. Positions live in an in-memory map and are mirrored under the slot name into a private
 * SharedPreferences file, which getSlotIndex wipes once the calendar day changes. getRequestTimes
 * keeps a separate in-memory counter per slot and network.
 */
package com.lanrera.android.ad.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.Item;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdLoaderHelper {
    /**
     * Built eagerly when the class loads, so AppUtils.getContext() in the constructor must already
     * yield a context at first use.
     */
    private static AdLoaderHelper sInstance = new AdLoaderHelper();

    private Map<ZxAdSlot, Integer> mSlotIndexMap = new HashMap<>();
    private SharedPreferences mPreferences;
    private static final String AD_LOADER_CONFIG_PREFERENCE_NAME = "ad_loader_config";
    private static final String LAST_AD_CONFIG_TIME = "last_ad_config_time";
    private long mLastTime;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * Keys join the slot name and the network name with no separator; counts live only in memory
     * and are lost when the process ends.
     */
    private Map<String, Integer> mAdSlotRequestTimesMap = new HashMap<>();

    private AdLoaderHelper() {
        mPreferences = AppUtils.getContext().getSharedPreferences(AD_LOADER_CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // With no stored time the current time is used, so a fresh install counts as already on
        // today and nothing is cleared at the first check.
        mLastTime = mPreferences.getLong(LAST_AD_CONFIG_TIME, System.currentTimeMillis());
    }

    public static AdLoaderHelper getInstance() {
        return sInstance;
    }

    /**
     * Returns how many earlier calls were made for this slot and network pair: 0 on the first
     * call, then 1, 2 and so on. A null slot returns 0 without counting.
     */
    public int getRequestTimes(ZxAdSlot adSlot, AdCode adCode) {
        if (adSlot == null) {
            return 0;
        }
        String key = adSlot.name() + adCode.name();
        int times;
        Integer integer = mAdSlotRequestTimesMap.get(key);
        if (integer == null) {
            times = 0;
        } else {
            times = integer + 1;
        }
        mAdSlotRequestTimesMap.put(key, times);
        return times;
    }

    private int getSlotIndex(ZxAdSlot adSlot) {
        long currentTimeMillis = System.currentTimeMillis();
        // Days are compared as yyyyMMdd strings in the device time zone. Clearing runs before the
        // time is saved, because clear() also removes LAST_AD_CONFIG_TIME and would erase it if
        // the order were swapped.
        if (!isSameDay(mLastTime, currentTimeMillis)) {
            Logger.d("ZxAdLogger", "not the sameDay getSlotIndex clear all adSlot : " + adSlot);
            clearAll();
            savePreference(LAST_AD_CONFIG_TIME, currentTimeMillis);
            mLastTime = currentTimeMillis;
            // Clearing memory too stops getAdCode from reusing yesterday's positions.
            mSlotIndexMap.clear();
        }
        Integer integer = mSlotIndexMap.get(adSlot);
        if (integer == null) {
            // -1 means the slot has no stored position, which isOnTurn reports as false.
            integer = mPreferences.getInt(adSlot.name(), -1);
        }
        return integer;
    }

    private boolean isSameDay(long lastTime, long currentTimeMillis) {
        // A zero time on either side counts as a different day.
        return 0 != lastTime && 0 != currentTimeMillis && TextUtils.equals(mSimpleDateFormat.format(lastTime), mSimpleDateFormat.format(currentTimeMillis));
    }

    private void clearAll() {
        mPreferences.edit().clear().commit();
    }

    private void savePreference(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    private void savePreference(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }


    public boolean isOnTurn(ZxAdSlot adSlot) {
        return getSlotIndex(adSlot) != -1;
    }

    /**
     * Moves the slot to the first position of adCode's run. With items A(2), B(3), C(1) and adCode
     * B, the index is 2. If adCode matches no item, the index equals the total turns. When the
     * total turns are 0, the slot is stored as -1, which makes isOnTurn false.
     */
    public void addIndex(ZxAdSlot adSlot, AdCode adCode, AdGroup adGroup) {
        if (adGroup != null) {
            int index = 0;
            for (Item item : adGroup.items) {
                if (adCode.equals(item.adCode)) {
                    break;
                }
                index += item.turns;
            }
            int total = 0;
            for (Item item : adGroup.items) {
                total += item.turns;
            }
            if (total > 0) {
                mSlotIndexMap.put(adSlot, index);
                savePreference(adSlot.name(), index);
            } else {
                mSlotIndexMap.put(adSlot, -1);
                savePreference(adSlot.name(), -1);
            }
        }
    }

    public AdCode getAdCode(ZxAdSlot adSlot, boolean isRetry, boolean isSkip, AdGroup adGroup) {
        if (adGroup == null) {
            return null;
        }
        List<Item> itemList = adGroup.items;
        if (itemList == null) {
            return null;
        }
        Item item = null;

        // Reads only the in-memory map, so after a restart the rotation starts from 0 unless
        // addIndex has run since.
        Integer beforeIndex = mSlotIndexMap.get(adSlot);
        if (beforeIndex == null) {
            beforeIndex = 0;
        }
        int total = 0;
        for (Item item1 : itemList) {
            total += item1.turns;
        }
        if (total == 0) {
            return itemList.get(0).adCode;
        }

        Logger.d("ZxAdLogger", "AdLoaderHelper getAdCode total : " + total + " slot : " + adSlot + " before index : " + beforeIndex + " retry : " + isRetry + " skip : " + isSkip);

        // A retry or a skip stays on the current position; a normal call moves one forward.
        Integer afterIndex = isRetry || isSkip ? beforeIndex : beforeIndex + 1;

        int realIndex = afterIndex % total;

        // After each item, turns holds the last position that item owns, so the loop stops at the
        // item whose run contains realIndex. With A(2), B(3), C(1) and total 6, positions 0-1 give
        // A, 2-4 give B and 5 gives C.
        int turns = -1;
        int i = 0;
        for (; i < itemList.size(); i++) {
            item = itemList.get(i);
            turns += item.turns;
            if (turns >= realIndex) {
                break;
            }
        }

        // Skip takes the next item, wrapping to the first, and moves to the first position of that
        // item's run. From B above, turns is 4, so C is picked and realIndex becomes 5. Skipping
        // from C gives A and 6 % 6 = 0.
        if (isSkip) {
            i++;
            int newIndex = i % itemList.size();
            item = itemList.get(newIndex);
            turns++;
            realIndex = turns % total;
            Logger.d("ZxAdLogger", " AdLoaderHelper getAdCode skip i : " + i + " new I : " + newIndex + " realIndex : " + realIndex);
        } else {
            Logger.d("ZxAdLogger", "AdLoaderHelper getAdCode realIndex : " + realIndex);
        }

        Logger.d("ZxAdLogger", "AdLoaderHelper getAdCode afterIndex : " + realIndex);
        mSlotIndexMap.put(adSlot, realIndex);
        savePreference(adSlot.name(), realIndex);
        // Falls back to AdCode.CSJ when no item was picked.
        return item != null ? item.adCode : AdCode.CSJ;
    }
}
