/*
 * Balances delivered by loadRewardResult: "cash" and "coin" fill remainCash and remainCoin, the
 * other keys keep their names; all values are strings.
 */
package com.mirenor.client.bean.info;

import com.google.gson.annotations.SerializedName;

//CHECKSTYLE:OFF
public class RewardInfo {
  @SerializedName("cash")
  public String remainCash;
  @SerializedName("coin")
  public String remainCoin;
  @SerializedName("todayCash")
  public String todayCash;
  @SerializedName("todayCoin")
  public String todayCoin;
  @SerializedName("cashSum")
  public String cashSum;
  @SerializedName("coinSum")
  public String coinSum;
}
