/*
 * Callback contract for asking an item to refresh or reporting an integer action code to it.
 */
package com.lanrera.zxbook.base.arch;

public interface ItemEventListener {

    void onItemRefresh();
    void onItemAction(int action);
}
