/*
 * Renders one customer-service message as optional text plus either an upload button (types 3 and
 * 4) or a grid of attached images. The grid is a nested RecyclerView whose own ArchAdapter gets
 * one ChatImgItem per URL, drawn by ChatImgViewHolder. A button tap goes back through
 * ArchViewHolder.onClick with Action.FEEDBACK_UPLOAD, the item and its position, which
 * FeedbackChatFragment.onClick handles.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;

public class CustomerServerChatViewHolder extends ArchViewHolder {

    @BindView(R.id.tv_feedback_content)
    TextView tvFeedbackContent;
    @BindView(R.id.btn_upload)
    TextView btnUpload;
    @BindView(R.id.img_list)
    RecyclerView imgList;

    public CustomerServerChatViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Registered here so the image cell mapping exists before bindItem fills a nested
        // ArchAdapter with ChatImgItem entries.
        ItemRegistry.getInstance().register(ChatImgItem.class, R.layout.zx_item_feedback_chat_img, ChatImgViewHolder.class);

    }

    @Override
    protected void onBind(BaseItem data, int position) {
        CustomerServerItem item = (CustomerServerItem) data;
        bindItem(item, position);
    }

    protected void bindItem(final CustomerServerItem item, final int position) {
        if (!TextUtils.isEmpty(item.content)) {
            tvFeedbackContent.setVisibility(View.VISIBLE);
            tvFeedbackContent.setText(item.content);
        } else {
            tvFeedbackContent.setVisibility(View.GONE);
        }

        // Type 3 leads the fragment to retry a log upload and type 4 to open an image picker;
        // other types hide the button.
        boolean needToBindUpload = item.type == 4 || item.type == 3;
        btnUpload.setVisibility(needToBindUpload ? View.VISIBLE : View.GONE);
        // Set again on each bind so the listener holds this bind's item and position rather than
        // those of an earlier row.
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServerChatViewHolder.this.onClick(ArchClickListener.Action.FEEDBACK_UPLOAD, item, position);
            }
        });
        // The image grid appears only when there is no upload button and at least one URL.
        if (!needToBindUpload && item.imgUrls != null && !item.imgUrls.isEmpty()) {
            imgList.setVisibility(View.VISIBLE);
            // Column count is capped at three: 2 URLs give a 2-column grid, while 5 URLs give 3
            // columns over two rows.
            int targetColumnNum = Math.min(item.imgUrls.size(), 3);
            imgList.setLayoutManager(new GridLayoutManager(imgList.getContext(), targetColumnNum));
            ArchAdapter archAdapter = new ArchAdapter();
            for (String url : item.imgUrls) {
                ChatImgItem imgItem = new ChatImgItem();
                imgItem.imgUrl = url;
                archAdapter.addItem(imgItem);
            }
            imgList.setAdapter(archAdapter);
        } else {
            imgList.setVisibility(View.GONE);
        }

    }
}
