/*
 * One time-bounded group of ad rules for a position. attrs holds key/value settings such as slot
 * ID arrays and "frequency". items holds a weight for each ad network. getAdCode picks a network
 * at random by weight, after dropping networks that have reached their share of the frequency,
 * using show counts from AdRuleConfigManager. getSlotId reads comma-separated slot IDs and falls
 * back to UnionAdSdk defaults. compareTo orders groups by orderNo, highest first.
 */
package com.lanrera.android.ad.base.config;

import android.text.TextUtils;

import com.lanrera.android.ad.base.UnionAdSdk;
import com.lanrera.android.ad.base.ZxAdSlot;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 一次分组
 */

public class AdGroup implements Comparable<AdGroup> {
    /**
     * A shared empty instance. Its null attrs and items make getAttr return null and getAdCode
     * return null.
     */
    public static final AdGroup DEFAULT = new AdGroup();

    /**
     * 来源
     */
    public SourceType sourceType;
    /**
     * 顺序号
     */
    public int orderNo;
    // 广告组开始时间
    public long startTime;
    // 广告组结束时间
    public long endTime;
    /**
     * 属性表配置.
     */
    public List<Attr> attrs;
    /**
     * 广告list配置
     */
    public List<Item> items;

    public List<FirstScreenAd> firstScreenAds;

    public String getId() {
        // A group with sourceType X, order 2, start 0 and end 9 gives "X_2_0_9".
        return sourceType + "_" + orderNo + "_" + startTime + "_" + endTime;
    }

    public String getAttr(String key) {
        if (attrs == null) {
            return null;
        }
        for (Attr attr : attrs) {
            // The first matching key wins, so a duplicate key added later is never returned.
            if (TextUtils.equals(attr.key, key)) {
                return attr.value;
            }
        }
        return null;
    }

    public String getSlotId() {
        return getAttr("selfSlotId");
    }

    /**
     * When direction is true, the "Horizontal" key is read. A missing or empty value falls back to
     * the SDK default list. Otherwise "a,b" yields ["a", "b"], and that list is fixed in size.
     */
    public List<String> getSlotId(AdCode adCode, ZxAdSlot slot, boolean direction) {
        String slotIdString = null;
        switch (adCode) {
            case GDT:
                slotIdString = getAttr(direction ? "gdtSlotIdHorizontalArray" : "gdtSlotIdArray");
                break;
            case CSJ:
                slotIdString = getAttr(direction ? "ttSlotIdHorizontalArray" : "ttSlotIdArray");
                break;
            case WY:
                slotIdString = getAttr(direction ? "wySlotIdHorizontalArray" : "wySlotIdArray");
                break;
            case MZ:
                slotIdString = getAttr(direction ? "mzSlotIdHorizontalArray" : "mzSlotIdArray");
                break;
            case JN:
                slotIdString = getAttr(direction ? "jnSlotIdHorizontalArray" : "jnSlotIdArray");
                break;
            case VIVO:
                slotIdString = getAttr(direction ? "vivoSlotIdHorizontalArray" : "vivoSlotIdArray");
                break;
            case ZX:
                slotIdString = getAttr(direction ? "zxSlotIdHorizontalArray" : "zxSlotIdArray");
                break;
            case BIRD:
                slotIdString = getAttr(direction ? "birdSlotIdHorizontalArray" : "birdSlotIdArray");
                break;
            case KS:
                slotIdString = getAttr(direction ? "ksSlotIdHorizontalArray" : "ksSlotIdArray");
                break;
            case FISH:
                slotIdString = getAttr(direction ? "fishSlotIdHorizontalArray" : "fishSlotIdArray");
                break;
        }
        if (TextUtils.isEmpty(slotIdString)) {
            return UnionAdSdk.getInstance().getDefaultSlotId(adCode, slot, direction);
        } else {
            return Arrays.asList(slotIdString.split(","));
        }
    }

