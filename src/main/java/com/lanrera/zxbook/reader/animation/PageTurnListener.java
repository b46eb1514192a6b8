/*
 * Adds turn start, turn, cancel and animation-enabled callbacks to the TouchHandler gesture
 * methods.
 */
package com.lanrera.zxbook.reader.animation;

/**
 * 翻页动画接口
 * <p>
 * 把 onDown()、onMove()、onUp() 的事件交给具体的翻页动画类
 */

public interface PageTurnListener extends TouchHandler {

    void onTurnStart();

    void onPageTurn(boolean next, int position);

    void onTurnCancel();

    void setAnimationEnabled(boolean enabled);
}
