/*
 * Receives each ad statistics event with its page name and flattened string parameters.
 */
package com.lanrera.android.ad.base.stats;

import java.util.Map;

public interface AdStats {

    void onAdEvent(String eventName, String pageName, Map<String, String> params);
}
