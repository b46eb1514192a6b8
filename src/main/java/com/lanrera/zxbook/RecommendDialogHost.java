/*
 * Lets recommend dialogs be shown on any screen that can supply a context, a fragment manager and
 * a foreground check.
 */
package com.lanrera.zxbook;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

/**
 * The screen that RecommendDialogHelper shows its recommend dialogs on.
 */
public interface RecommendDialogHost {
    Context getHostContext();

    /**
     * Named like FragmentActivity's own method, so an activity of that type already satisfies it.
     */
    FragmentManager getSupportFragmentManager();

    /** Whether the host is in the foreground. */
    boolean isHostAlive();

    /** Shows a recommend window that the float widget carries instead of a dialog. */
    void showRecommendDialog(RecommendDialogBean recommendDialog);
}
