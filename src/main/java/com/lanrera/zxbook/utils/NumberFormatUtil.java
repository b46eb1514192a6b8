/*
 * Formats large counts with Chinese ten-thousand and hundred-million units, and computes rounded
 * percentages of a total.
 */
package com.lanrera.zxbook.utils;

import java.math.BigDecimal;

public class NumberFormatUtil {

    public static String formatCount(double count) {
        String unit = " ";
        if (count > 99999999) {
            count /= 100000000.0;
            unit = " 亿";
         } else if (count > 9999) {
            count /= 10000.0;
            unit = " 万";
        }

        BigDecimal big = new BigDecimal(count);
        // Rounds half-up to one decimal and drops a zero decimal: 123456 gives 12.3 with the
        // ten-thousand unit, 50000 gives 5, and 999 stays 999 with a trailing space.
        double v = big.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (v % 1.0 > 0) {
            return v + unit;
        } else {
            return (int) v + unit;
        }
    }

    /**
     * @param percent 百分比0~100
     * @param total   百分比计算的总大小
     * @return total的百分比数值，percent大于0时至少为1
     */
    public static int percentOf(int percent, int total) {
        // Multiplying in BigDecimal keeps total*percent from overflowing int; 1 percent of 20
        // rounds to 0, which the check below raises to 1.
        int result = BigDecimal.valueOf(total).multiply(BigDecimal.valueOf(percent)).divide(BigDecimal.valueOf(100), 0, BigDecimal.ROUND_HALF_UP).intValue();
        if (percent > 0) {
            result = Math.max(1, result);
        }
        return result;
    }
}
