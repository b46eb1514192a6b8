/*
 * Gson reply model: "ret" code, "msg" text and a "data" list of T.
 */
package com.mirenor.client.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataListInfo<T> {
  @SerializedName("ret")
  public int rtnCode;

  @SerializedName("msg")
  public String rtnMsg;

  @SerializedName("data")
  public List<T> dataList;
}
