/*
 * Receives accessibility events from the system and hands each one, with the service itself, to a
 * single Aslistener registered through setListener. The listener is held in a static field, so it
 * can be set before the service instance exists. It is cleared when the service is interrupted or
 * destroyed, so setListener must be called again afterwards to keep receiving events.
 */
package com.dranetor;

import android.accessibilityservice.AccessibilityService;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class ASDAccess extends AccessibilityService {
    private static final String TAG = "ASDAccess";
    private static Aslistener mAsListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "ASDAccess is onCreate");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.d(TAG, "ASDAccess onAccessibilityEvent");
        // The listener runs before any filtering, so it also receives null events and events from
        // the package excluded below.
        if (null != mAsListener){
            mAsListener.onAccessibilityEvent(this, event);
        }
        if (null == event){
            Log.d(TAG, "ASDAccess null return");
            return;
        }
        if (TextUtils.isEmpty(event.getPackageName())){
            Log.d(TAG, "ASDAccess empty pkg return");
            return;
        }
        if (TextUtils.equals(event.getPackageName(), "com.bckj.phoneguide")){
            Log.d(TAG, "ASDAccess guide return");
            return;
        }
    }

    @Override
    public void onInterrupt() {
        Log.d(TAG, "onInterrupt");
        mAsListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        mAsListener = null;
    }

    public static void setListener(Aslistener listen){
        mAsListener = listen;
    }
}
