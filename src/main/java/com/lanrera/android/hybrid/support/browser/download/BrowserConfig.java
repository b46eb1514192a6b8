/*
 * Holds static server endpoints and signing key arrays. The static block sets the default card and
 * search-engine URLs, then replaces both when DeviceUtils.isProductInternational() is true.
 */
package com.lanrera.android.hybrid.support.browser.download;

import com.lanrera.android.utils.device.DeviceUtils;

public class BrowserConfig {

    public static String cardUrl;
    public static String searchEngineUrl;

    static {
        searchEngineUrl = "https://bro.vendor.example/static/search_engine/get";
        cardUrl = "http://bro.vendor.example/static/card/get?page=index";
        if (DeviceUtils.isProductInternational()) {
            cardUrl = "http://browser.intl.vendor.example/v1/public/cards/site/content";
            searchEngineUrl = "http://browser.intl.vendor.example/v1/public/search/engines";
        }
    }

    /**
     * Read by SignSecret: element 0 seeds the generator, and each later element gives eight bytes
     * of the secret.
     */
    public static long[] appSignKey =
            {
                    0L,
                    0L,
                    0L,
            };

    public static long[] gameSignKey =
            {
                    0L,
                    0L,
                    0L,
            };
}
