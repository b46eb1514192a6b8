/*
 * Keeps the client's single token in memory and persists it through SPUtils under "config_token"
 * in "global_config.xml"; getToken fills the cache from the store, setToken writes store then
 * cache.
 */
package com.mirenor.client.controller;

import android.content.Context;
import android.text.TextUtils;

import com.mirenor.client.utils.SPUtils;
import com.obmevel.android.common.log.LOG;

public class Token {

  private static final String TAG = "Token";
  private static final String SP_XML_GLOBAL_INFO = "global_config.xml";
  private static final String SP_XML_KEY_TOKEN = "config_token";

  /**
   * Empty means nothing loaded yet, so getToken reads the store again on each call until a
   * non-empty value appears.
   */
  private String mToken = "";

  private Token() {
  }

  private static class Holder {
    private static final Token INSTANCE = new Token();
  }

  public static Token getInstance() {
    return Holder.INSTANCE;
  }

  public String getToken(Context context) {
    // Both methods lock Token.class, so a load and a store never interleave.
    synchronized (Token.class) {
      if (TextUtils.isEmpty(mToken)) {
        mToken = SPUtils.getStringValue(context, SP_XML_GLOBAL_INFO, SP_XML_KEY_TOKEN, "");
      }
      return mToken;
    }
  }

  public void setToken(Context context, String token) {
    synchronized (Token.class) {
      // A null or empty token is ignored, so setToken cannot clear a stored token.
      if (!TextUtils.isEmpty(token)) {
        LOG.i(TAG, "set token");
        SPUtils.writeString(context, SP_XML_GLOBAL_INFO, SP_XML_KEY_TOKEN, token);
        mToken = token;
      }
    }
  }
}
