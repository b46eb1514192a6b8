package com.lanrera.zxbook.book.shelf.recommend;

/**
 * Told when the recommend line under the shelf's top bar changes height (0: nothing shown).
 */
public interface SignCallback {
    void onSign(int height);
}
