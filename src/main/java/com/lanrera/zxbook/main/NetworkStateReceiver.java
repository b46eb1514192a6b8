/*
 * Forwards every received broadcast to the NetworkTipsManager singleton, which rereads
 * connectivity and shows or hides its tip.
 */
package com.lanrera.zxbook.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkTipsManager.getInstance().onNetworkChanged();
    }

}
