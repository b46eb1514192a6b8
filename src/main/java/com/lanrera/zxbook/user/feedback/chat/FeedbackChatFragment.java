/*
 * Shows the message thread of one feedback and lets the user reply with text, pick an image or
 * retry a log upload. initView registers the row types, shows either the closed hint or the input
 * area, and subscribes to FeedbackManager for new messages, status changes and withdrawals;
 * initData then loads the history. Every message, whether loaded, sent or pushed, becomes a
 * timestamp row followed by a message row in one ArchAdapter, and a withdrawal removes that pair
 * again. Requests are observed on the main thread, and onDestroyView unregisters the listeners and
 * marks the feedback as read.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean;
import com.lanrera.zxbook.user.feedback.ImageUploadHelper;
import com.lanrera.zxbook.user.feedback.MessageCallback;
import com.lanrera.zxbook.user.feedback.OnStatusChangedListener;
import com.lanrera.zxbook.user.feedback.UserFeedbackActivity;
import com.lanrera.zxbook.user.feedback.WithdrawCallback;
import com.lanrera.zxbook.utils.ResourceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

/**
 * 描述:聊天界面
 * <p>
 */

public class FeedbackChatFragment extends ArchFragment
        implements
        ArchClickListener,
        OnStatusChangedListener,
        WithdrawCallback,
        MessageCallback {
    @BindView(R.id.chat_content_list)
    RecyclerView mChatContentList;
    @BindView(R.id.chat_input)
    EditText mChatInput;
    @BindView(R.id.chat_send)
    TextView mBtnSend;
    @BindView(R.id.feedback_hint)
    TextView mFeedbackTip;
    @BindView(R.id.chat_container)
    View mChatContainer;

    /**
     * The same key names the intent extra in launch and the argument read in initView.
     */
    private static final String KEY_CLOSED = "closed";
    /**
     * Stays 0 when there are no arguments; every incoming message and event is filtered against
     * it.
     */
    private long feedbackId;
    private ArchAdapter adapter;
    private ImageUploadHelper uploader;
    /**
     * Fetched in initData just before the history is shown; supplies the icon for the user's own
     * rows, or an empty string when null.
     */
    private User user;
    /**
     * Created lazily by scrollToBottom and kept so onDestroyView can remove a pending delayed
     * post.
     */
    private ScrollToBottomTask scrollRunnable;

    /**
     * While true, sending and uploads are refused with a toast; onStatusChanged updates it.
     */
    private boolean feedbackClosed;

    /**
     * Starts FeedbackChatActivity with a title, the type tag, the feedback ID and the closed flag
     * as extras; the ID and flag use the same keys that initData and initView read from the
     * arguments.
     */
    public static void launch(Context context, long id, boolean closed) {
        Intent intent = new Intent(context, FeedbackChatActivity.class);
        intent.putExtra("title", ResourceUtil.getString2(R.string.zx_feedback_my_feedback));
        intent.putExtra("type", "feedback_chat");
        intent.putExtra("feedback_id", id);
        intent.putExtra(KEY_CLOSED, closed);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_frag_feedback_chat;
    }

    @Override
    public void initView(View view) {
        // Maps each item class to its layout and view holder before the adapter is created and
        // filled.
        ItemRegistry.getInstance().register(UserChatItem.class, R.layout.zx_item_feedback_chat_right, UserChatViewHolder.class);
        ItemRegistry.getInstance().register(CustomerServerItem.class, R.layout.zx_item_feedback_chat_left, CustomerServerChatViewHolder.class);
        ItemRegistry.getInstance().register(ChatTimestampItem.class, R.layout.zx_item_feedback_chat_time_stamp, TimestampViewHolder.class);

        Bundle arguments = getArguments();
        // Without arguments feedbackClosed stays false and the layout's own visibility is kept.
        if (arguments != null) {
            feedbackClosed = arguments.getBoolean(KEY_CLOSED);
            showClosedOrChatView();
        }
        uploader = new ImageUploadHelper(this);
        adapter = new ArchAdapter();
        mChatContentList.setAdapter(adapter);
        mChatContentList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setArchClickListener(this);
        // Registered only after the adapter exists, because onMessage and onWithdraw write to it;
        // onDestroyView removes all three.
        FeedbackManager.getInstance().addOnNewMessageReceivedListener(this);
        FeedbackManager.getInstance().addOnFeedbackStateUpdateListener(this);
        FeedbackManager.getInstance().addOnFeedbackWithdrawListener(this);
        setupListeners();
    }

    /**
     * Closed shows only the tip that leads to a new feedback; open shows only the input area.
     */
    private void showClosedOrChatView() {
        if (feedbackClosed) {
            showClosedView();
        } else {
            showChatView();
        }
    }

    private void showClosedView() {
        mFeedbackTip.setVisibility(View.VISIBLE);
        mChatContainer.setVisibility(View.GONE);
    }

    private void showChatView() {
        mFeedbackTip.setVisibility(View.GONE);
        mChatContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments leave feedbackId at 0, and the messages for ID 0 are then
            // requested.
            feedbackId = arguments.getLong("feedback_id");
        }
        addDisposable(FeedbackManager.getInstance()
                .getMessages(feedbackId)
                .doOnNext(new Consumer<List<FeedbackMessage>>() {
                    @Override
                    public void accept(List<FeedbackMessage> messages) throws Exception {
                        // Runs before observeOn, so user is already set when showHistory reads its
                        // icon on the main thread.
                        user = UserManager.getInstance().getCurrentUser();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FeedbackMessage>>() {
                    @Override
                    public void accept(List<FeedbackMessage> feedbackMessages) throws Exception {
                        Logger.d(TAG, "before upload, feedbackMessages size = " + feedbackMessages.size());
                        showHistory(feedbackMessages);
                        int measuredHeight = mChatContentList.getMeasuredHeight();
                        Logger.d(TAG, "FeedbackChatFragment --- accept()  measuredHeight = " + measuredHeight);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Load errors are only logged: the list stays empty and no toast is shown.
                        Logger.d(TAG, e);
                    }
                }));

    }

    private void setupListeners() {
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (closed feedback, empty text, then connectivity), and each
                // failure shows its own toast and sends nothing.
                if (feedbackClosed) {
                    ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_feedback_closed_tip));
                    return;
                }
                // The text is not trimmed, so whitespace-only input passes the empty check and is
                // sent.
                String inputText = mChatInput.getText().toString();
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_enter_feedback_content_tip));
                    return;
                }

                if (!NetworkUtils.isOnline(getContext())) {
                    ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_network_exception));
                    return;
                }
                // Blocks double sends; sendMessage enables it again on completion or error.
                mBtnSend.setClickable(false);
                sendMessage(inputText);
            }
        });

        mChatContentList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Logger.d(TAG, "FeedbackChatFragment---onLayoutChange() called with: v = ["
                        + v + "], left = ["
                        + left + "], top = ["
                        + top + "], right = ["
                        + right + "], bottom = ["
                        + bottom + "], oldLeft = ["
                        + oldLeft + "], oldTop = ["
                        + oldTop + "], oldRight = ["
                        + oldRight + "], oldBottom = ["
                        + oldBottom + "]");
                // Only a shrinking bottom edge scrolls; for example, bottom 1800 to 1100 scrolls,
                // while 1100 to 1800 or no change returns here.
                if (bottom >= oldBottom) {
                    return;
                }
                // Delayed so a scroll also runs after the shorter list has been laid out.
                scrollToBottom(true);
            }
        });

        mFeedbackTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the closed hint hands over to UserFeedbackActivity.startFeedback with
                // the feedback_chat tag.
                UserFeedbackActivity.startFeedback(getActivity(), "feedback_chat");
            }
        });
    }

    /**
     * Returns null for any type other than 1 to 4; showHistory and addNewMessage skip it.
     */
    private BaseItem buildMessageItem(String icon, FeedbackMessage message) {
        BaseItem result = null;
        // type 1 is the user's own message, types 2-4 come from customer service
        switch (message.type) {
            case 2:
            case 3:
            case 4:
                // Service rows keep type and id so the upload button and the withdrawal lookup can
                // use them later.
                result = new CustomerServerItem(message.content, message.type, message.imageList, message.id);
                break;
            case 1:
                // User rows carry the current icon but no message id, so removeWithdrawnItem can
                // never match them.
                result = new UserChatItem(icon, message.content, message.imageList);
                break;
        }
        return result;
    }

    @Override
    public void onClick(Action action, Object data, int position) {
        // Only FEEDBACK_UPLOAD with CustomerServerItem data is handled; other actions and data
        // types are ignored.
        if (action == Action.FEEDBACK_UPLOAD) {
            if (feedbackClosed) {
                ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_feedback_closed_tip));
                return;
            }

            if (data instanceof CustomerServerItem) {
                CustomerServerItem item = (CustomerServerItem) data;
                // Type 3 resends logs and type 4 opens the picker, whose result arrives in
                // onActivityResult; any other type does nothing.
                switch (item.type) {
                    case 3:
                        retryUpload();
                        break;
                    case 4:
                        uploader.requestPickImage();
                        break;
                }
            }
        }
    }

    /**
     * The button and input are reset in the completion action. After an error the button
     * is enabled again and the text stays.
     */
    private void sendMessage(String msg) {
        // On success the returned message is appended through addNewMessage, which drops it if its
        // feedbackId differs.
        addDisposable(FeedbackManager.getInstance()
                .sendText(feedbackId, msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FeedbackMessage>() {
                    @Override
                    public void accept(FeedbackMessage feedbackMessage) throws Exception {
                        addNewMessage(feedbackMessage);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.d(TAG, e);
                        mBtnSend.setClickable(true);
                        ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_send_msg_failure));
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        mBtnSend.setClickable(true);
                        mChatInput.setText("");
                    }
                }));
    }

    private void retryUpload() {
        // The toast appears before the request starts; a failure only shows the upload-failure
        // toast and leaves the list unchanged.
        ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_uploading));
        addDisposable(FeedbackManager.getInstance()
                .sendLogFeedback(feedbackId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FeedbackMessage>() {
                    @Override
                    public void accept(FeedbackMessage feedbackMessage) throws Exception {
                        addNewMessage(feedbackMessage);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.d(TAG, e);
                        ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_upload_failure));
                    }
                }));
    }

    /**
     * Receives the file prepared in onActivityResult; on success the returned message is appended
     * like a text reply.
     */
    private void sendImage(File imgFile) {
        ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_uploading));
        addDisposable(FeedbackManager.getInstance()
                .sendImageMessage(feedbackId, imgFile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FeedbackMessage>() {
                    @Override
                    public void accept(FeedbackMessage feedbackMessage) throws Exception {
                        addNewMessage(feedbackMessage);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, throwable);
                        ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_upload_failure));
                    }
                }));
    }

    private void showHistory(List<FeedbackMessage> messages) {
        // Computed once for all rows; empty when the user lookup returned null.
        String icon = user != null ? user.icon : "";
        for (FeedbackMessage msg : messages) {
            // A timestamp row is added even when the message type is unknown and its row is
            // skipped, so n messages of known types give 2n rows.
            ChatTimestampItem timestampItem = createTimestampItem(msg);
            adapter.addItem(timestampItem);

            BaseItem messageItem = buildMessageItem(icon, msg);
            if (messageItem == null) {
                continue;
            }
            adapter.addItem(messageItem);
        }
        // A single full refresh after the loop, then an immediate scroll to the last row.
        adapter.notifyDataSetChanged();
        scrollToBottom(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001: image picked for upload
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            // Errors while preparing the file are logged and shown as a failed upload.
            addDisposable(uploader.prepareImageFile(data)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            sendImage(file);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            Logger.d(TAG, e);
                            ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_upload_failure));
                        }
                    }));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes on to the uploader, which was created with this fragment.
        uploader.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onMessage(FeedbackMessage message) {
        // Pushed messages pass the same null and feedbackId checks as sent ones.
        addNewMessage(message);
    }

    /**
     * Scrolls the list to its last row; with an empty adapter the target index is -1.
     */
    private class ScrollToBottomTask implements Runnable {

        @Override
        public void run() {
            // adapter is null only if this runs before initView has created it.
            if (adapter != null) {
                mChatContentList.scrollToPosition(adapter.getItemCount() - 1);
            } else {
                Logger.d(TAG, TAG + " mArchAdapter is null");
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending delayed scroll before the views go away; scrollToBottom builds a new
        // task if called again.
        if (scrollRunnable != null && mChatContentList != null) {
            mChatContentList.removeCallbacks(scrollRunnable);
            scrollRunnable = null;
        }
        super.onDestroyView();

        uploader.release();
        uploader = null;
        // Leaving the screen marks the feedback read and notifies read-state listeners before the
        // three listeners from initView are removed.
        FeedbackManager.getInstance().markAsRead(feedbackId);
        FeedbackManager.getInstance().notifyReadStateChanged(feedbackId);
        FeedbackManager.getInstance().removeOnNewMessageReceivedListener(this);
        FeedbackManager.getInstance().removeOnFeedbackStateUpdateListener(this);
        FeedbackManager.getInstance().removeOnFeedbackWithdrawListener(this);
    }

    private void addNewMessage(FeedbackMessage message) {
        // Rejects null and other feedbacks: with feedbackId 12, a pushed message for feedback 15
        // is logged and dropped.
        if (message == null) {
            Logger.d(TAG, "message is null when addNewMsg");
            return;
        }
        if (message.feedbackId != feedbackId) {
            Logger.d(TAG, "message is not match");
            return;
        }
        ChatTimestampItem timestampItem = createTimestampItem(message);
        adapter.addItem(timestampItem);

        BaseItem messageItem = buildMessageItem(user == null ? "" : user.icon, message);
        // Skipped like in showHistory when the type is unknown.
        if (messageItem != null) {
            adapter.addItem(messageItem);
        }
        adapter.notifyDataSetChanged();
        scrollToBottom(false);
        // Each accepted message is marked read at once, since this screen is showing it.
        FeedbackManager.getInstance().markAsRead(feedbackId);
    }

    /**
     * With delay true the task is posted to run 50 ms later and also runs at once; with false it
     * only runs at once. One runnable is reused so removeCallbacks in onDestroyView finds it.
     */
    private void scrollToBottom(boolean delay) {
        Logger.d(TAG, "FeedbackChatFragment --- scrollToBottom()");
        if (scrollRunnable == null) {
            scrollRunnable = new ScrollToBottomTask();
        }
        if (delay) {
            mChatContentList.postDelayed(scrollRunnable, 50);
        }
        scrollRunnable.run();
    }

    @Override
    public void onStatusChanged(long id, boolean closed) {
        // Other feedback IDs and repeated values are ignored; only a real change of the flag swaps
        // between the hint and the input area.
        if (feedbackId == id) {
            if (feedbackClosed != closed) {
                feedbackClosed = closed;
                showClosedOrChatView();
            }
        }
    }

    private ChatTimestampItem createTimestampItem(FeedbackMessage message) {
        ChatTimestampItem item = new ChatTimestampItem();
        // The row shows the message's own time, not the time it reached this screen.
        item.timestamp = message.time;
        return item;
    }

    @Override
    public void onWithdraw(FeedbackWithdrawBean feedbackWithdrawBean) {
        // Needs a matching feedbackId and a positive messageId; a messageId of 0, for example, is
        // only logged.
        if (feedbackWithdrawBean.feedbackId == feedbackId && feedbackWithdrawBean.messageId > 0) {
            boolean result = removeWithdrawnItem(feedbackWithdrawBean);
            Logger.d(TAG, TAG + " onFeedbackWithdraw removeItemFromAdapter:" + result);
        } else {
            Logger.d(TAG, TAG + " onFeedbackWithdraw feedbackId not math:" + feedbackWithdrawBean);
        }
    }

    private boolean removeWithdrawnItem(FeedbackWithdrawBean feedbackWithdrawBean) {
        // buildId gives the string compared with CustomerServerItem.messageId; user rows have no
        // id and are never removed.
        String id = feedbackWithdrawBean.buildId();
        // Removals go to the list returned by getItems and are followed by one full refresh.
        List<BaseItem> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item instanceof CustomerServerItem) {
                CustomerServerItem customerServerItem = (CustomerServerItem) item;
                if (id.equals(customerServerItem.messageId)) {
                    Logger.d(TAG, TAG + " removeItemFromAdapter:" + i);
                    items.remove(i);
                    // After removing index i, the preceding timestamp sits at i - 1: with rows
                    // time at 4 and message at 5, the message at 5 goes first, then the time at 4.
                    if (i > 0 && items.get(i - 1) instanceof ChatTimestampItem) {
                        items.remove(i - 1);
                    }
                    adapter.notifyDataSetChanged();
                    // Stops at the first match, so later rows with the same id stay.
                    return true;
                }
            }
        }
        return false;
    }
}
