/*
 * Login chooser hosted by TitleActivity: it takes the auth types from UserManager, logs in at once
 * when exactly one exists and otherwise shows one tappable row per type. A login runs
 * UserManager's login or switch call on the io thread behind a loading dialog. It then finishes
 * the host activity with result 201 plus the user as JSON and the login type, or with 202 on any
 * error. The type argument, login or switch_account, selects both the auth type list and the
 * UserManager call.
 */
package com.lanrera.zxbook.user.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.common.account.BindAccountActivity;
import com.lanrera.zxbook.common.auth.AuthHelper;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.phone.PhoneAuthority;
import com.lanrera.zxbook.view.widget.LoadingDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoginFragment extends RecyclerViewFragment {

    /**
     * Either "login" or "switch_account" from the fragment arguments; set in initView before any
     * login can run.
     */
    private String loginType;

    /**
     * Opens TitleActivity with type login for request code 200; the result codes this fragment
     * sets on the host come back to the calling activity.
     */
    public static void startLogin(Activity activity, String title) {
        Intent intent = new Intent(activity, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "login");
        activity.startActivityForResult(intent, 200);
    }

    /**
     * Same as startLogin but with type switch_account, which makes initView use the switchable
     * auth types and makes login call switchLogin.
     */
    public static void startSwitchAccount(Activity activity, String title) {
        Intent intent = new Intent(activity, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "switch_account");
        activity.startActivityForResult(intent, 200);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_frag_login;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        loginType = getArguments().getString("type");
        List<AuthType> authTypes = UserManager.getInstance().getLoginTypes();
        if ("switch_account".equals(loginType)) {
            authTypes = UserManager.getInstance().getSwitchableLoginTypes();
        }
        // A single type skips the list; an empty list falls into the else branch and shows no
        // rows.
        if (authTypes.size() == 1) {
            login(authTypes.get(0));
        } else {
            // Registers the layout and holder for LoginAccountItem before any such item is added
            // to the adapter.
            ItemRegistry.getInstance().register(LoginAccountItem.class, R.layout.zx_item_account_bind, LoginAccountItemHolder.class);

            List<BaseItem> items = new ArrayList<>();
            for (AuthType type : authTypes) {
                items.add(new LoginAccountItem(type));
            }
            getAdapter().addItems(items);
            getAdapter().setArchClickListener(new ArchClickListener() {
                @Override
                public void onClick(Action action, Object params, int position) {
                    // Only COMMON_ITEM_CLICK, which LoginAccountItemHolder sends, starts a login;
                    // other actions are ignored.
                    switch (action) {
                        case COMMON_ITEM_CLICK:
                            AuthType authType = ((LoginAccountItem) params).mAuthType;
                            login(authType);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    public void login(AuthType authType) {
        // When the type is WX and AuthHelper reports the app missing, a toast is shown and the
        // host finishes without setting a result, so the caller receives RESULT_CANCELED.
        if (authType.equals(AuthType.WX) && !AuthHelper.getInstance().isWechatInstalled(mActivity)) {
            ToastUtil.showShort("没有安装微信");
            mActivity.finish();
            return;
        }
        // The phone flow needs its mode set on PhoneAuthority before the login call runs.
        if (authType == AuthType.PHONE) {
            setPhoneLoginMode();
        }
        addDisposable(Observable.fromCallable(new Callable<User>() {
            @Override
            public User call() throws Exception {
                if ("switch_account".equals(loginType)) {
                    return UserManager.getInstance().switchLogin(authType);
                } else {
                    return UserManager.getInstance().loginByType(authType);
                }
            }
        }).subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<User>(new LoadingDialog(mActivity, getResources().getString(R.string.zx_loading_to_login))))
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        Map<String, String> stat = new HashMap<>();
                        stat.put("login_type", authType.name());
                        StatsUtils.logAndDispatchEvent("login_success", "user", stat);

                        // These extras are what LoginBlankActivity reads on result 201: user_info
                        // is parsed back into a User, and login_type is the AuthType name.
                        Intent intent = new Intent();
                        intent.putExtra("user_info", JsonUtil.toJson(user));
                        intent.putExtra("login_type", authType.name());
                        mActivity.setResult(201, intent);
                        mActivity.finish();
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a LoginException's non-empty message is shown to the user; every
                        // error, of any type, is logged and ends with result 202.
                        if (throwable instanceof LoginException) {
                            LoginException loginException = (LoginException) throwable;
                            if (!TextUtils.isEmpty(loginException.getMessage())) {
                                ToastUtil.showShort(loginException.getMessage());
                            }
                        }
                        Logger.e(TAG, "login exception : " + throwable.toString());
                        mActivity.setResult(202);
                        mActivity.finish();
                    }
                }));
    }

    private void setPhoneLoginMode() {
        // switch_account maps to switch_login and login maps to login; any other loginType,
        // including null, maps to bind.
        String mode = "switch_account".equals(loginType) ? "switch_login" : ("login".equals(loginType) ? "login" : "bind");
        PhoneAuthority.getInstance().setLoginMode(mode);
    }

    @Override
    public void initData() {
    }

    /**
     * Login-list row that reuses the bind-account item, with its name replaced by the auth type's
     * login name.
     */
    public static class LoginAccountItem extends BindAccountActivity.BindAccountItem {

        public LoginAccountItem(AuthType authType) {
            super(authType);
            this.name = authType.getLoginName();
        }

    }

    public static class LoginAccountItemHolder extends BindAccountActivity.BindAccountItemHolder {

        public LoginAccountItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBind(BaseItem item, final int position) {
            bindItem((BindAccountActivity.BindAccountItem) item, position);
        }

        @Override
        protected void bindItem(BindAccountActivity.BindAccountItem item, final int position) {
            final LoginAccountItem loginItem = (LoginAccountItem) item;

            Resources resources = itemView.getContext().getResources();

            // icon is converted with Integer.valueOf and loaded as a circular image resource, and
            // name is looked up as a string resource id.
            ImageUtils.loadCircleResource(ivAvatar, Integer.valueOf(loginItem.icon));
            tvTitle.setText(resources.getString(loginItem.name));
            tvDesc.setVisibility(View.GONE);

            mRootView.setBackgroundResource(loginItem.bg);
            tvSwitchAuth.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Always reports position 0; the handler in initView reads the auth type from
                    // the item and ignores the position.
                    LoginAccountItemHolder.this.onClick(ArchClickListener.Action.COMMON_ITEM_CLICK, loginItem, 0);
                }
            });
        }
    }

}
