/*
 * Binds one row of the sync list. The constructor inflates a switch into the status stub. bindData
 * sets the title and icon, then shows either the switch, checked when the record is in the shared
 * set, or the status text when the selection limit blocks this row. The switch reports
 * COMMON_ITEM_CLICK to the adapter's listener, while a tap elsewhere on the row reports TO_READER.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class ItemSyncListHolder extends ArchViewHolder {
    TextView titleView;
    TextView statusText;
    ImageView iconView;
    CompoundButton checkBox;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindData((ItemSyncListData) item, position);

    }

    public ItemSyncListHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.text);
        statusText = itemView.findViewById(R.id.status_text);
        iconView = itemView.findViewById(R.id.icon);
        ViewStub viewStub = itemView.findViewById(R.id.vs_status);
        viewStub.setLayoutResource(R.layout.zx_viewstub_sync_switch);
        viewStub.inflate();
        checkBox = itemView.findViewById(R.id.status);
    }

    protected void bindData(final ItemSyncListData data, int position) {
        String fileName = data.mSyncRecord.fileName;
        titleView.setText(fileName);
        iconView.setImageResource(getIconRes(fileName));
        // isLimit is true only for an unselected row once the shared set holds more than two
        // records, so no switch is offered for that row.
        if (data.isLimit()) {
            showLimit();
        } else {
            showSwitch(data);
        }
        // Listeners are set on every bind, because a recycled holder would otherwise keep the
        // previous row's data and position.
        checkBox.setOnClickListener(view -> onCheckClick(data, position, view));
        itemView.setOnClickListener(view -> onItemClick(data, position, view));
    }

    private void onCheckClick(ItemSyncListData data, int position, View view) {
        ArchClickListener listener = getArchClickListener();
        if (listener != null) {
            listener.onClick(ArchClickListener.Action.COMMON_ITEM_CLICK, data, position);
        }
    }

    private void onItemClick(ItemSyncListData data, int position, View view) {
        ArchClickListener listener = getArchClickListener();
        if (listener != null) {
            listener.onClick(ArchClickListener.Action.TO_READER, data, position);
        }
    }


    private void showSwitch(ItemSyncListData data) {
        statusText.setVisibility(View.INVISIBLE);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(data.isSync());
    }

    private void showLimit() {
        statusText.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.INVISIBLE);
    }

    private int getIconRes(String name) {
        if (name == null) {
            return R.drawable.zx_ic_book_txt;
        }
        String extension = null;
        // Text after the last dot, compared ignoring case, selects the epub icon. Anything else,
        // including a null name or a name with no dot, gets the txt icon.
        int index = name.lastIndexOf(".");
        if (index >= 0) {
            extension = name.substring(index + 1);
        }
        if ("txt".equalsIgnoreCase(extension)) {
            return R.drawable.zx_ic_book_txt;
        }
        if ("epub".equalsIgnoreCase(extension)) {
            return R.drawable.zx_ic_book_epub;
        }
        return R.drawable.zx_ic_book_txt;
    }
}
