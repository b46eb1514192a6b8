/*
 * Hybrid web fragment created from an arguments bundle. goBack forwards to the presenter's back
 * handling and does nothing before a presenter exists.
 */
package com.lanrera.zxbook.base.arch;

import android.os.Bundle;

import com.lanrera.android.hybrid.app.V4WebSiteFragment;

public class WebViewFragment extends V4WebSiteFragment {

    public static WebViewFragment newInstance(Bundle bundle) {

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void goBack() {
        if (mPresenter == null) {
            return;
        }
        mPresenter.onBackPressed();
    }
}
