/*
 * Batch-purchase discount item: a chapter count and an integer discount rate, with a display
 * string built lazily from the rate.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.zxbook.base.arch.BaseItem;

import java.text.DecimalFormat;

public class BatchDiscount implements BaseItem {
    public int chapterSize;//批量购买数
    public int discountRate;//折扣率

    private String mStrDiscount;

    /**
     * Divides the rate by 10 and formats it with at most one decimal: 85 gives "8.5" and 80 gives
     * "8". The string is cached on first call, so later changes to discountRate are not reflected.
     */
    public String getStrDiscount() {
        if (mStrDiscount == null) {
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            mStrDiscount = String.valueOf(decimalFormat.format(discountRate / 10.f));
        }
        return mStrDiscount;
    }

}
