/*
 * Forwards every intent it receives, the first and any later one, to WxPayHandler and finishes at
 * once, so it never shows.
 */
package com.lanrera.android.pay.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where WeChat returns a payment's result (the manifest names it APPLICATION_ID.wxapi.WXPayEntryActivity):
 * hands the result to {@link WxPayHandler} and closes.
 */
public class WxPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxPayHandler.getInstance().handleIntent2(this, getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent rather than the one that first started the
        // activity.
        setIntent(intent);
        WxPayHandler.getInstance().handleIntent2(this, intent);
        finish();
    }
}
