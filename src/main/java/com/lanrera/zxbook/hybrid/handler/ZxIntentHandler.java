/*
 * Overrides startActivity, which @HandlerMethod exposes to pages, so that Router is tried before
 * the base handler.
 */
package com.lanrera.zxbook.hybrid.handler;

import android.net.Uri;

import com.lanrera.android.hybrid.handler.IntentHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.zxbook.common.router.Router;

/**
 * The reader's intent handler, under the same key as the one it replaces: a screen the page opens goes through
 * the app's Router first (its own routes and web pages); other intents (an opaque "intent:" URI carries no route)
 * are started as the base handler does.
 */
public class ZxIntentHandler extends IntentHandler {

    @HandlerMethod
    @Override
    public boolean startActivity(@Parameter("intentUri") String intentUri) {
        // A null intentUri skips parsing and goes straight to the base handler as null.
        Uri uri = intentUri == null ? null : Uri.parse(intentUri);
        // isHierarchical screens out opaque URIs before Router sees them. True means Router opened
        // something; false falls through to the base handler.
        if (uri != null && uri.isHierarchical() && Router.handleUri(mActivity, uri)) {
            return true;
        }
        return super.startActivity(intentUri);
    }
}
