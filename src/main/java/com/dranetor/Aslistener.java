/*
 * Callback through which an accessibility service passes on each event, together with itself.
 */
package com.dranetor;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Receives every event that {@link ASDAccess} gets, with the service that got it.
 */
public interface Aslistener {
    void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event);
}
