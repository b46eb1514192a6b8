/*
 * Looks up the holder's three views by id, assigns them to its fields, and clears them again on
 * unbind. findRequiredViewAsType throws if a view is missing or has the wrong type. unbind works
 * once, and a second call throws IllegalStateException.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class UserChatViewHolder_ViewBinding implements Unbinder {
  private UserChatViewHolder target;

  public UserChatViewHolder_ViewBinding(UserChatViewHolder target, View source) {
    this.target = target;

    target.ivFeedbackUserHead = Utils.findRequiredViewAsType(source, R.id.iv_feedback_right_chat_head, "field 'ivFeedbackUserHead'", ImageView.class);
    target.tvFeedbackContent = Utils.findRequiredViewAsType(source, R.id.tv_feedback_content, "field 'tvFeedbackContent'", TextView.class);
    target.feedbackImgList = Utils.findRequiredViewAsType(source, R.id.feedback_img_list, "field 'feedbackImgList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    UserChatViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes the guard above reject repeated unbind calls.
    this.target = null;

    target.ivFeedbackUserHead = null;
    target.tvFeedbackContent = null;
    target.feedbackImgList = null;
  }
}
