/*
 * One card of a GroupInfo.cardItems list as Gson reads it; hbType and the amounts are strings, so
 * comparisons with the String constants below need equals, not ==.
 */
package com.mirenor.client.bean.info;

import com.google.gson.annotations.SerializedName;

//CHECKSTYLE:OFF
public class CardItemInfo {
  @SerializedName("id")
  public long id;
  @SerializedName("imgUrl")
  public String imgUrl;
  @SerializedName("hbId")
  public String hbId;

  // 1 视频  0 普通
  public static final String TYPE_REWARD_HB_VIDEO = "1";
  public static final String TYPE_REWARD_HB_COMMON = "0";
  @SerializedName("hbType")
  public String hbType;

  @SerializedName("hbCategory")
  public String hbCategory;

  // 0 现金  1 金币 (奖励类型)
  public static final String TYPE_REWARD_CASH = "0";
  public static final String TYPE_REWARD_COIN = "1";

  @SerializedName("hbCashAmount")
  public String cashCount;

  @SerializedName("hbCoinAmount")
  public String coinCount;

  public int groupIndex;

  public int cardIndex;

  @SerializedName("isMustBe")
  public String isMustBe;

  /**
   * Starts true because the class has a default constructor, so Gson runs this initializer before
   * filling fields, and only a JSON "isFirstGgl" key would change it.
   */
  public boolean isFirstGgl = true;

  /**
   * Omits id, hbId, hbCategory and isFirstGgl, so read those fields directly when they matter.
   */
  @Override
  public String toString() {
    return "{" +
        "[imgUrl]" + imgUrl +
        "[hbType]" + hbType +
        "[cashCount]" + cashCount +
        "[coinCount]" + coinCount +
        "[groupIndex]" + groupIndex +
        "[cardIndex]" + cardIndex +
        "[isMustBe]" + isMustBe +
        "}";
  }
}
