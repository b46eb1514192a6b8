/*
 * Hosts UserFragment inside R.id.container as a full-screen page; start launches it from any
 * Context. initViews adds the fragment only when the container is empty, so recreating the
 * activity does not stack a second copy. Night mode and swipe-back are both turned off through
 * overrides, and finish plays a close animation.
 */
package com.lanrera.zxbook.user.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class UserInfoActivity extends SwipeBackActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isNightModeSupported() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_user_info;
    }

    @Override
    public void initViews(Bundle savedInstance) {
        getSwipeBackLayout().setEdgeTrackingEnabled(2);
        // After recreation the fragment manager restores the earlier fragment, so adding another
        // one here would duplicate it.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        // savedInstance is passed to ArchFragment.newInstance together with the fragment class.
        ArchFragment fragment = ArchFragment.newInstance(savedInstance, UserFragment.class);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, fragment);
        // commitAllowingStateLoss lets the add go through even after state was saved, though the
        // transaction may then be lost.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 gives no enter animation for the revealed screen; only this page plays the
        // close animation.
        overridePendingTransition(0, R.anim.zx_activity_close_from_right);
    }

    @Override
    public void onSwipeBackStarted() {

    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
