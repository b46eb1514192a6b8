/*
 * Hosts the bind screen. start opens it, and the layout supplies a close button and a container;
 * on first creation a BindAccountItemsFragment is added to that container. The fragment builds one
 * item per login type and renders each one through BindAccountItemHolder. The holder reports a row
 * click back to the fragment as COMMON_ITEM_CLICK.
 */
package com.lanrera.zxbook.common.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.guest.GuestManager;

/**
 * Lets a guest account bind a sign-in (phone, WeChat, Flyme), which keeps its books and coins.
 */
public class BindAccountActivity extends ArchActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        // Android refuses to launch an activity from a non-activity context, such as the
        // application, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_bind_account;
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second list in the container.
        if (savedInstanceState == null) {
            BindAccountItemsFragment fragment = ArchFragment.newInstance(new Bundle(), BindAccountItemsFragment.class);
            getSupportFragmentManager().beginTransaction().add(R.id.bind_account_options, fragment).commit();
        }
    }

    /**
     * One sign-in the account can be bound to.
     */
    public static class BindAccountItem implements BaseItem {
        /**
         * Holds the auth type plus resource ids copied from it at construction: the icon drawable,
         * the bind-name string and a fixed row background.
         */
        public AuthType mAuthType;
        public int icon;
        public int name;
        public int bg;

        public BindAccountItem(AuthType authType) {
            this.mAuthType = authType;
            this.icon = authType.getIcon();
            this.name = authType.getBindName();
            this.bg = R.drawable.zx_bg_account_bind_item;
        }
    }

    public static class BindAccountItemHolder extends ArchViewHolder<BaseItem> {
        @BindView(R.id.root_view)
        public View mRootView;
        @BindView(R.id.iv_avatar)
        public ImageView ivAvatar;
        @BindView(R.id.tv_title)
        public TextView tvTitle;
        @BindView(R.id.tv_desc)
        public TextView tvDesc;
        @BindView(R.id.tv_switch_auth)
        public TextView tvSwitchAuth;

        public BindAccountItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBind(BaseItem item, int position) {
            bindItem((BindAccountItem) item, position);
        }

        /**
         * Shows the description only when GuestManager reports a positive credit amount for this
         * auth type, formatting that number into the welfare string. Otherwise the description is
         * removed from the layout. The switch-auth label is always hidden in these rows.
         */
        protected void bindItem(final BindAccountItem item, final int position) {
            ImageUtils.loadCircleResource(ivAvatar, item.icon);
            tvTitle.setText(itemView.getContext().getString(item.name));
            int awardCredits = getAwardCredits(item.mAuthType);
            if (awardCredits > 0) {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(itemView.getContext().getString(R.string.zx_guest_account_welfare, awardCredits));
            } else {
                tvDesc.setVisibility(View.GONE);
            }
            tvSwitchAuth.setVisibility(View.GONE);
            mRootView.setBackgroundResource(item.bg);
            // Passes the item and its position to the click listener the fragment set on the
            // adapter, which starts the bind.
            itemView.setOnClickListener(v -> onClick(ArchClickListener.Action.COMMON_ITEM_CLICK, item, position));
        }

        /**
         * This is a separate protected method, so a subclass holder can supply its own amount.
         */
        protected int getAwardCredits(AuthType authType) {
            return GuestManager.getInstance().getAwardCredits(authType);
        }
    }
}
