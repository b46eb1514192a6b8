/*
 * Plain holder of remaining, today's and total cash as strings.
 */
package com.mirenor.client.bean.info;

//CHECKSTYLE:OFF
public class CashInfo {
  public String remainCash;
  public String todayCash;
  public String totalCash;
}
