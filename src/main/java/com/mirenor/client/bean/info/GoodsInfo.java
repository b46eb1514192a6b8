/*
 * One goods entry from DataApi.queryGoodsList; Gson renames several keys, such as "goodsNm" to
 * goodsName and "goodsStock" to goodsRemainCount.
 */
package com.mirenor.client.bean.info;

import com.google.gson.annotations.SerializedName;

public class GoodsInfo {

  /**
   * Read as a long here, while DataController.tradeGoods takes the id as a String.
   */
  @SerializedName("id")
  public long goodsId;
  @SerializedName("goodsNm")
  public String goodsName;
  @SerializedName("goodsDetail")
  public String goodsDetail;
  @SerializedName("goodsIntroduce")
  public String goodsIntroduce;
  @SerializedName("goodsUrl")
  public String goodsUrl;
  @SerializedName("goodsPrice")
  public String goodsPrice;
  @SerializedName("goodsStock")
  public int goodsRemainCount;
  @SerializedName("goodsType")
  public String goodsType;
  @SerializedName("goodsCnt")
  public int goodsCount;
  @SerializedName("tradeUrl")
  public String tradeUrl;
}
