/*
 * Builds RechargePlanItem objects straight from constructor arguments, with coupons parsed by
 * JsonUtil, and checks getCoupon and COMPARATOR without Android or a server.
 */
package com.lanrera.zxbook.user.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.utils.JsonUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recharge plans: the coupon a plan applies and the order the plan grid shows. */
public class RechargePlanItemTest {

    /**
     * Only id 3 is both a discount coupon and usable: id 1 is expired and id 2 is a cash coupon.
     */
    private static final String COUPONS = "["
            + "{\"id\":1,\"couponType\":\"discount_coupon\",\"rechargeCouponStatus\":\"expired\"},"
            + "{\"id\":2,\"couponType\":\"cash_coupon\",\"rechargeCouponStatus\":\"can_use\"},"
            + "{\"id\":3,\"couponType\":\"discount_coupon\",\"rechargeCouponStatus\":\"can_use\"}]";

    @Test
    public void planAppliesItsFirstUsableDiscountCoupon() {
        List<RechargePlanBean.RechargeCouponBean> coupons = JsonUtil.fromJson(COUPONS,
                new TypeToken<List<RechargePlanBean.RechargeCouponBean>>() {
                }.getType());

        // With all three coupons, the usable discount coupon id 3 is chosen.
        assertEquals(3, new RechargePlanItem(21, 2, 1000, 1000, 0, "", false, "10元", coupons).getCoupon().id);
        // subList(0, 2) drops id 3, leaving no usable discount coupon, so getCoupon returns null.
        assertNull(new RechargePlanItem(21, 2, 1000, 1000, 0, "", false, "10元", coupons.subList(0, 2)).getCoupon());
        // A null coupon list also gives null rather than an exception.
        assertNull(new RechargePlanItem(21, 2, 1000, 1000, 0, "", false, "10元", null).getCoupon());
    }

    @Test
    public void specialPlansComeFirstThenCheaper() {
        RechargePlanItem big = new RechargePlanItem(22, 3, 3000, 3000, 500, "", false, "30元", null);
        RechargePlanItem special = new RechargePlanItem(11, 1, 600, 600, 300, "", true, "首充特惠", null);
        RechargePlanItem small = new RechargePlanItem(21, 2, 1000, 1000, 0, "", false, "10元", null);
        List<RechargePlanItem> plans = new ArrayList<>(Arrays.asList(big, special, small));

        // From the order big, special, small, the special flag moves special first whatever its
        // price, then small goes before big.
        plans.sort(RechargePlanItem.COMPARATOR);

        assertEquals(Arrays.asList(special, small, big), plans);
    }
}
