/*
 * Every show and cancel goes through runOnUi, so the shared toast field is only read and written
 * on the main thread. Each show cancels the toast it finds there, then builds and shows a new one.
 * That is either a plain text toast or, when an icon resource is given, a centred custom view.
 * String resources go through AppUtils.getString, and views are built on the context
 * AppUtils.getContext returns.
 */
package com.lanrera.android.utils;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows one toast at a time from any thread: a new toast replaces the one on screen.
 */
public class ToastUtil {
    /**
     * Bound to the main looper, so runnables posted from a worker thread run on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void showShort(String text) {
        show(text, 0, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        showShort(AppUtils.getString(resId));
    }

    public static void showLong(String text) {
        show(text, 0, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId) {
        showLong(AppUtils.getString(resId));
    }

    /**
     * A short toast with an icon above the text.
     */
    public static void show(String text, int iconRes) {
        show(text, iconRes, Toast.LENGTH_SHORT);
    }

    public static void cancelToast() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                    // Cleared so a later show has nothing left to cancel.
                    sToast = null;
                }
            }
        });
    }

    private static void show(final String text, final int iconRes, final int duration) {
        // An empty message shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                }
                // An icon resource of 0 means none, which is what showShort and showLong pass.
                if (iconRes == 0) {
                    sToast = Toast.makeText(AppUtils.getContext(), text, duration);
                } else {
                    sToast = new Toast(AppUtils.getContext());
                    LinearLayout layout = new LinearLayout(AppUtils.getContext());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);
                    // ARGB: alpha 0xCC of 0xFF, about 80 percent opaque black behind the white
                    // text.
                    layout.setBackgroundColor(0xCC000000);
                    int padding = ScreenUtils.dp2px(AppUtils.getContext(), 16);
                    layout.setPadding(padding, padding, padding, padding);
                    ImageView icon = new ImageView(AppUtils.getContext());
                    icon.setImageResource(iconRes);
                    layout.addView(icon);
                    TextView textView = new TextView(AppUtils.getContext());
                    textView.setTextColor(Color.WHITE);
                    textView.setText(text);
                    layout.addView(textView);
                    sToast.setView(layout);
                    sToast.setGravity(Gravity.CENTER, 0, 0);
                    sToast.setDuration(duration);
                }
                sToast.show();
            }
        });
    }

    private static void runOnUi(Runnable runnable) {
        // On the main thread the runnable runs at once, in order with the caller's own work;
        // otherwise it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }
}
