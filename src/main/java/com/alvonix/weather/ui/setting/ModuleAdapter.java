/*
 * Binds each Module to a draggable list row: its name with a theme-tinted icon beside it, and a
 * switch that writes the enabled flag straight back into that Module, so the adapter's data list
 * holds the user's choices.
 */
package com.alvonix.weather.ui.setting;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonix.weather.R;
import com.alvonix.weather.model.Module;
import com.alvonix.weather.utils.ThemeUtil;

import java.util.List;

public class ModuleAdapter extends BaseItemDraggableAdapter<Module, BaseViewHolder> {
    public ModuleAdapter(int layoutResId, List<Module> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Module item) {
        TextView textView = helper.getView(R.id.tv_module_name);
        textView.setText(item.getName());

        Drawable drawable = mContext.getDrawable(item.getResIcon());
        drawable = ThemeUtil.setTintDrawable(drawable, mContext);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        SwitchCompat switchCompat = helper.getView(R.id.switch_module_enable);
        // Rows are recycled, so the old listener is removed before setChecked; otherwise setting
        // the state would fire it and overwrite the flag of the Module this row showed before.
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(item.isEnable());
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setEnable(isChecked);
            }
        });
    }
}
