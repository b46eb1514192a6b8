/*
 * Connects a ReadingMenu to the views inside a source view. Seven title, label and icon views are
 * looked up, cast and assigned to the menu's fields. The three frame containers get debouncing
 * click listeners that forward to onViewClicked. The containers are stored only here, not on the
 * menu, so unbind can remove their listeners. unbind may run once; a second call throws.
 */
package com.lanrera.zxbook.reader.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ReadingMenu_ViewBinding implements Unbinder {
    private ReadingMenu target;

    private View ttsView;
    private View autoPageView;
    private View landView;

    public ReadingMenu_ViewBinding(final ReadingMenu target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent, naming the field in the error message.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvTts = Utils.findRequiredViewAsType(source, R.id.tv_tts, "field 'mTvTts'", TextView.class);
        target.mTvAutoPage = Utils.findRequiredViewAsType(source, R.id.tv_auto_page, "field 'mTvAutoPage'", TextView.class);
        target.mTvLand = Utils.findRequiredViewAsType(source, R.id.tv_land, "field 'mTvLand'", TextView.class);
        target.mIvTts = Utils.findRequiredViewAsType(source, R.id.iv_tts, "field 'mIvTts'", ImageView.class);
        target.mIvAutoPage = Utils.findRequiredViewAsType(source, R.id.iv_auto_page, "field 'mIvAutoPage'", ImageView.class);
        target.mIvLand = Utils.findRequiredViewAsType(source, R.id.iv_land, "field 'mIvLand'", ImageView.class);
        View view;
        // The frame containers are click targets only; their description names just the method
        // because no field receives them.
        view = Utils.findRequiredView(source, R.id.fl_tts, "method 'onViewClicked'");
        ttsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_auto_page, "method 'onViewClicked'");
        autoPageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_land, "method 'onViewClicked'");
        landView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ReadingMenu target = this.target;
        // Clearing target first makes a second unbind throw instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mTvTts = null;
        target.mTvAutoPage = null;
        target.mTvLand = null;
        target.mIvTts = null;
        target.mIvAutoPage = null;
        target.mIvLand = null;

        // Detaching the listeners stops the retained container views from forwarding clicks to the
        // unbound menu.
        ttsView.setOnClickListener(null);
        ttsView = null;
        autoPageView.setOnClickListener(null);
        autoPageView = null;
        landView.setOnClickListener(null);
        landView = null;
    }
}
