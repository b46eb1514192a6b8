/*
 * A distinct ImageName subtype, so the registry can map it to its own layout and holder.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.book.list.row.ImageName;

public class RechargeSuccessRecommendItem extends ImageName {
}
