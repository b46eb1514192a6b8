/*
 * Builds the bind list and runs the bind. initView registers both row types with their holders,
 * fills the adapter with one row per login type from UserManager, and routes row clicks to bind.
 * bind calls UserManager.switchLogin on an io thread behind a loading dialog. On success it toasts
 * and closes the host activity; on failure it toasts the error.
 */
package com.lanrera.zxbook.common.account;

import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.common.charge.ChargeTipBindItem;
import com.lanrera.zxbook.common.charge.ChargeTipBindItemHolder;
import com.lanrera.zxbook.user.account.LoginException;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.phone.PhoneAuthority;
import com.lanrera.zxbook.view.widget.LoadingDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The sign-ins the current account can be bound to. With type "type_pop" it sits in a dialog-like
 * screen and shows the compact rows.
 */
public class BindAccountItemsFragment extends RecyclerViewFragment {

    private boolean isPop;

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // True only when arguments exist and their "type" string equals "type_pop"; it picks
        // ChargeTipBindItem rows over BindAccountItem rows.
        isPop = getArguments() != null && "type_pop".equals(getArguments().getString("type"));
        // Both item classes share one row layout but map to different holders.
        ItemRegistry.getInstance().register(BindAccountActivity.BindAccountItem.class, R.layout.zx_item_account_bind,
                BindAccountActivity.BindAccountItemHolder.class);
        ItemRegistry.getInstance().register(ChargeTipBindItem.class, R.layout.zx_item_account_bind, ChargeTipBindItemHolder.class);
        // Pull-to-refresh is off; the list is fixed once the view is built.
        enableRefresh(false);

        List<BaseItem> items = new ArrayList<>();
        for (AuthType type : UserManager.getInstance().getLoginTypes()) {
            items.add(isPop ? new ChargeTipBindItem(type) : new BindAccountActivity.BindAccountItem(type));
        }
        getAdapter().addItems(items);
        getAdapter().setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object params, int position) {
                if (action == Action.COMMON_ITEM_CLICK) {
                    bind(((BindAccountActivity.BindAccountItem) params).mAuthType);
                }
            }
        });
    }

    private void bind(AuthType authType) {
        // PhoneAuthority is put into "bind" login mode before the switch for the PHONE type.
        if (authType == AuthType.PHONE) {
            PhoneAuthority.getInstance().setLoginMode("bind");
        }
        // switchLogin blocks, so fromCallable defers it to Schedulers.io. The LoadingTransformer
        // wraps the stream with the dialog, and the resulting disposable is handed to
        // addDisposable.
        addDisposable(Observable.fromCallable(() -> UserManager.getInstance().switchLogin(authType))
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<>(new LoadingDialog(mActivity, getString(R.string.zx_loading_to_login))))
                .subscribe(user -> {
                    ToastUtil.showShort(R.string.zx_bind_success);
                    mActivity.finish();
                }, throwable -> {
                    Logger.e(TAG, "bind: " + throwable);
                    // A LoginException with a non-empty message shows that message; any other
                    // failure, or an empty message, shows the generic bind-fail string.
                    if (throwable instanceof LoginException && !TextUtils.isEmpty(throwable.getMessage())) {
                        ToastUtil.showShort(throwable.getMessage());
                    } else {
                        ToastUtil.showShort(R.string.zx_bind_fail_tip);
                    }
                }));
    }

    /**
     * Nothing to load here, because initView already built every row.
     */
    @Override
    public void initData() {
    }
}
