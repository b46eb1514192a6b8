/*
 * Binds FeedbackChatFragment's five view fields by ID from the fragment's view and nulls them all
 * on unbind, after which the fragment must not use them.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class FeedbackChatFragment_ViewBinding implements Unbinder {
  private FeedbackChatFragment target;

  @UiThread
  public FeedbackChatFragment_ViewBinding(FeedbackChatFragment target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the ID or the view there has the wrong type.
    target.mChatContentList = Utils.findRequiredViewAsType(source, R.id.chat_content_list, "field 'mChatContentList'", RecyclerView.class);
    target.mChatInput = Utils.findRequiredViewAsType(source, R.id.chat_input, "field 'mChatInput'", EditText.class);
    target.mBtnSend = Utils.findRequiredViewAsType(source, R.id.chat_send, "field 'mBtnSend'", TextView.class);
    target.mFeedbackTip = Utils.findRequiredViewAsType(source, R.id.feedback_hint, "field 'mFeedbackTip'", TextView.class);
    // mChatContainer is bound as a plain View, so unlike the other four fields its type is not
    // checked.
    target.mChatContainer = Utils.findRequiredView(source, R.id.chat_container, "field 'mChatContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackChatFragment target = this.target;
    // Unbinding twice throws, since target is cleared before the fields and a repeat call sees
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChatContentList = null;
    target.mChatInput = null;
    target.mBtnSend = null;
    target.mFeedbackTip = null;
    target.mChatContainer = null;
  }
}
