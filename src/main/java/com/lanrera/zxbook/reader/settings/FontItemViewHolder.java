/*
 * Binds one FontItem into a font list row. The name and description take their colors from the
 * current reader theme. The row's FontItemButton gets md5, url and font before refreshState runs.
 * The button's two callbacks are forwarded through the holder's onClick as DOWNLOAD_FONT and
 * CHANGE_FONT with the bound item and position.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;

public class FontItemViewHolder extends ArchViewHolder {

    private TextView nameView;
    private TextView descView;
    private FontItemButton button;

    @Override
    protected void onBind(BaseItem item, int position) {
        // The cast expects only FontItem rows to be bound to this holder.
        bindItem((FontItem) item, position);
    }

    public FontItemViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_name);
        descView = itemView.findViewById(R.id.tv_desc);
        button = itemView.findViewById(R.id.button);
    }

    protected void bindItem(FontItem item, int position) {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();

        nameView.setTextColor(theme.getHighlightColor());
        nameView.setText(item.name);

        descView.setTextColor(theme.getSubtleTextColor());
        descView.setText(item.desc);

        // These setters must run before refreshState below, which reads url and font.
        button.setMd5(item.md5);
        button.setUrl(item.downloadUrl);
        button.setFont(item.font);
        // Each bind replaces the previous listener, so a recycled row always reports its latest
        // item and position.
        button.setOnFontChangedListener(new FontItemButton.OnFontChangedListener() {
            @Override
            public void onFontDownloadStart() {
                FontItemViewHolder.this.onClick(ArchClickListener.Action.DOWNLOAD_FONT, item, position);
            }

            @Override
            public void onFontChanged() {
                FontItemViewHolder.this.onClick(ArchClickListener.Action.CHANGE_FONT, item, position);
            }
        });
        button.refreshState();
    }
}
