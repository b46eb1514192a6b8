/*
 * Binds one row of the download list. The constructor inflates a checkbox stub and sets the status
 * text once, and bindData fills the title, icon and status for each item. A row whose record
 * already has a local path shows the status text instead of the checkbox; otherwise the checkbox
 * mirrors hasSync. Taps on the row or on the checkbox both reach the adapter's listener as
 * COMMON_ITEM_CLICK.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;

public class ItemSyncDownloadHolder extends ArchViewHolder {
    View rootView;
    TextView titleView;
    ImageView iconView;
    CompoundButton checkBox;
    TextView statusText;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindData((ItemSyncDownloadData) item, position);
    }

    public ItemSyncDownloadHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        titleView = rootView.findViewById(R.id.text);
        iconView = rootView.findViewById(R.id.icon);
        // The layout resource must be set before inflate(), and the checkbox and status text exist
        // in the tree only after inflation, so they are looked up afterwards.
        ViewStub viewStub = rootView.findViewById(R.id.vs_status);
        viewStub.setLayoutResource(R.layout.zx_viewstub_sync_checkbox);
        viewStub.inflate();
        checkBox = rootView.findViewById(R.id.status);
        statusText = rootView.findViewById(R.id.status_text);
        statusText.setText(R.string.zx_downloaded);
    }

    protected void bindData(final ItemSyncDownloadData data, int position) {
        String name = data.mSyncRecord.fileName;
        titleView.setText(name);
        iconView.setImageResource(getIconRes(name));
        ImageUtils.loadDrawable(iconView, getIconRes(name));
        updateStatus(data);
        checkBox.setOnClickListener(view -> onItemClick(data, position, view));
        // A row tap is forwarded to the checkbox, so its checked state flips and the same click
        // handler runs.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.performClick();
            }
        });
    }

    private void onItemClick(ItemSyncDownloadData item, int position, View view) {
        ArchClickListener listener = getArchClickListener();
        if (listener != null) {
            listener.onClick(ArchClickListener.Action.COMMON_ITEM_CLICK, item, position);
        }
    }

    private void updateStatus(ItemSyncListData item) {
        // A non-empty path means the book is already on the device, so the checkbox is hidden with
        // INVISIBLE, which keeps its space, and the status text is shown.
        if (!TextUtils.isEmpty(item.mSyncRecord.path)) {
            checkBox.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.INVISIBLE);
            checkBox.setChecked(item.hasSync);
        }
    }

    private int getIconRes(String name) {
        if (name == null) {
            return R.drawable.zx_ic_book_txt;
        }
        String extension = null;
        // The extension is the text after the last dot, compared ignoring case: "a.EPUB" gets the
        // epub icon, while "notes" (no dot) or "a.pdf" falls back to the txt icon.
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
