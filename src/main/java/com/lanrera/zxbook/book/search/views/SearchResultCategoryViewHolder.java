/*
 * Shows a category search result: the name with a fixed suffix in parentheses, and the covers of
 * the category's first two books as a back and front pair. A row tap passes the category and
 * adapter position to the click listener, if one is attached at that moment.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.book.list.row.OneBookDownload;
import com.lanrera.zxbook.book.search.items.SearchResultCategory;

import java.util.List;

public class SearchResultCategoryViewHolder extends SearchResultBaseHolder {
    ImageView backgroundView;
    ImageView foregroundView;
    TextView nameView;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindCategory((SearchResultCategory) item, position);
    }

    public SearchResultCategoryViewHolder(View convertView) {
        super(convertView);
        backgroundView = itemView.findViewById(R.id.iv_book_background);
        foregroundView = itemView.findViewById(R.id.iv_book_foreground);
        nameView = itemView.findViewById(R.id.tv_name);
    }

    protected void bindCategory(SearchResultCategory category, int position) {
        // Runs the exposure step of SearchResultBaseHolder before filling the views.
        super.onBind(category, position);
        nameView.setText(String.format("%s(分类)", category.name));
        List<OneBookDownload> _data = category.mBooks;
        // Book 0 goes to the back image and book 1 to the front one.
        loadCover(backgroundView, _data, 0);
        loadCover(foregroundView, _data, 1);
        itemView.setOnClickListener(v -> onCategoryClick(category, position, v));
    }

    private void onCategoryClick(SearchResultCategory category, int position, View view) {
        ArchClickListener archClickListener = getArchClickListener();
        if (archClickListener != null) {
            archClickListener.onClick(ArchClickListener.Action.ACTION_ITEM_CLICK, category, position);
        }
    }

    private void loadCover(ImageView imageView, List<OneBookDownload> list, int index) {
        // A view whose index has no book is hidden: with one book only the background shows, and a
        // null or empty list hides both. Images load rounded, with 4 passed as the rounding value.
        if (list != null && list.size() > index) {
            OneBookDownload download = list.get(index);
            imageView.setVisibility(View.VISIBLE);
            ImageUtils.loadRoundedImage(imageView.getContext(), imageView, download.imageUrl, 4);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
