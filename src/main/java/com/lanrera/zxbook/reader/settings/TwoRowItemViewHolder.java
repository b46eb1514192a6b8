/*
 * Binds a settings row with a title, a description under it and a trailing arrow. onBind casts the
 * generic item to TwoRowItem and passes it to bindItem. bindItem colors the title, the description
 * and the arrow from separate colors of the current reader theme. The whole row uses the item's
 * click listener.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;

public class TwoRowItemViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.iv_next)
    ImageView ivNext;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((TwoRowItem) item, position);
    }

    public TwoRowItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(TwoRowItem item, int position) {
        tvTitle.setText(item.getTitle());
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        tvTitle.setTextColor(theme.getHighlightColor());

        tvDesc.setText(item.getDesc());
        // The description uses the theme's popup border color, which keeps it visually below the
        // highlighted title.
        tvDesc.setTextColor(theme.getPopupBorderColor());

        // The arrow is tinted through ImageUtils with the theme's toolbar color, instead of taking
        // a drawable from the theme.
        ImageUtils.setBackgroundTint(ivNext, theme.getToolbarColor());
        itemView.setOnClickListener(item.getListener());
    }
}
