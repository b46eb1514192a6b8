/*
 * Plain holder of an ad source with its appid, appkey and two codes.
 */
package com.mirenor.client.bean.info;

//CHECKSTYLE:OFF
public class LocalAdInfo {
  public String adSource;
  public String adAppid;
  public String adAppkey;
  public String adCardCode;
  public String adVideoCode;
}
