/*
 * One entry of the cash history list from DataApi.queryCashProfitList; field names differ from
 * their JSON keys, e.g. "profitCash" fills addReward.
 */
package com.mirenor.client.bean.info;

import com.google.gson.annotations.SerializedName;

//CHECKSTYLE:OFF
public class CashHistoryInfo {
  @SerializedName("profitCash")
  public String addReward;
  public String curTotalReward;
  @SerializedName("eventContent")
  public String showTime;
  @SerializedName("profitEvent")
  public String rewardTitle;
}
