/*
 * Static helpers for the ad SDK's results: one turns string error codes into ints, the other
 * formats an ATAdInfo for log lines.
 */
package com.lanrera.android.ad.fish;

import com.anythink.core.api.ATAdInfo;

public class FishAdUtils {

    public static int parseErrorCode(String code) {
        try {
            return Integer.parseInt(code);
        } catch (Exception ignored) {
            // A non-numeric or null code, such as "abc", maps to -8000.
            return -8000;
        }
    }

    public static String describeAdInfo(ATAdInfo adInfo) {
        // A null adInfo gives null, which string concatenation prints as "null".
        return adInfo != null ? "network_firm_id = " + adInfo.getNetworkFirmId() + ", adsource_id = " + adInfo.getAdsourceId() : null;
    }
}
