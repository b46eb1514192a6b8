/*
 * Binds a search-result row of four books by delegating entirely to AbsFourBookOneRowViewHolder's
 * row binding in compact mode. bindRow and onBind both cast to SearchResultFourBookOneRow and meet
 * in bindOneRow.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.list.row.AbsFourBookOneRowViewHolder;
import com.lanrera.zxbook.book.list.row.FourBookOneRow;
import com.lanrera.zxbook.book.search.items.SearchResultFourBookOneRow;

public class SearchResultFourBookOneRowViewHolder extends AbsFourBookOneRowViewHolder {
    @Override
    protected void bindRow(FourBookOneRow row, int position) {
        SearchResultFourBookOneRow oneRow = (SearchResultFourBookOneRow) row;
        bindOneRow(oneRow, position);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        SearchResultFourBookOneRow oneRow = (SearchResultFourBookOneRow) item;
        bindOneRow(oneRow, position);
    }

    public SearchResultFourBookOneRowViewHolder(View itemView) {
        super(itemView);
        // Compact mode is fixed at construction, so every row this holder shows uses it.
        setCompact(true);
    }

    protected void bindOneRow(SearchResultFourBookOneRow oneRow, int position) {
        // This calls super.bindRow directly, because this.bindRow would cast and come back into
        // bindOneRow without end.
        super.bindRow(oneRow, position);
    }
}
