/*
 * Gson model of one ad source; DataController.reqAdConf receives a list of these inside
 * AdJsonInfo.
 */
package com.mirenor.client.bean.info;

//CHECKSTYLE:OFF
public class AdInfo {
  public String adAppid;
  public String adCategory;
  public String adType;
  public String adSource;
  public String adAppkey;
  public String adPosid;

  @Override
  public String toString() {
    // Fields run together with no separator, and null fields print as "null".
    return "[adAppid] = " + adAppid +
        "[adType] = " + adType +
        "[adCategory] = " + adCategory +
        "[adSource] = " + adSource +
        "[adAppkey] = " + adAppkey +
        "[adPosid] = " + adPosid;
  }
}
