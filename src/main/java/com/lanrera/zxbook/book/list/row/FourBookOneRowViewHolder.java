/*
 * Concrete four-book row holder that binds FourBookOneRow with the base class's behaviour
 * unchanged.
 */
package com.lanrera.zxbook.book.list.row;

import android.view.View;

public class FourBookOneRowViewHolder extends AbsFourBookOneRowViewHolder<FourBookOneRow> {

    public FourBookOneRowViewHolder(View itemView) {
        super(itemView);
    }
}
