/*
 * Renders a BookCategoryListItem as a nested two-column grid of category cards. The constructor
 * registers the card type with its layout and holder. Each bind builds a fresh adapter, fills it
 * with the item's cards and attaches a click listener. A CATEGORY_BOOK_ITEM click on a card opens
 * that card's first book, either in the reader or on the detail page depending on targetType; all
 * other actions are ignored.
 */
package com.lanrera.zxbook.book.bookstore.category;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.reader.ReaderActivity;

public class BookCategoryListViewHolder extends ArchViewHolder {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItems((BookCategoryListItem) item, position);
    }

    public BookCategoryListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Registration runs in the constructor, before any bind, so the card layout is mapped
        // before the inner adapter first fills; it repeats for every holder created.
        ItemRegistry.getInstance().register(BookCategoryItem.class, R.layout.zx_item_category_card_view,BookCategoryViewHolder.class);

    }

    protected void bindItems(BookCategoryListItem item, int itemId) {
        // A new adapter per bind means cards from an earlier bound item are never carried over
        // when the holder is reused.
        ArchAdapter adapter = new ArchAdapter();
        adapter.addItems(item.mOneBookCategoryItems);
        // The grid's span count of 2 lays the cards out two per row.
        GridLayoutManager manager = new GridLayoutManager(itemView.getContext(), 2);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
        adapter.setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object data, int position) {
                switch (action) {
                    case CATEGORY_BOOK_ITEM:
                        // Click data that is not a card is logged and ignored instead of being
                        // cast.
                        if (data instanceof BookCategoryItem) {
                            BookCategoryItem oneBookCategoryItem = (BookCategoryItem) data;
                            String targetType = oneBookCategoryItem.targetType;
                            // Any non-empty targetType other than "book_detail" opens the reader
                            // directly. Empty or "book_detail" opens the detail page. Both use the
                            // first book, so a card with empty mBookItems opens nothing.
                            if (oneBookCategoryItem.mBookItems.isEmpty()) {
                                Logger.w("OneBookCategoryListView", "category card has no books");
                                break;
                            }
                            if (!TextUtils.isEmpty(targetType) && !"book_detail".equals(targetType)) {
                                ReaderActivity.startByBookId(itemView.getContext(), oneBookCategoryItem.mBookItems.get(0).bookId,9);
                            } else {
                                // The detail page receives the first book's id and the source
                                // label "rank".
                                BookDetailActivity.start(itemView.getContext(), oneBookCategoryItem.mBookItems.get(0).bookId, "rank");
                            }
                        } else {
                            Logger.w("OneBookCategoryListView", "cast to BookCategoryItem failed");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
