package com.lanrera.zxbook.hybrid.handler;

import android.net.Uri;

import com.lanrera.android.hybrid.handler.IntentHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.zxbook.common.router.Router;

/**
 * The reader's intent handler, under the same key as the one it replaces: a screen the page opens goes through
 * the app's Router first (its own routes and web pages); other intents are started as the base handler does.
 */
public class ZxIntentHandler extends IntentHandler {

    @HandlerMethod
    @Override
    public boolean startActivity(@Parameter("intentUri") String intentUri) {
        if (intentUri != null && Router.handleUri(mActivity, Uri.parse(intentUri))) {
            return true;
        }
        return super.startActivity(intentUri);
    }
}
