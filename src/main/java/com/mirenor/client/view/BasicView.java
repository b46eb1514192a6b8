/*
 * Base for the screen classes: keeps the host activity, click callback and current screen tag, and
 * posts clicks, toasts and text updates to the activity's UI thread so callers on any thread can
 * use them.
 */
package com.mirenor.client.view;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.utils.Constant;

public class BasicView {
    public Activity mActivity;
    public AllViewClickCallback iCallback;

    /**
     * Passed with every click so the callback knows which screen raised it; it stays NONE until a
     * subclass builds its screen.
     */
    public Constant.ViewTypeEnum mViewCurrentTag = Constant.ViewTypeEnum.NONE;

    public BasicView(Activity activity, AllViewClickCallback callback) {
        this.mActivity = activity;
        this.iCallback = callback;
    }

    public void backToMain() {
        clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_BACK_TO_MAIN, null);
    }

    /**
     * Both hooks do nothing in this class.
     */
    public void onBackPressed() {
        
    }

    public void destroyedSelf() {

    }

    /**
     * With no callback the click is dropped. The tag is read when the posted Runnable runs, not
     * when clickWhich is called.
     */
    public void clickWhich(final Constant.CLICK_WHICH_VIEW clickAble, final Object obj) {
        if (iCallback == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iCallback.onClickView(clickAble, obj, mViewCurrentTag);
            }
        });
    }

    public void clickWhich(final Constant.CLICK_WHICH_VIEW clickAble) {
        clickWhich(clickAble, null);
    }

    public void showToast(final String tips) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setViewText(final TextView textView, final String text) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }
}
