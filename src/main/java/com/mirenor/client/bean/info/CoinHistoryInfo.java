/*
 * Coin counterpart of CashHistoryInfo, filled from queryCoinProfitList; here "profitCoin" fills
 * addReward.
 */
package com.mirenor.client.bean.info;

import com.google.gson.annotations.SerializedName;

//CHECKSTYLE:OFF
public class CoinHistoryInfo {
  @SerializedName("profitCoin")
  public String addReward;
  public String curTotalReward;
  @SerializedName("eventContent")
  public String showTime;
  @SerializedName("profitEvent")
  public String rewardTitle;
}
