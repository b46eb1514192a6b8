/*
 * Receives WeChat's callback intent, passes it to WxAuthority and closes at once, both on first
 * launch and when relaunched with a new intent.
 */
package com.lanrera.android.auth.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where WeChat returns a sign-in's result (the manifest names it APPLICATION_ID.wxapi.WXEntryActivity):
 * hands the result to {@link WxAuthority} and closes.
 */
public class WxEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxAuthority.getInstance().handleIntent(this, getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest callback.
        setIntent(intent);
        WxAuthority.getInstance().handleIntent(this, intent);
        finish();
    }
}
