/*
 * One notice from reqNotifyList: an id and its message text.
 */
package com.mirenor.client.bean.info;

//CHECKSTYLE:OFF
public class NotifyInfo {
  public String id;
  public String msg;
}
