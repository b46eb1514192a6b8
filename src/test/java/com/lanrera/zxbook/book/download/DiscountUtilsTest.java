/*
 * Checks DiscountUtils' two lookups against three fixed tiers: 10 chapters at rate 90, 50 at 80
 * and 100 at 70. findDiscountForRate picks the tier a chosen chapter count has reached, capped by
 * the book's own rate. findFirstMatchingDiscount picks the tier to advertise next.
 */
package com.lanrera.zxbook.book.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrera.zxbook.base.config.BatchDiscount;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * The batch discounts of a chapter download: which tier the chosen chapters reach, and which tier
 * to advertise next.
 */
public class DiscountUtilsTest {

    private static BatchDiscount tier(int chapters, int rate) {
        BatchDiscount d = new BatchDiscount();
        d.chapterSize = chapters;
        d.discountRate = rate;
        return d;
    }

    /**
     * Listed in ascending chapter size, each tier cheaper than the one before.
     */
    private final List<BatchDiscount> tiers = Arrays.asList(tier(10, 90), tier(50, 80), tier(100, 70));

    @Test
    public void theChosenCountReachesTheHighestTierAtOrBelowIt() {
        // 5 chapters is below the smallest tier of 10, so no discount applies. 60 passes 10 and 50
        // but not 100, which gives rate 80. 300 passes all three, which gives 70.
        assertNull(DiscountUtils.findDiscountForRate(5, 100, tiers));
        assertEquals(80, DiscountUtils.findDiscountForRate(60, 100, tiers).discountRate);
        assertEquals(70, DiscountUtils.findDiscountForRate(300, 100, tiers).discountRate);
        // the book's own rate wins when lower than the tier's
        assertEquals(75, DiscountUtils.findDiscountForRate(60, 75, tiers).discountRate);
    }

    @Test
    public void theNextTierIsTheFirstLargerOneThatIsCheaper() {
        // From 20 chapters at rate 90, tier 50 at 80 is larger and cheaper. At 100 chapters no
        // tier is strictly larger, so the result is null. At rate 65 every tier costs more, so the
        // result is null.
        assertEquals(50, DiscountUtils.findFirstMatchingDiscount(20, 90, tiers).chapterSize);
        assertEquals(10, DiscountUtils.findFirstMatchingDiscount(5, 100, tiers).chapterSize);
        assertNull(DiscountUtils.findFirstMatchingDiscount(100, 100, tiers));
        assertNull(DiscountUtils.findFirstMatchingDiscount(20, 65, tiers));
    }
}
