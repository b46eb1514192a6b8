/*
 * Handle returned by a loader's load call. The caller forwards pause, resume, theme changes and
 * release through it, and DEFAULT_IMPL ignores every call.
 */
package com.lanrera.android.ad.base;

public interface AdRequest {
    
    void onPause();

    void onResume();

    void setTheme(boolean isNightTheme);

    void release();

    AdRequest DEFAULT_IMPL = new AdRequest() {
        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void setTheme(boolean isNightTheme) {

        }

        @Override
        public void release() {
            
        }
    };
}
