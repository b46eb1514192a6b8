/*
 * Shows and hides the soft keyboard for an EditText through InputMethodManager. Hiding also clears
 * the field's focus, prefers the activity's decor view window token, and logs rather than throws
 * any failure.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanrera.android.logger.Logger;

public class ImmUtils {

    /**
     * 显示软键盘。
     *
     * @param editText 关联的EditText
     */
    public static void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toggle runs first, and showSoftInput then targets this field with the same forced
        // flag.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软键盘并清除EditText的焦点
     * @param v 需要清除焦点的EditText
     */
    public static void hideKeyboard(EditText v){
        try {
            Context context = v.getContext();
            InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
            if (imm == null) {
                return;
            }

            // Focus is cleared only when the input method is currently serving this field.
            if (imm.isActive(v)) {
                v.clearFocus();
            }

            View view = v;
            // The token comes from the activity's decor view when the context is an Activity and
            // the decor exists, and otherwise from the field itself, which has no token while
            // detached.
            if (context instanceof Activity) {
                Window window = ((Activity) context).getWindow();
                View decorView = window.peekDecorView();
                if (decorView != null) {
                    view = decorView;
                }
            }
            IBinder windowToken = view.getWindowToken();

            // A toggle runs before the hide request, and both act through the input method manager
            // with the token chosen above.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Logger.e("ImmUtis", "hideImm: " + e.getMessage());
        }
    }
}
