/*
 * Plain holder filled by Gson. The field names match the JSON keys, so download_url must keep its
 * spelling.
 */
package com.lanrera.android.hybrid.data;

/**
 * Gson data of an app store download answer: the value holds the address the package is fetched from.
 */
public class FreeAppBean {
    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {
        private String download_url;

        public String getDownload_url() {
            return download_url;
        }
    }
}
