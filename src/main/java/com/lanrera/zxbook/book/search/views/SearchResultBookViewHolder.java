/*
 * Book search result row built on SearchResultBaseViewHolder. Both bind entry points lead to
 * bindBook, which fills the shared views through the base bindItem and then replaces the row's
 * click handler.
 */
package com.lanrera.zxbook.book.search.views;

import android.net.Uri;
import android.view.View;

import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.search.items.SearchBookItem;
import com.lanrera.zxbook.book.search.items.SearchResultBook;
import com.lanrera.zxbook.common.router.Router;

public class SearchResultBookViewHolder extends SearchResultBaseViewHolder {
    public SearchResultBookViewHolder(View convertView) {
        super(convertView);
    }

    @Override
    protected void bindItem(SearchBookItem item, int position) {
        bindBook((SearchResultBook) item, position);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindBook((SearchResultBook) item, position);
    }

    protected void bindBook(SearchResultBook book, int position) {
        super.bindItem(book, position);
        // This replaces the holder itself as the row listener, so a row tap opens the link and
        // sends an item click without the base onClick's clicked() record; the download button
        // keeps the base handling.
        itemView.setOnClickListener(v -> onBookClick(book, position, v));
    }

    private void onBookClick(SearchResultBook book, int position, View view) {
        Uri uri = Uri.parse(((SearchResultBook) item).linkUrl);
        Router.handleUri(view.getContext(), uri);
        onClick(ArchClickListener.Action.ACTION_ITEM_CLICK, book, position);
    }

}
