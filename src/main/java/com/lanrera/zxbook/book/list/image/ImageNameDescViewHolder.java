/*
 * Binds an ImageNameDesc to a row with a rounded image, a name and a description, and opens the
 * item's link on tap. onBind casts the item and hands it to bind, which records exposure, keeps
 * the item for onClick and fills the views. onViewRecycled clears the image.
 */
package com.lanrera.zxbook.book.list.image;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.utils.StringUtils;

public class ImageNameDescViewHolder extends ArchViewHolder implements View.OnClickListener {
    private ImageView imageView;
    private TextView nameView;
    private TextView descView;


    public ImageNameDescViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.iv_image);
        nameView = itemView.findViewById(R.id.tv_name);
        descView = itemView.findViewById(R.id.tv_desc);

        itemView.setOnClickListener(this);
    }

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        bind((ImageNameDesc) baseItem, position);
    }

    /**
     * Last bound item. onClick reads it, so a bind must come before any click.
     */
    private ImageNameDesc imageNameDesc;

    protected void bind(ImageNameDesc item, int position) {
        item.itemInfo.exposed();
        imageNameDesc = item;

        ImageUtils.loadRoundedImage(imageView.getContext(), imageView, item.imageUrl, 4);
        // The empty check runs on the converted name, so visibility follows what would actually be
        // shown.
        String name = StringUtils.fullToHalf(item.name);
        // Both branches set visibility because the holder is reused and an earlier bind may have
        // left the view GONE.
        if (TextUtils.isEmpty(name)) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(name);
        }
        if (TextUtils.isEmpty(item.desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(item.desc);
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        ImageUtils.clearImage(imageView);
    }

    @Override
    public void onClick(View v) {
        imageNameDesc.itemInfo.clicked();
        Router.handleUri(v.getContext(), Uri.parse(imageNameDesc.linkUrl));
    }
}
