/*
 * Binds a ChatImgItem to a cell whose root view is the ImageView itself: the item's URL is loaded
 * into it, and a tap opens ImageViewerActivity with that same URL.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.view.ImageViewerActivity;

public class ChatImgViewHolder extends ArchViewHolder {
    private ImageView imageView;

    public ChatImgViewHolder(View itemView) {
        super(itemView);
        // The item layout's root must be an ImageView, or this cast throws.
        imageView = (ImageView) itemView;
    }

    @Override
    protected void onBind(BaseItem data, int position) {
        ChatImgItem item = (ChatImgItem) data;
        bindImage(item, position);
    }

    protected void bindImage(final ChatImgItem item, int position) {
        // With an empty or null URL, this bind sets neither an image nor a click listener.
        if (!TextUtils.isEmpty(item.imgUrl)) {
            ImageUtils.loadImage(imageView, item.imgUrl);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewerActivity.start(imageView.getContext(), item.imgUrl);
                }
            });
        }
    }
}
