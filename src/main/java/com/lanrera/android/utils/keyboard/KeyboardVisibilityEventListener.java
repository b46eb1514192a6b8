/*
 * Callback given the keyboard's new visibility whenever KeyboardVisibilityEvent sees it change.
 */
package com.lanrera.android.utils.keyboard;

public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isKeyboardVisible);
}
