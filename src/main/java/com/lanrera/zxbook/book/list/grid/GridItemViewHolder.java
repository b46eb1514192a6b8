/*
 * Binds one grid entry to an image and a label, and opens the entry's link when tapped. WebP URLs
 * go through the animated loader; every other URL uses the plain image loader. The sign-in entry
 * is matched by its label text, which decides both whether its animation auto-plays and which WebP
 * loader flag is passed. Recycling clears the image so the view keeps no reference to the old
 * picture.
 */
package com.lanrera.zxbook.book.list.grid;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.view.WebPImageView;

public class GridItemViewHolder extends ArchViewHolder implements View.OnClickListener {
    private WebPImageView imageView;
    private TextView nameView;

    /**
     * Kept for onClick, so taps act on the entry bound last.
     */
    private GridItem gridItem;

    public GridItemViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.wiv_image);
        nameView = itemView.findViewById(R.id.tv_name);

        itemView.setOnClickListener(this);
    }

    @Override
    protected void onBind(BaseItem data, int position) {
        bindGridItem((GridItem) data, position);
    }

    protected void bindGridItem(GridItem item, int position) {
        item.itemInfo.exposed();
        gridItem = item;
        nameView.setText(item.name);
        if (ImageUtils.isWebpUrl(item.url)) {
            // 今天已签到时，签到图标不自动播放
            boolean autoPlay = !(item.hasSignToday && TextUtils.equals("签到", item.name));
            // This flag depends only on the label and not on today's sign-in state, so the sign-in
            // entry always loads with it set.
            boolean isGifSign = TextUtils.equals("签到", item.name);
            ImageUtils.loadWebp(imageView, item.url, autoPlay, isGifSign);
        } else {
            // Non-WebP URLs get no auto-play or sign-in handling, so the sign-in flag has no
            // effect on them.
            ImageUtils.loadImage(imageView, item.url);
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        ImageUtils.clearImage(imageView);
    }

    @Override
    public void onClick(View v) {
        gridItem.itemInfo.clicked();
        // Requires linkUrl to be non-null, since Uri.parse does not accept null.
        Router.handleUri(v.getContext(), Uri.parse(gridItem.linkUrl));
    }

}
