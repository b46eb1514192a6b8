/*
 * Binds a ShareItem to one cell of the share grid by showing its icon and passing a click on it to
 * the adapter's click listener as an item-click action.
 */
package com.lanrera.zxbook.common.share;

import android.view.View;
import android.widget.ImageView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class ShareViewHolder extends ArchViewHolder {


    private final ImageView imageView;

    public ShareViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.iv_share_img);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        // The cast assumes only ShareItem is bound to this holder, which matches the registration
        // done in ShareDialog.
        bindItem((ShareItem) item, position);
    }

    protected void bindItem(final ShareItem item, final int position) {
        imageView.setImageResource(item.resId);
        // The click listener is replaced on every bind, so a recycled view reports the item and
        // position it was last bound with.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getArchClickListener().onClick(ArchClickListener.Action.ACTION_ITEM_CLICK, item, position);
            }
        });

    }
}
