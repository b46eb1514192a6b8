/*
 * Callback that binds the data for a given position into an ArchViewHolder.
 */
package com.lanrera.zxbook.base.arch;

public interface ViewHolderBinder {
    void bindViewHolder(ArchViewHolder holder, int position);
}
