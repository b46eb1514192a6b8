/*
 * Shows a local book file found by search. Bind marks the item exposed, fills in the name, a
 * readable size, and a format icon and label taken from the extension, then sets two click paths.
 * A row tap asks for the reader. The action button on a file not yet imported asks to add it to
 * the shelf and then flips the file's imported flag, so the button switches to its imported state
 * at once and keeps it on later binds.
 */
package com.lanrera.zxbook.book.search.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.book.search.items.ResultLocalItem;
import com.lanrera.zxbook.book.shelf.BookFormatResources;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.local.BookFile;

public class ResultLocalHolder extends ArchViewHolder {
    BookView bookView;
    TextView nameView;
    TextView sizeView;
    TextView actionView;
    TextView typeView;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((ResultLocalItem) item, position);
    }


    public ResultLocalHolder(View convertView) {
        super(convertView);
        bookView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        sizeView = itemView.findViewById(R.id.tv_size);
        actionView = itemView.findViewById(R.id.tv_action);
        typeView = itemView.findViewById(R.id.tv_type);
    }

    protected void bindItem(ResultLocalItem item, int position) {
        ItemInfo itemInfo = item.getItemInfo();
        if (itemInfo != null) {
            itemInfo.exposed();
        }
        BookFile file = item.mBookFile;
        Context context = itemView.getContext();
        // The button state comes from the file's imported flag, so a recycled row shows the state
        // of the file now bound.
        updateImportButton(file.imported, actionView);
        nameView.setText(file.name);
        sizeView.setText(Formatter.formatShortFileSize(context, file.size));
        // The extension is upper-cased for the format lookup, so "epub" becomes "EPUB"; a null
        // extension is passed on as null.
        String textType = file.ext == null ? null : file.ext.toUpperCase();
        BookFormatResources.setFormatIcon(bookView, textType);
        BookFormatResources.setFormatLabel(typeView, textType);
        itemView.setOnClickListener(v -> onItemClick(item, position, v));
        actionView.setOnClickListener((v) -> onImportClick(file, item, position, v));
    }

    private void onItemClick(ResultLocalItem item, int position, View view) {
        onClick(ArchClickListener.Action.TO_READER, item, position);
    }

    private void onImportClick(BookFile file, ResultLocalItem item, int position, View view) {
        if (file.imported) {
            onClick(ArchClickListener.Action.TO_READER, item, position);
        } else {
            // The shelf action is sent while file.imported is still false; only after that is the
            // flag set and the button redrawn.
            onClick(ArchClickListener.Action.ADD_TO_BOOK_SHELF, item, position);
            file.imported = true;
            updateImportButton(true, actionView);
        }
    }

    private void updateImportButton(boolean imported, TextView button) {
        Context context = button.getContext();
        button.setText(context.getString(imported
                ? R.string.zx_imported
                : R.string.zx_import_now));
        // An imported file gets a disabled, white-tinted button with the imported text; otherwise
        // the button is enabled, tinted light blue and offers to import.
        button.setEnabled(!imported);
        button.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(imported
                ? R.color.zx_white
                : R.color.zx_color_blue_light)));
    }
}
