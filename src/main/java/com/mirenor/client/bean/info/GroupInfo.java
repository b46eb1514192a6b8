/*
 * One group of cards in GlobalInfo.groupList; cardTotalCount comes from its own "hbCount" key,
 * separate from the size of the cardItems list.
 */
package com.mirenor.client.bean.info;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//CHECKSTYLE:OFF
public class GroupInfo {
  @SerializedName("topTitle")
  public String topTitleShowText;
  @SerializedName("hbCount")
  public int cardTotalCount;
  @SerializedName("hbList")
  public List<CardItemInfo> cardItems;
  @SerializedName("idx")
  public int groupIndex;

  @SerializedName("showTitle")
  public boolean isShowTitle;

  @SerializedName("remainTime")
  public long remainTime;

  // 是否需要默认展开
  public boolean defExpand;
}
