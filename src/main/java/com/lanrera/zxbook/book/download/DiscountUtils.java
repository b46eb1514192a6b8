/*
 * Builds discount text and picks batch-discount tiers for chapter purchases, from a book-wide rate
 * and a list of BatchDiscount tiers with rates out of 100. buildDiscountSummary writes the book
 * rate and the cheaper tiers into one text with a single figure colored red. The two finders each
 * pick a tier for a chapter count, walking the list in its given order. The methods share no
 * state.
 */
package com.lanrera.zxbook.book.download;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.BatchDiscount;

import java.text.DecimalFormat;
import java.util.List;

public class DiscountUtils {

    /**
     * 构建富文本的折扣优惠摘要
     * @param bookDiscount 书籍折扣
     * @param batchDiscounts 批量折扣信息
     * @return 返回的信息摘要
     */
    public static CharSequence buildDiscountSummary(int bookDiscount, List<BatchDiscount> batchDiscounts){
        Context context = AppUtils.getContext();
        StringBuilder builder = new StringBuilder();
        // Starts at 100 so that, with no book discount, every non-last tier below full price is
        // listed; it is lowered to the book rate once that rate is written.
        int minDiscount = 100;
        //书籍折扣
        if (bookDiscount > 0 && bookDiscount < 100) {
            //构建盖章文案
            DecimalFormat myFormatter = new DecimalFormat("#.#");
            // Formats the rate in tenths with at most one decimal: 85 becomes 8.5 and 80 becomes
            // 8.
            String stamp = String.valueOf(myFormatter.format(bookDiscount / 10.0F));
            //书籍折扣比批量折扣高时，构建此简约文案
            if(batchDiscounts == null || batchDiscounts.size() <= 0 ||
                    batchDiscounts.get(batchDiscounts.size() - 1).discountRate >= bookDiscount){
                // Reached when there are no tiers or the last tier is no cheaper than the book
                // rate, e.g. book 85 and last tier 90; only the book discount is written and
                // returned at once.
                builder.append(context.getString(R.string.zx_discount_special_format_last, stamp));
                int indexStart = builder.toString().lastIndexOf(stamp);
                SpannableString spannableString = new SpannableString(builder.toString());
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.zx_text_color_red))
                        , indexStart, indexStart + stamp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return spannableString;
            }else {
                builder.append(context.getString(R.string.zx_discount_special_format_normal, stamp));
            }

            minDiscount = bookDiscount;
        }
        //没有批量购买优惠时，直接返回，未匹配到折扣情况
        if (batchDiscounts == null || batchDiscounts.size() == 0) {
            // Only reached when the book rate is outside 1 to 99, because an in-range rate with no
            // tiers has already returned.
            return null;
        }else{
            //批量折扣构建多档折扣摘要
            for(int i = 0; i < batchDiscounts.size() - 1; ++ i){
                BatchDiscount discount = batchDiscounts.get(i);
                if(discount.discountRate < minDiscount){
                    builder.append(context.getString(R.string.zx_discount_format_normal,
                            discount.chapterSize, discount.getStrDiscount()));
                }
            }
            BatchDiscount discount = batchDiscounts.get(batchDiscounts.size() - 1);
            builder.append(context.getString(R.string.zx_discount_format_last, discount.chapterSize,
                            discount.getStrDiscount()));
            String stamp = discount.getStrDiscount();
            // lastIndexOf searches from the end, so if an earlier part shows the same figure, the
            // occurrence nearest the end is the one colored.
            int indexStart = builder.toString().lastIndexOf(stamp);
            SpannableString spannableString = new SpannableString(builder.toString());
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.zx_text_color_red))
                    , indexStart, indexStart + stamp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    /**
     * 匹配列表中第一个章节数大于 count 且折扣率低于对比折扣的批量折扣信息
     * @param count 章节数量
     * @param requiredDiscount 对比折扣
     * @param batchDiscounts 批量折扣信息
     * @return 匹配到的折扣信息，null 表示无
     */
    public static BatchDiscount findFirstMatchingDiscount(int count, int requiredDiscount, List<BatchDiscount> batchDiscounts){
        BatchDiscount discount;
        BatchDiscount[] discounts = batchDiscounts.toArray(new BatchDiscount[0]);
        // Out-of-range limits become 100, so any tier below full price can then match.
        if (requiredDiscount <= 0 || requiredDiscount >= 100) {
            requiredDiscount = 100;
        }
        // Returns the first tier with more than count chapters and a lower rate; e.g. count 10
        // with tiers (10 chapters, 95) and (20, 90) skips the first because 10 is not above 10 and
        // returns the second, and null comes back when none qualifies.
        for(int i = 0; i < discounts.length; ++ i){
            discount = discounts[i];
            if(discount.chapterSize > count){
                if(discount.discountRate < requiredDiscount){
                    return discount;
                }
            }
        }
        return null;
    }

    /**
     * 匹配不高于实付折扣的批量折扣
     * @param count 章节数量
     * @param discountRate 对比折扣
     * @param batchDiscounts 批量折扣信息
     * @return 匹配到的折扣信息，null 表示无
     */
    public static BatchDiscount findDiscountForRate(int count, int discountRate, List<BatchDiscount> batchDiscounts){
        BatchDiscount discount, preDiscount;
        BatchDiscount[] discounts = batchDiscounts.toArray(new BatchDiscount[0]);
        preDiscount = null;
        discount = null;
        // Stops at the first tier needing more than count chapters and keeps the one before it;
        // e.g. count 25 with tiers at 10, 20 and 50 chapters yields the 20-chapter tier, count 5
        // yields null, and count 60 keeps the last tier.
        for(int i = 0; i < discounts.length; ++ i){
            discount = discounts[i];
            if(discount.chapterSize > count){
                discount = preDiscount;
                break;
            }
            //缓存当前值作为前一个值
            preDiscount = discount;
        }
        if(discount == null){
            //未取到时，使用 preDiscount 的值
            discount = preDiscount;
        }
        // A tier rate above the given rate is swapped for a new BatchDiscount that sets only
        // discountRate; e.g. tier 90 with discountRate 85 returns rate 85, while discountRate 0 or
        // 100 keeps the tier.
        if (discount != null && discountRate != 100 && discountRate != 0 &&
                discount.discountRate > discountRate) {
            discount = new BatchDiscount();
            discount.discountRate = discountRate;
        }
        return discount;
    }

}
