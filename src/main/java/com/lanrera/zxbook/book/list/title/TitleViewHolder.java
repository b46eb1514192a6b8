/*
 * Binds a plain module header: it shows the name and opens the url through Router when the
 * view-more text or the arrow is tapped. The bound Title is kept so the one click listener shared
 * by both views reads the url at click time.
 */
package com.lanrera.zxbook.book.list.title;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.common.router.Router;

public class TitleViewHolder extends ArchViewHolder implements View.OnClickListener {
    private TextView nameView;
    private Title title;

    public TitleViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView)itemView.findViewById(R.id.tv_name);
        TextView viewMore = (TextView)itemView.findViewById(R.id.tv_view_more);
        ImageView ivArrow = (ImageView)itemView.findViewById(R.id.iv_arrow);
        viewMore.setOnClickListener(this);
        ivArrow.setOnClickListener(this);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindTitle((Title)item, position);
    }

    protected void bindTitle(Title item, int position) {
        // moduleInfo may be null; exposure is reported only when it is present.
        if (item.moduleInfo != null) {
            item.moduleInfo.exposed();
        }
        title = item;
        nameView.setText(item.name);
    }

    @Override
    public void onClick(View v) {
        // Uses the title from the most recent bind.
        Router.handleUri(v.getContext(), Uri.parse(title.url));
    }
}
