/*
 * Renders a UserChatItem as a chat row with an avatar, a text bubble and a nested grid of images.
 * Each bind builds a fresh ArchAdapter of ChatImgItem entries for the inner RecyclerView. That
 * adapter can only create image rows because the constructor first registers ChatImgItem with
 * ItemRegistry.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.image.ImageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserChatViewHolder extends ArchViewHolder {

    @BindView(R.id.feedback_img_list)
    RecyclerView feedbackImgList;
    @BindView(R.id.tv_feedback_content)
    TextView tvFeedbackContent;
    @BindView(R.id.iv_feedback_right_chat_head)
    ImageView ivFeedbackUserHead;

    @Override
    protected void onBind(BaseItem item, int position) {
        // The item must be a UserChatItem; any other type fails here with ClassCastException.
        bindChat((UserChatItem) item, position);
    }

    public UserChatViewHolder(View itemView){
        super(itemView);
        // Fields must be bound before any bind call, since bindChat reads them without null
        // checks.
        ButterKnife.bind(this, itemView);
        // Maps ChatImgItem to its layout and holder so the per-row image adapter can create its
        // children.
        ItemRegistry.getInstance().register(ChatImgItem.class, R.layout.zx_item_feedback_chat_img, ChatImgViewHolder.class);
    }

    protected void bindChat(UserChatItem item, int position) {
        if (!TextUtils.isEmpty(item.userIconUrl)) {
            Logger.d("UserChatViewHolder", "ImageUtils.loadCirImage(ivFeedbackUserHead, item.userIconUrl);");
            ImageUtils.loadCircleImage(ivFeedbackUserHead, item.userIconUrl);
        }

        if (!TextUtils.isEmpty(item.content)) {
            tvFeedbackContent.setVisibility(View.VISIBLE);
            tvFeedbackContent.setText(item.content);
        } else {
            tvFeedbackContent.setVisibility(View.GONE);

            // With no text, the image grid's top margin, which otherwise spaces it from the text,
            // is set to 0.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) feedbackImgList.getLayoutParams();
            params.topMargin = 0;
            feedbackImgList.setLayoutParams(params);
        }

        if (item.imgUrls != null && !item.imgUrls.isEmpty()) {
            feedbackImgList.setVisibility(View.VISIBLE);
            // Column count caps at three: 1 image gives 1 column, 2 give 2, and 5 give 3 columns
            // over two rows.
            int min = Math.min(item.imgUrls.size(), 3);
            feedbackImgList.setLayoutManager(new GridLayoutManager(feedbackImgList.getContext(), min));
            ArchAdapter adapter = new ArchAdapter();
            for (String imgUrl : item.imgUrls) {
                ChatImgItem imgItem = new ChatImgItem();
                try {
                    // URLs may arrive percent-encoded; a malformed escape such as "a%zz" throws
                    // IllegalArgumentException, and the raw string is used as is.
                    imgItem.imgUrl = URLDecoder.decode(imgUrl, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    imgItem.imgUrl = imgUrl;
                }
                adapter.addItem(imgItem);
            }
            feedbackImgList.setAdapter(adapter);
        } else {
            feedbackImgList.setVisibility(View.GONE);
        }
    }
}
