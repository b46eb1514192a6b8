/*
 * Short-lived screen that hosts one WeChat payment: it reads the parameters from its Intent, asks
 * WxPayHandler to send the request, and finishes without animation. Three exit paths call
 * cancelPay: a cancelled activity result, a resume after a pause, and destruction. cancelPay only
 * takes effect if no response was recorded first.
 */
package com.lanrera.android.pay.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrera.android.logger.Logger;

public class WxPayActivity extends Activity {

    private boolean paused;

    /**
     * The params travel as a Serializable extra under the key params, which onCreate reads back.
     */
    public static void start(Context context, WxPayParams params){
        Intent intent = new Intent(context, WxPayActivity.class);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            WxPayHandler.getInstance().cancelPay();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxPayParams wxPayParams = (WxPayParams) getIntent().getSerializableExtra("params");
        WxPayHandler.getInstance().sendPayRequest(this, wxPayParams);
    }

    protected void onDestroy() {
        super.onDestroy();
        WxPayHandler.getInstance().cancelPay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("WxPayActivity", "onPause() called");
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("WxPayActivity", "onResume() called");
        // The first onResume follows no pause. A later one comes after the screen was paused, so
        // the flow is treated as over.
        if (paused) {
            paused = false;
            WxPayHandler.getInstance().cancelPay();
            finish();
        }
    }

}
