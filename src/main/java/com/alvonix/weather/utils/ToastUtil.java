/*
 * Shows a short toast with the application context, so no activity is needed.
 */
package com.alvonix.weather.utils;

import android.widget.Toast;

import com.alvonix.weather.App;

public class ToastUtil {
    public static void showShort(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
