/*
 * Same reply model as DataListInfo, but "data" holds a single T instead of a list.
 */
package com.mirenor.client.bean;

import com.google.gson.annotations.SerializedName;

public class DataObjInfo<T> {
  @SerializedName("ret")
  public int rtnCode;

  @SerializedName("msg")
  public String rtnMsg;

  @SerializedName("data")
  public T data;
}
