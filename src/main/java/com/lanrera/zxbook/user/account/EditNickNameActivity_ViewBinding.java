/*
 * Looks up EditNickNameActivity's title bar, nickname field and clear icon in the source view, and
 * routes clicks on the clear icon to onViewClicked through a DebouncingOnClickListener. unbind
 * nulls those fields and removes the listener.
 */
package com.lanrera.zxbook.user.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class EditNickNameActivity_ViewBinding implements Unbinder {
    private EditNickNameActivity target;
    /**
     * Kept so unbind can detach the click listener from the clear icon after the activity's fields
     * are nulled.
     */
    private View clearView;

    public EditNickNameActivity_ViewBinding(EditNickNameActivity target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", CommonTitleView.class);
        target.etNickName = Utils.findRequiredViewAsType(source, R.id.et_nick_name, "field 'etNickName'", EditText.class);
        // One lookup serves both the ivClear field and the click handler, so a missing iv_clear is
        // reported for both.
        View view = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onViewClicked'");
        target.ivClear = Utils.castView(view, R.id.iv_clear, "field 'ivClear'", ImageView.class);
        clearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        EditNickNameActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes a second unbind call throw instead of clearing twice.
        this.target = null;

        target.titleView = null;
        target.etNickName = null;
        target.ivClear = null;

        clearView.setOnClickListener(null);
        clearView = null;
    }
}
