/*
 * Draws one recommended book in the recharge success grid. It loads the cover with rounded
 * corners, sets the name, shows a purple corner mark only when the item has a tag, and opens the
 * item's link through Router when tapped. Views are bound in the constructor, and onBind casts the
 * generic item, so the adapter must pair this holder only with RechargeSuccessRecommendItem.
 */
package com.lanrera.zxbook.user.recharge;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.view.CornerMarkView;
import com.lanrera.zxbook.view.StrokeImageView;

public class RechargeSuccessRecommendViewHolder extends ArchViewHolder {

    private static final String TAG = "RechargeSuccessRecommendViewHolder";
    @BindView(R.id.book_view)
    StrokeImageView mBookView;
    @BindView(R.id.tv_name)
    TextView mName;
    @BindView(R.id.view_corner_mark)
    CornerMarkView mMarkView;

    public RechargeSuccessRecommendViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((RechargeSuccessRecommendItem)item, position);
    }

    protected void bindItem(RechargeSuccessRecommendItem item, int position){
        ImageUtils.loadRoundedImage(itemView.getContext(),mBookView, item.imageUrl, 4);

        mName.setText(item.name);
        // A null or empty tag hides the mark. The else branch must set VISIBLE again because
        // holders are reused and may have hidden the mark for an earlier item.
        if (TextUtils.isEmpty(item.tag)) {
            mMarkView.setVisibility(View.GONE);
        } else {
            mMarkView.setVisibility(View.VISIBLE);
            mMarkView.setTip(item.tag);
            mMarkView.setGradientType(CornerMarkView.GradientType.PURPLE.name());
        }

        // A new listener is set on each bind, so a tap opens the item currently shown, not one
        // from an earlier bind.
        itemView.setOnClickListener(v -> openLink(item, v));
    }

    private void openLink(RechargeSuccessRecommendItem item, View view) {
        // Errors from parsing or routing are logged rather than thrown, so a bad link makes the
        // tap do nothing.
        try {
            Uri uri = Uri.parse(item.linkUrl);
            Router.handleUri(itemView.getContext(), uri);
        } catch (Exception e) {
            Logger.w(TAG, e);
        }
    }
}
