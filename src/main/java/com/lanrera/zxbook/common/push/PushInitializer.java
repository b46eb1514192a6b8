/*
 * Starts the push manager with the given context and a null second argument.
 */
package com.lanrera.zxbook.common.push;

import android.content.Context;

import com.lanrera.zxbook.base.push.PushManager;

public class PushInitializer {

    public static void initPush(Context context) {
        PushManager.getInstance().init(context, null);
    }
}
