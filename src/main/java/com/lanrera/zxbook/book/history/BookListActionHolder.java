/*
 * Binds a book row that can switch into multi-select mode. The constructor inflates the shared
 * column-item layout into the holder's own layout, and bindItem fills it from the wrapped
 * ItemsBean. In action mode a cover overlay and checkbox appear, and taps on the overlay report
 * ACTION_ITEM_CLICK. Otherwise taps and long presses on the row report COMMON_ITEM_CLICK and
 * COMMON_ITEM_LONG_CLICK. All three go to the ArchClickListener with the BookListActionItem and
 * its position.
 */
package com.lanrera.zxbook.book.history;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.homepage.ColumnBookListItem;
import com.lanrera.zxbook.utils.NumberFormatUtil;
import com.lanrera.zxbook.view.CornerMarkView;
import com.lanrera.zxbook.view.StrokeImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookListActionHolder extends ArchViewHolder {
    private final View coverView;
    private StrokeImageView coverImage;
    private TextView nameView;
    private TextView descView;
    private CornerMarkView markView;
    private TextView timeView;
    private TextView categoryView;
    private CheckBox checkBox;

    @Override
    protected void onBind(BaseItem item, int position) {
        // Callers must supply a BookListActionItem; any other BaseItem fails the cast.
        bindItem((BookListActionItem) item, position);
    }

    public BookListActionHolder(View itemView) {
        super(itemView);
        // This lookup runs before the inflate below, so R.id.cover here finds the holder layout's
        // own overlay, not the cover image inside the inflated column item.
        coverView = itemView.findViewById(R.id.cover);
        checkBox = itemView.findViewById(R.id.cb_action);

        ViewGroup actionRoot = itemView.findViewById(R.id.action_root);
        View commonView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.zx_item_home_column_item, actionRoot, false);
        // Index 0 places the row content below the later children, such as the overlay and
        // checkbox.
        actionRoot.addView(commonView, 0);

        coverImage = commonView.findViewById(R.id.cover);
        nameView = commonView.findViewById(R.id.tv_name);
        descView = commonView.findViewById(R.id.tv_desc);
        markView = commonView.findViewById(R.id.tv_mark);
        timeView = commonView.findViewById(R.id.tv_time);
        categoryView = commonView.findViewById(R.id.tv_category_and_word_counts);
    }

    /**
     * bindContent runs first so the row content is always refreshed; the mode branch then only
     * toggles the overlay and checkbox.
     */
    protected void bindItem(BookListActionItem item, int position) {
        Logger.i("BookListActionHolder", "onBind: pos: " + position + " item: " + item);
        bindContent(item, position);
        if (item.isActionMode()) {
            coverView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(item.hasSelected());
            coverView.setOnClickListener(v -> onActionItemClick(item, position, v));
        } else {
            // The overlay's old click listener stays attached, but a GONE view receives no taps.
            coverView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }
    }

    private void onActionItemClick(BookListActionItem item, int position, View v) {
        getArchClickListener().onClick(ArchClickListener.Action.ACTION_ITEM_CLICK, item, position);
    }

    private void bindContent(BookListActionItem bookItem, int position) {
        ColumnBookListItem.ItemsBean item = bookItem.getItem();
        // hasExposed is set on the shared module info, so the exposure is reported once even if
        // the row is rebound or recycled.
        if (null != item.mModuleInfo) {
            if (!item.mModuleInfo.hasExposed) {
                StatsUtils.trackModuleItemExposed(item.mModuleInfo, position, item.name, item.bookId);
                item.mModuleInfo.hasExposed = true;
            }
        }

        // Joins the category and the formatted word count with "·". With both present it gives
        // category + "·" + count; with one present, that value alone; with neither, an empty
        // string that clears the view.
        StringBuilder cat_count = new StringBuilder();
        List<String> catAndCount = new ArrayList<>();
        if (!TextUtils.isEmpty(item.category)) {
            catAndCount.add(item.category);
        }

        if (item.wordCount > 0) {
            String count = NumberFormatUtil.formatCount(item.wordCount);
            catAndCount.add(count);
        }

        int size = catAndCount.size();
        for (int i = 0; i < size; i++) {
            String catcount = catAndCount.get(i);
            // Only non-final entries get the separator, so the text never ends with "·".
            String endcat_count = (i == catAndCount.size() - 1) ? catcount : catcount + "·";
            cat_count.append(endcat_count);
        }

        categoryView.setText(cat_count);
        // The corner mark is hidden when the bean has no mark text, so a recycled row does not
        // keep an old mark.
        if (!TextUtils.isEmpty(item.mark)) {
            markView.setTip(item.mark);
            markView.setVisibility(View.VISIBLE);
        } else {
            markView.setVisibility(View.GONE);
        }

        nameView.setText(item.name);
        descView.setText(item.shortDesc);
        // Loads the cover with a corner radius of 4.
        ImageUtils.loadRoundedImage(itemView.getContext(), coverImage, item.imgUrl, 4);
        // A zero lastReadTime leaves timeView's current text unchanged.
        if (item.lastReadTime != 0L) {
            String formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(item.lastReadTime));
            timeView.setText(formatTime);
        }

        //点击item
        itemView.setOnClickListener(v -> onItemClick(bookItem, position, v));
        // Returning true from onItemLongClick consumes the long press, so no ordinary click
        // follows it.
        itemView.setOnLongClickListener(v -> onItemLongClick(bookItem, position, v));
    }

    private void onItemClick(BookListActionItem item, int position, View v) {
        ArchClickListener clickListener = getArchClickListener();
        if (null != clickListener) {
            clickListener.onClick(ArchClickListener.Action.COMMON_ITEM_CLICK, item, position);
        }
    }

    private boolean onItemLongClick(BookListActionItem bookItem, int position, View view) {
        ArchClickListener clickListener = getArchClickListener();
        if (null != clickListener) {
            clickListener.onClick(ArchClickListener.Action.COMMON_ITEM_LONG_CLICK, bookItem, position);
        }
        return true;
    }

}
