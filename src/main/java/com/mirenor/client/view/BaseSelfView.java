/*
 * Base class for screens drawn inside the main activity. It holds the activity, a click callback
 * and the current view tag. Its helpers post work onto the UI thread, so subclasses can call them
 * from background callbacks.
 */
package com.mirenor.client.view;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.utils.Constant;

public class BaseSelfView {

    public Activity mActivity;

    public AllViewClickCallback iCallback;

    /**
     * Sent with every click report so the callback knows which screen the click came from. It
     * starts as NONE.
     */
    public Constant.ViewTypeEnum mViewCurrentTag = Constant.ViewTypeEnum.NONE;

    public BaseSelfView(Activity activity, AllViewClickCallback iCallback) {
        this.mActivity = activity;
        this.iCallback = iCallback;
    }

    public void backToMain() {
        clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_BACK_TO_MAIN);
    }

    /**
     * The callback always runs on the UI thread. When iCallback is null the click is silently
     * dropped.
     */
    public void clickWhich(final Constant.CLICK_WHICH_VIEW clickWhichView, Object extra) {
        if (null == iCallback) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            iCallback.onClickView(clickWhichView, extra, mViewCurrentTag);
        });
    }

    public void clickWhich(Constant.CLICK_WHICH_VIEW clickWhichView) {
        clickWhich(clickWhichView, null);
    }

    public void showToast(final String text) {
        mActivity.runOnUiThread(() -> {Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();});
    }

    public void setViewText(TextView textView, String text) {
        mActivity.runOnUiThread(() -> {textView.setText(text);});
    }

    /**
     * Empty hooks that subclasses override for back-press and teardown handling.
     */
    public void onBackPressed() {

    }

    public void destroyedSelf() {

    }

}
