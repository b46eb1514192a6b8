/*
 * Binds and releases the fragment's RecyclerView. The constructor looks up R.id.listview in the
 * given view and stores it in mListview, and unbind clears that field. Because target is dropped
 * first, a second unbind throws IllegalStateException.
 */
package com.lanrera.zxbook.user.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class StartPageFragment_ViewBinding implements Unbinder {
    private StartPageFragment target;

    public StartPageFragment_ViewBinding(StartPageFragment target, View source) {
        this.target = target;

        target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        StartPageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListview = null;
    }
}
