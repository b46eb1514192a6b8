/*
 * Contract for a view that switches among loading, empty, error and content states.
 */
package com.lanrera.zxbook.base.arch;

import android.view.View;

public interface StateView {

    void showLoading();
    void showEmpty();
    void showError();
    void showContent();

    int getState();
    View getView();
}
