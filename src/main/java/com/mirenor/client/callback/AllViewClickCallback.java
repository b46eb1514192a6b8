/*
 * Single-method listener for view clicks, given the clicked view kind, its data and the item type.
 */
package com.mirenor.client.callback;

import com.mirenor.client.utils.Constant;

@FunctionalInterface
public interface AllViewClickCallback {
  void onClickView(Constant.CLICK_WHICH_VIEW whichView, Object data, Constant.ViewTypeEnum item);
}
