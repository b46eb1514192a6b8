/*
 * Renders one folder cell in the shelf grid and turns taps into folder actions for the adapter's
 * click listener. onBind casts the item to FolderListItem, and bindFolderItem fills in the name,
 * the selection marker and the FolderBookView, then wires click and long-click listeners that
 * capture this item and position. In select mode a click flips the item's selected flag in place
 * before the action is forwarded, so the item object carries the selection between rebinds.
 */
package com.lanrera.zxbook.book.shelf;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class FolderListViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_selected)
    TextView tvSelected;
    @BindView(R.id.group_book_view)
    FolderBookView mFolderBookView;

    public FolderListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        // Throws ClassCastException if the adapter hands this holder anything other than a
        // FolderListItem.
        bindFolderItem((FolderListItem) baseItem, position);
    }

    protected void bindFolderItem(FolderListItem foldItem, int position) {
        Logger.d("FolderListViewHolder", "onBind position : " + position + " foldItem : " + foldItem);
        tvName.setText(foldItem.getFolderName());
        // The marker appears only in select mode. Outside it the marker is GONE, so it takes no
        // space in the cell.
        if (foldItem.selectMode) {
            tvSelected.setVisibility(View.VISIBLE);
            tvSelected.setSelected(foldItem.selected);
        } else {
            tvSelected.setVisibility(View.GONE);
        }

        mFolderBookView.bindFolder(foldItem);
        itemView.setOnClickListener(view -> handleFolderClick(foldItem, position, view));

        // In select mode the long-click listener is removed, so a long press sends nothing instead
        // of the long-click action.
        if (!foldItem.selectMode) {
            itemView.setOnLongClickListener(view -> handleFolderLongClick(foldItem, position, view));
        } else {
            itemView.setOnLongClickListener(null);
        }
        itemView.setTag(position);
    }

    private void handleFolderClick(FolderListItem foldItem, int position, View view) {
        // The toggle needs both flags. A click on an item whose canSelect is false still sends the
        // action below, with selected left unchanged.
        if (foldItem.selectMode && foldItem.canSelect) {
            foldItem.selected = !foldItem.selected;
            tvSelected.setSelected(foldItem.selected);
        }
        onClick(ArchClickListener.Action.CHARGE_TO_BOOK_SHELF_GROUP_ITEM, foldItem, position);
    }

    private boolean handleFolderLongClick(FolderListItem foldItem, int position, View view) {
        onClick(ArchClickListener.Action.CHARGE_TO_BOOK_SHELF_GROUP_ITEM_LONG_CLICK, foldItem, position);
        return true;
    }
}
