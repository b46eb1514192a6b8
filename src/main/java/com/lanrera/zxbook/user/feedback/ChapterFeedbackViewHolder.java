/*
 * Renders one feedback option as a checkbox with a label and keeps the item's selected flag in
 * step with the checkbox. Tapping the row flips the checkbox. The checkbox listener writes the new
 * state into the item and reports ACTION_ITEM_CLICK with the item and position.
 */
package com.lanrera.zxbook.user.feedback;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class ChapterFeedbackViewHolder extends ArchViewHolder {
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.text)
    TextView text;

    public ChapterFeedbackViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((ChapterFeedbackItem) item, position);
    }

    protected void bindItem(final ChapterFeedbackItem item, final int position) {
        // The old listener is detached before setChecked, so restoring the checkbox state on a
        // recycled holder does not write into the previously bound item or report a click.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(item.selected);
        text.setText(item.desc);
        itemView.setOnClickListener(v -> toggleCheck(item, v));
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(item, position, buttonView, isChecked));
    }

    private void toggleCheck(ChapterFeedbackItem item, View v) {
        // Flips through setChecked, so the change listener is the single place that updates
        // item.selected.
        checkbox.setChecked(!item.selected);
    }

    private void onItemChecked(ChapterFeedbackItem item, int position, CompoundButton buttonView, boolean isChecked) {
        item.selected = isChecked;
        onClick(ArchClickListener.Action.ACTION_ITEM_CLICK, item, position);
    }
}
