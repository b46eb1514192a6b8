/*
 * User profile from queryUserInfo; displayName, tel and zfbAccount as plain strings.
 */
package com.mirenor.client.bean.info;

//CHECKSTYLE:OFF
public class UserInfo {
  public String displayName;
  public String tel;
  public String zfbAccount;
}
