/*
 * Starts registration for one push channel; PushManager.setListener calls register.
 */
package com.lanrera.zxbook.base.push;

import android.content.Context;

/**
 * 推送注册接口
 */
public interface PushRegistrar {

    void register(Context context);
}
