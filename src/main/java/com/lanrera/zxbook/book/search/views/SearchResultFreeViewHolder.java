/*
 * Binds a free-book list entry. It shows a name, a description and up to two covers layered as a
 * background and a foreground image, and it forwards a tap on the row to the click listener as
 * ACTION_ITEM_CLICK. Covers are taken from the item's imgs array by position, and a missing slot
 * hides its image view.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.book.search.items.SearchResultFreeList;

public class SearchResultFreeViewHolder extends SearchResultBaseHolder {

    ImageView backgroundImage;
    ImageView foregroundImage;
    TextView nameText;
    TextView descText;

    public SearchResultFreeViewHolder(View itemView) {
        super(itemView);

        backgroundImage = itemView.findViewById(R.id.iv_book_background);
        foregroundImage = itemView.findViewById(R.id.iv_book_foreground);
        nameText = itemView.findViewById(R.id.tv_name);
        descText = itemView.findViewById(R.id.tv_desc);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        SearchResultFreeList freeList = (SearchResultFreeList) item;
        bindFreeList(freeList, position);
    }

    protected void bindFreeList(SearchResultFreeList freeList, int position) {
        // The base holder's binding runs before the free-list fields are set.
        super.onBind(freeList, position);
        nameText.setText(freeList.name);
        descText.setText(freeList.desc);

        String[] urls = freeList.imgs;
        // Index 0 feeds the background and index 1 the foreground. With a one-element array only
        // the background shows, and with a null array both are hidden.
        loadCover(backgroundImage, urls, 0);
        loadCover(foregroundImage, urls, 1);

        itemView.setOnClickListener(v -> onItemClick(freeList, position, v));

    }

    private void onItemClick(SearchResultFreeList freeList, int position, View v) {
        ArchClickListener listener = getArchClickListener();
        // When no listener is set, a tap on the row does nothing.
        if (listener == null) {
            return;
        }
        listener.onClick(ArchClickListener.Action.ACTION_ITEM_CLICK, freeList, position);
    }

    /**
     * Shows the cover at the given index or hides the view. For example, urls of length 1 with
     * index 1 gives 1 <= 1, so the view becomes GONE. Visibility is set back to VISIBLE on every
     * load because a recycled view may have been hidden by an earlier binding.
     */
    private void loadCover(ImageView imageView, String[] urls, int index) {
        if (urls == null || urls.length <= index) {
            imageView.setVisibility(View.GONE);
            return;
        }
        String url = urls[index];
        imageView.setVisibility(View.VISIBLE);
        ImageUtils.loadRoundedImage(imageView.getContext(), imageView, url, 4);
    }
}