    /**
     * Appends a non-horizontal slot ID entry for the listed codes. Because getAttr returns the
     * first match, an existing entry for the same key still wins. Other codes leave attrs
     * unchanged, and so does a null attrs.
     */
    public void saveSlotIds(AdCode adCode, String value) {
        if (attrs == null) {
            return;
        }
        switch (adCode) {
            case GDT:
                attrs.add(new Attr("gdtSlotIdArray", value));
                break;
            case CSJ:
                attrs.add(new Attr("ttSlotIdArray", value));
                break;
            case WY:
                attrs.add(new Attr("wySlotIdArray", value));
                break;
            case BIRD:
                attrs.add(new Attr("birdSlotIdArray", value));
                break;
            case ZX:
                attrs.add(new Attr("zxSlotIdArray", value));
                break;
            case KS:
                attrs.add(new Attr("ksSlotIdArray", value));
                break;
            case FISH:
                attrs.add(new Attr("fishSlotIdArray", value));
                break;
        }
    }

    /**
     * With no frequency attribute, or with attrs null, the result is Integer.MAX_VALUE, and
     * Integer.MAX_VALUE is also the default handed to StringUtil.parseInt.
     */
    private int getFrequency() {
        if (attrs == null) {
            return Integer.MAX_VALUE;
        }
        for (Attr attr : attrs) {
            if (TextUtils.equals("frequency", attr.key)) {
                return StringUtil.parseInt(attr.value, Integer.MAX_VALUE);
            }
        }
        return Integer.MAX_VALUE;
    }

    private int getTotalRate() {
        if (items == null) {
            return 0;
        }
        int totalRate = 0;
        for (Item item : items) {
            totalRate += item.rate;
        }
        return totalRate;
    }

    public AdCode getAdCode() {
        if (items == null) {
            return null;
        }
        int frequency = getFrequency();
        int totalRate = getTotalRate();

        // The work is done on a copy, so removing filtered items leaves items untouched.
        List<Item> tempItems = new ArrayList<>(items);
        //将超过次数的筛选掉
        Iterator<Item> iterator = tempItems.iterator();
        int remainRate = 0;
        while (iterator.hasNext()) {
            Item item = iterator.next();
            // Each item's quota is its share of the total weight times the frequency. With rates
            // 60 and 40 and a frequency of 10, the quotas are 6 and 4. With no frequency set, the
            // float product saturates to Integer.MAX_VALUE.
            if (AdRuleConfigManager.getInstance().getShowTime(this, item.adCode) >= (int) (item.rate * 1f / totalRate * frequency)) {
                iterator.remove();
                continue;
            }
            remainRate += item.rate;
        }

        // Every item has used up its quota, or no weights remain, so no network is chosen.
        if (remainRate == 0) {
            Logger.d("ZxAdLogger", "AdGroup --- remainRate == 0");
            return null;
        }
        // A cumulative walk over the remaining weights. With 60 and 40 left, a random value from 0
        // to 59 picks the first item and 60 to 99 picks the second.
        int randomRate = new Random().nextInt(remainRate);

        int rate = 0;
        for (Item item : tempItems) {
            rate += item.rate;
            if (randomRate < rate) {
                return item.adCode;
            }
        }
        return null;
    }

    /**
     * Makes the given code the only one with weight (100, all others 0) and resets each item's
     * turns.
     */
    public void saveItem(AdCode adCode) {
        for (Item item : items) {
            if (item.adCode == adCode) {
                item.rate = 100;
            } else {
                item.rate = 0;
            }
            item.turns = 0;
        }
    }

    @Override
    public int compareTo(AdGroup adGroup) {
        // Subtraction puts the higher orderNo first when sorting, so a group with order 5 sorts
        // before one with order 3.
        return adGroup.orderNo - orderNo;
    }

    @Override
    public String toString() {
        return "AdGroup{" +
                "sourceType=" + sourceType +
                ", orderNo=" + orderNo +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", attrs=" + attrs +
                ", items=" + items +
                ", firstScreenAds=" + firstScreenAds +
                '}';
    }
}
