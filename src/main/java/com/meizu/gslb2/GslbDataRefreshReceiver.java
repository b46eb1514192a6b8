/*
 * Listens for a push broadcast that names domains to invalidate. On the matching action it passes
 * a Runnable to CommandService.execute. That Runnable parses the extra as JSON of the form
 * {"gslb.invalidate":[{"name":...}]} and removes each named domain from every registered
 * GslbManager. Removal drops the stored and cached results, so the next convert for that domain
 * asks the server again.
 */
package com.meizu.gslb2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.flyme.internet.async.CommandService;

import org.json.JSONArray;
import org.json.JSONObject;

public class GslbDataRefreshReceiver extends BroadcastReceiver {

    private static final String GSLB_ACTION = "com.meizu.flyme.gslb.push.broadcast";
    private static final String EXTRA_PUSH_MESSAGE = "gslb";
    private static final String JSON_KEY_INVALIDATE = "gslb.invalidate";
    private static final String JSON_KEY_NAME = "name";

    public GslbDataRefreshReceiver() {
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (GSLB_ACTION.equals(intent.getAction())) {
            CommandService.execute(new Runnable() {
                @Override
                public void run() {
                    // The intent is captured as final so the Runnable can read its extra outside
                    // onReceive.
                    String message = intent.getStringExtra(EXTRA_PUSH_MESSAGE);
                    String[] keys = parseInvalidateKey(message);
                    if (keys != null && keys.length > 0) {
                        for (int i = 0; i < keys.length; ++i) {
                            // Synchronized on the shared list because GslbManager constructors add
                            // to it under the same lock.
                            synchronized (GslbManager.sManagerList) {
                                for (GslbManager manager : GslbManager.sManagerList) {
                                    manager.remove(keys[i]);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Any failure, such as a missing key, a non-object element or a missing name, is caught and
     * yields null, so one bad element discards the whole list.
     */
    private String[] parseInvalidateKey(String message) {
        try {
            JSONObject object = new JSONObject(message);
            JSONArray keysArray = object.getJSONArray(JSON_KEY_INVALIDATE);
            int len = keysArray.length();
            String keys[] = new String[len];
            for (int i = 0; i < len; ++i) {
                keys[i] = keysArray.getJSONObject(i).getString(JSON_KEY_NAME);
            }
            return keys;
        } catch (Exception e) {
        }
        return null;
    }
}
