/*
 * Displays a single third-party binding option in the first-charge prompt. It reuses the generic
 * bind-account row but makes it more compact once, in the constructor. On each bind it fills the
 * icon, title, optional reward text and background from a ChargeTipBindItem. Clicks are passed to
 * the holder's common onClick with the bound item and position.
 */
package com.lanrera.zxbook.common.charge;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.common.account.BindAccountActivity;

public class ChargeTipBindItemHolder extends BindAccountActivity.BindAccountItemHolder {

    @BindView(R.id.container_title_and_desc)
    ViewGroup containerTitleAndDesc;

    @Override
    protected void onBind(BaseItem item, int position) {
        // The cast to BindAccountItem is followed by a cast to ChargeTipBindItem in bindItem, so
        // only ChargeTipBindItem instances can be bound here. Any other item type throws
        // ClassCastException.
        bindItem((BindAccountActivity.BindAccountItem) item, position);
    }

    /**
     * Layout changes are made once per holder, so they apply to every item it later binds. dip2px
     * converts dp to pixels for the current display density. The row gets no top margin, a 16dp
     * bottom gap and a fixed 56dp height.
     */
    public ChargeTipBindItemHolder(View itemView) {
        super(itemView);
        // The root view must sit in a parent whose layout params extend MarginLayoutParams,
        // otherwise this cast throws.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRootView.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = DeviceUtils.dip2px(AppUtils.getContext(), 16);
        layoutParams.height = DeviceUtils.dip2px(AppUtils.getContext(), 56);
        mRootView.setLayoutParams(layoutParams);

        ViewGroup.MarginLayoutParams containerLayoutParams = (ViewGroup.MarginLayoutParams) containerTitleAndDesc.getLayoutParams();
        containerLayoutParams.leftMargin = DeviceUtils.dip2px(AppUtils.getContext(), 12);
        containerTitleAndDesc.setLayoutParams(containerLayoutParams);

        // Shrinks the avatar to 32 by 32 dp and sets the title to 14dp text so it fits the 56dp
        // row.
        ViewGroup.LayoutParams layoutParams2 = ivAvatar.getLayoutParams();
        layoutParams2.height = DeviceUtils.dip2px(AppUtils.getContext(), 32);
        layoutParams2.width = DeviceUtils.dip2px(AppUtils.getContext(), 32);
        ivAvatar.setLayoutParams(layoutParams2);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    @Override
    protected void bindItem(final BindAccountActivity.BindAccountItem item, final int position) {
        final ChargeTipBindItem chargeItem = (ChargeTipBindItem) item;
        Resources resources = itemView.getContext().getResources();
        ImageUtils.loadCircleResource(ivAvatar, chargeItem.icon);
        tvTitle.setText(resources.getString(chargeItem.name));

        // A credit count of zero means there is no reward. In that case the description is set to
        // GONE, not INVISIBLE, so it takes no space and the title stays alone in the row.
        int awardCredits = getAwardCredits(chargeItem.mAuthType);
        if (awardCredits != 0) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(resources.getString(R.string.zx_guest_account_welfare, awardCredits));
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        mRootView.setBackgroundResource(chargeItem.bg);

        // The listener is replaced on every bind, so it always refers to the current item and
        // position, not to whatever the recycled view showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChargeTipBindItemHolder.this.onClick(ArchClickListener.Action.COMMON_ITEM_CLICK, chargeItem, position);
            }
        });
    }
}
