/*
 * Tracks the soft keyboard for an activity and wraps InputMethodManager calls to show or hide it.
 * OnSoftKeyboardStateChanged registers two global layout listeners. The first stores a baseline
 * gap between the screen height and the visible window frame, then records in the static keyHeight
 * how far later layouts differ from it. The second, added through KeyboardVisibilityEvent, reports
 * each visibility change together with that keyHeight. clearKeyboardListener removes the first
 * listener through the static reference kept at registration.
 */
package com.lanrera.android.utils.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;

public class KeyboardStateUtils {
    public static boolean mIsSoftKeyboardShowing = false;
    /**
     * Last measured keyboard height in pixels, kept non-negative; it stays 0 until a layout after
     * the baseline has run.
     */
    public static int keyHeight;
    /**
     * Baseline gap, where 0 means no baseline yet. Registration does not reset it, so being static
     * it carries over between activities.
     */
    public static int heightDifference;
    public static ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;

    public static void OnSoftKeyboardStateChanged(final Activity activity, final OnSoftKeyboardStateChangedListener listener) {
        mIsSoftKeyboardShowing = false;
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                Point point = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(point);
                int screenHeight = point.y;
                // The gap is the part of the screen outside the visible frame. Example: a 2000 px
                // screen with a frame of 0..1900 gives 100, which is stored as the baseline. A
                // later frame of 0..1100 gives 900, so keyHeight = |100 - 900| = 800.
                int heightDifference = screenHeight - (r.bottom - r.top);
                if (KeyboardStateUtils.heightDifference != 0) {
                    keyHeight = KeyboardStateUtils.heightDifference - heightDifference;
                    if (keyHeight < 0) {
                        keyHeight = -keyHeight;
                    }
                } else {
                    KeyboardStateUtils.heightDifference = heightDifference;
                }
            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);

        // keyHeight is read when the callback fires, so it carries whatever the layout listener
        // last stored.
        KeyboardVisibilityEvent.setEventListener(activity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                listener.OnSoftKeyboardStateChanged(isVisible, keyHeight);
            }
        });
    }


    public static void clearKeyboardListener(Activity activity) {
        Logger.d("取消监听键盘", "clearKeyboardListener");
        // Activity.isDestroyed needs API 17, so on older versions, or for a destroyed activity,
        // nothing is removed. The listener registered through KeyboardVisibilityEvent is not
        // removed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isDestroyed()) {
            Logger.d("取消监听键盘", activity.getClass().getSimpleName());
            if (mLayoutChangeListener != null) {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
            }
        }
    }

    public interface OnSoftKeyboardStateChangedListener {
        void OnSoftKeyboardStateChanged(boolean state, int keyHeight);
    }

    public static void closeKeyboard(Activity activity) {
        try {
            // Any failure, such as a missing decor view, is swallowed, making the call a no-op.
            View view = activity.getWindow().peekDecorView();
            InputMethodManager manager = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * 唤醒软键盘
     *
     * @param activity
     */
    public static void showKeyboard(Activity activity) {
        InputMethodManager inputMM = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so calling this while the keyboard is shown may
        // hide it.
        inputMM.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboard(View view, Context context) {
        InputMethodManager inputMM = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMM.showSoftInput(view, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public interface OnSendMsgListener {
        void sendMsg();
    }

    /**
     * 监听键盘发送消息按键
     *
     * @param activity
     * @param editText
     * @param listener
     */
    public static void monitorKeyboardSendMsg(Activity activity, EditText editText, final OnSendMsgListener listener) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false, leaving default handling, unless the action is IME_ACTION_SEND or
                // the event is an Enter key; a null event with any other action also passes
                // through.
                if (actionId != EditorInfo.IME_ACTION_SEND
                        && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                // only send once per key press, on key up
                if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                listener.sendMsg();
                return true;
            }
        });
    }


    /**
     * 关闭软键盘
     *
     * @param view
     * @param context
     */
    public static void closeKeyboard(View view, Context context) {
        // The view only supplies the window token; no hide flags are passed.
        InputMethodManager inputMM = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMM.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
