/*
 * Shows the current user and routes the page's taps. The activity registers as a user change
 * listener when its data is set up and unregisters in onDestroy, and every change goes through
 * showUser, which closes the page once no user is left. Picking an avatar goes through
 * ImageUploadHelper, which receives the forwarded activity and permission results and reports the
 * upload to onAvatarUploaded. Network work runs on the io scheduler, its results come back on the
 * main thread, and each subscription is kept through addDisposable.
 */
package com.lanrera.zxbook.user.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.user.feedback.ImageUploadHelper;

import java.net.URLDecoder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The signed-in account: avatar (tap to pick a new one from the gallery), nickname (tap to edit), id,
 * binding a guest account, switching account and logging out.
 */
public class AccountActivity extends ArchActivity implements UserChangeListener {
    private static final String TAG = "AccountActivity";

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvUserId;
    private TextView tvBind;
    private ImageUploadHelper avatarUpload;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_account;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        // Paired with the removal in onDestroy; without that removal the manager would keep a
        // reference to a destroyed page.
        UserManager.getInstance().addUserChangeListener(this);
    }

    @Override
    public void initView() {
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvUserId = findViewById(R.id.tv_user_id);
        tvBind = findViewById(R.id.tv_bind);
        avatarUpload = new ImageUploadHelper(this);
        avatarUpload.setUploadResultListener(this::onAvatarUploaded);
        // One handler for all six views; onViewClicked dispatches on the view id.
        for (int id : new int[]{R.id.iv_close, R.id.iv_avatar, R.id.tv_name, R.id.tv_bind, R.id.tv_switch_account, R.id.tv_logout}) {
            findViewById(id).setOnClickListener(this::onViewClicked);
        }
        // Fills the views once at start; later changes arrive through onUserChanged.
        showUser(UserManager.getInstance().getCurrentUser());
    }

    @Override
    public void onUserChanged(User user) {
        showUser(user);
    }

    private void showUser(User user) {
        if (user == null) {
            // A null user means no one is signed in, so the page has nothing to show and closes.
            finish();
            return;
        }
        ImageUtils.loadImageWithError(ivAvatar, user.getIcon(), R.drawable.zx_icon_avatar_fail_48);
        tvName.setText(user.nickname);
        tvUserId.setText(getString(R.string.zx_user_id, user.id));
        // The bind entry is offered only to a guest account, that is, one whose id matches the
        // saved guest id.
        tvBind.setVisibility(GuestManager.getInstance().hasBindAccount(user) ? View.GONE : View.VISIBLE);
    }

    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_avatar:
                avatarUpload.requestPickImage();
                break;
            case R.id.tv_name:
                EditNickNameActivity.start(this);
                break;
            case R.id.tv_bind:
                GuestManager.getInstance().openBindAccount(this);
                break;
            case R.id.tv_switch_account:
                onSwitchAccountClick();
                break;
            case R.id.tv_logout:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * A guest account loses its books on a switch, so it is warned first and offered the binding.
     */
    private void onSwitchAccountClick() {
        User user = UserManager.getInstance().getCurrentUser();
        // A bound account, meaning any id other than the saved guest id, switches at once.
        if (GuestManager.getInstance().hasBindAccount(user)) {
            switchAccount();
            return;
        }
        SwitchAccountTipDialog dialog = new SwitchAccountTipDialog(this);
        // The dialog's onFailed continues with the switch and its onCancelled opens the binding
        // instead; both dismiss the dialog first.
        dialog.setListener(new LoginCallback() {
            @Override
            public void onFailed() {
                dialog.dismiss();
                switchAccount();
            }

            @Override
            public void onCancelled() {
                dialog.dismiss();
                GuestManager.getInstance().openBindAccount(AccountActivity.this);
            }
        });
        dialog.show();
    }

    private void switchAccount() {
        // Only the result code and errors are logged; this chain does not update the page itself.
        addDisposable(UserManager.getInstance().switchAccountAsync(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> Logger.d(TAG, "switch account: " + result.resultCode),
                        throwable -> Logger.e(TAG, "switch account", throwable)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the helper receives the result of the gallery pick it requested.
        avatarUpload.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can go on with a pick that waited for a permission.
        avatarUpload.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The picked image is uploaded: its address becomes the account's avatar. */
    private void onAvatarUploaded(boolean succeeded) {
        if (!succeeded) {
            ToastUtil.showShort(R.string.zx_feedback_image_exception);
            return;
        }
        // The decode, the request and the local update run on the io scheduler; an error they
        // throw, such as a network failure, is only logged and shows no toast.
        addDisposable(Observable.fromCallable(() -> {
            // The uploaded address is decoded before it is sent and stored, so the server and the
            // local user hold the same string.
            String url = URLDecoder.decode(avatarUpload.getImageUrl(), "UTF-8");
            HttpResultBean<Boolean> result = ApiServiceFactory.getInstance().create(UserService.class)
                    .updateAvatar(Config.FUSER_HOST.getValue(), url);
            User user = UserManager.getInstance().getCurrentUser();
            // Counts as updated only when the server answers true and someone is still signed in;
            // otherwise the local user is left as it was and the fail toast shows.
            boolean updated = result != null && result.isSuccess() && Boolean.TRUE.equals(result.getValue()) && user != null;
            if (updated) {
                // The local copy takes the new address and is handed to updateUser.
                user.icon = url;
                UserManager.getInstance().updateUser(user);
            }
            return updated;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(updated -> ToastUtil.showShort(updated ? R.string.zx_avatar_updated : R.string.zx_avatar_update_fail),
                        throwable -> Logger.e(TAG, "update avatar", throwable)));
    }

    private void logout() {
        addDisposable(Observable.fromCallable(() -> {
            // Runs off the main thread; the page closes only after it returns, and an error leaves
            // the page open with just a log line.
            UserManager.getInstance().logout();
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> finish(), throwable -> Logger.e(TAG, "logout", throwable)));
    }

    @Override
    protected void onDestroy() {
        UserManager.getInstance().removeUserChangeListener(this);
        super.onDestroy();
    }
}
