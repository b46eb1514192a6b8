/*
 * Renders one book cell in the shelf grid and forwards taps to the adapter's click listener.
 * bindListItem records a one-time exposure stat and chooses between a remote cover and a
 * local-file format badge. It then sets the selection marker and the BookView's corner tag, and
 * wires click and long-click listeners bound to the item and position. Selection state lives on
 * the item and is flipped in place on click. The cover is cleared when the holder is recycled.
 */
package com.lanrera.zxbook.book.shelf;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.utils.StringUtils;

public class ListViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_cover_name)
    TextView tvCoverName;
    @BindView(R.id.tv_local)
    TextView tvLocal;
    @BindView(R.id.tv_selected)
    TextView tvSelected;
    @BindView(R.id.book_view)
    BookView mBookView;

    public ListViewHolder(View itemView) {
        super(itemView);
        // Bind the view with the ones annotated via butterknife
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        bindListItem((ListItem) baseItem, position);
    }

    protected void bindListItem(ListItem item, int position) {
        Logger.d("ListViewHolder", "onBind position : " + position + " item : " + item);
        // hasExposed is set after tracking, so rebinding the same item, for example when scrolling
        // back, does not report the exposure again.
        if (item.mModuleInfo != null && !item.mModuleInfo.hasExposed) {
            StatsUtils.trackModuleItemExposed(item.mModuleInfo, position, String.valueOf(item.bookType), item.bookId);
            item.mModuleInfo.hasExposed = true;
        }

        itemView.setVisibility(item.inVisible ? View.INVISIBLE : View.VISIBLE);

        // An empty path means there is no local file, so the cover comes from imgUrl. Otherwise
        // the cover is cleared and a format is taken from the path's extension.
        if (TextUtils.isEmpty(item.path)) {
            mBookView.setImageUrl(item.imgUrl);
            tvLocal.setVisibility(View.GONE);
            tvCoverName.setVisibility(View.GONE);
        } else {
            mBookView.clearCover();
            tvLocal.setVisibility(View.VISIBLE);
            tvCoverName.setVisibility(View.VISIBLE);
            // Example: path /sd/a.book.txt gives format TXT, taken after the last dot. A path with
            // no dot gives an empty format.
            int lastDotIndex = item.path.lastIndexOf('.');
            String format = "";
            if (lastDotIndex > -1) {
                format = item.path.substring(lastDotIndex + 1).toUpperCase();
            }
            BookFormatResources.setFormatIcon(mBookView, format);
            BookFormatResources.setFormatLabel(tvLocal, format);
            tvCoverName.setText(item.name);
        }
        tvName.setText(StringUtils.fullToHalf(item.name));
        if (item.selectMode) {
            tvSelected.setVisibility(View.VISIBLE);
            tvSelected.setSelected(item.selected);
        } else {
            tvSelected.setVisibility(View.GONE);
        }

        // The tag prefers a non-empty bookMark, then a text built from updateChapters when it is
        // above 0. With neither, null clears any tag left over from a previous bind.
        if (!TextUtils.isEmpty(item.bookMark)) {
            mBookView.setTag(item.bookMark);
        } else if (item.updateChapters > 0) {
            mBookView.setTag("更新" + item.updateChapters + "章");
        } else {
            mBookView.setTag(null);
        }
        itemView.setOnClickListener(view -> handleItemClick(item, position, view));
        itemView.setOnLongClickListener(view -> handleItemLongClick(item, position, view));
    }

    private void handleItemClick(ListItem item, int position, View view) {
        if (item.selectMode && item.canSelect) {
            item.selected = !item.selected;
            tvSelected.setSelected(item.selected);
        }
        onClick(ArchClickListener.Action.CHARGE_TO_BOOK_SHELF_ITEM, item, position);
    }

    private boolean handleItemLongClick(ListItem item, int position, View view) {
        onClick(ArchClickListener.Action.CHARGE_TO_BOOK_SHELF_ITEM_LONG_CLICK, item, position);
        return true;
    }

    @Override
    public void onViewRecycled() {
        mBookView.clearCover();
    }
}
