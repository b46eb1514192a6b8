/*
 * Binds a VolumeItem to a heading row, setting its name and coloring it with the subtitle color of
 * the item's theme.
 */
package com.lanrera.zxbook.book.catalog;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;

public class VolumeItemViewHolder extends ArchViewHolder {
    private TextView volumeNameView;

    public VolumeItemViewHolder(View itemView) {
        super(itemView);
        volumeNameView = itemView.findViewById(R.id.tv_volume_name);
    }

    @Override
    protected void onBind(BaseItem data, int position) {
        // Assumes the adapter gives this holder only VolumeItem data.
        bindVolume((VolumeItem) data, position);
    }

    protected void bindVolume(final VolumeItem item, int position) {
        volumeNameView.setText(item.getName());
        ReaderTheme theme = item.getTheme();
        // The item's theme must be set before binding, because a null theme fails here.
        volumeNameView.setTextColor(theme.getSubtitleColor());
    }
}
