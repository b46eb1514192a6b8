/*
 * Wires CustomerServerChatViewHolder's three view fields to the views found by ID in the item
 * view, and nulls them again on unbind.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class CustomerServerChatViewHolder_ViewBinding implements Unbinder {
  private CustomerServerChatViewHolder target;

  @UiThread
  public CustomerServerChatViewHolder_ViewBinding(CustomerServerChatViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks the ID or the view there has another type,
    // so the item layout must contain all three views.
    target.tvFeedbackContent = Utils.findRequiredViewAsType(source, R.id.tv_feedback_content, "field 'tvFeedbackContent'", TextView.class);
    target.btnUpload = Utils.findRequiredViewAsType(source, R.id.btn_upload, "field 'btnUpload'", TextView.class);
    target.imgList = Utils.findRequiredViewAsType(source, R.id.img_list, "field 'imgList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerServerChatViewHolder target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFeedbackContent = null;
    target.btnUpload = null;
    target.imgList = null;
  }
}
