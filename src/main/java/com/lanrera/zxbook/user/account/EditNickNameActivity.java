/*
 * Lets the user edit their nickname. The title bar's save button reads the text field and sends it
 * to the user service on a background thread; on success the cached current user is updated and
 * the screen closes. Input passes through NickNameInputFilter and is capped at 10 characters. The
 * keyboard opens on start and is hidden on destroy, and the clear icon empties the field. Each
 * result is logged as an edit_nickname stats event that also says whether the attempt came after a
 * failure.
 */
package com.lanrera.zxbook.user.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.ImmUtils;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改昵称界面
 */
public class EditNickNameActivity extends SwipeBackActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, EditNickNameActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.title_view)
    CommonTitleView titleView;
    @BindView(R.id.et_nick_name)
    EditText etNickName;

    @BindView(R.id.iv_clear)
    ImageView ivClear;
    /**
     * True after a failed attempt and false after a successful one; trackResult reads it before
     * changing it.
     */
    boolean retried;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_edit_nickname;
    }

    @Override
    public void initViews(Bundle saveInstanceState) {
        titleView.setRightText(getString(R.string.zx_save), this::onSaveClicked);
        titleView.setBackListener(this::onBackClicked);
        setupFilters();

        ImmUtils.showKeyboard(etNickName);
    }

    @Override
    public void initData() {

    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onSaveClicked(View view) {
        updateNickName(etNickName.getText().toString());
    }

    private void setupFilters() {
        // Keeps the field's existing filters and appends the two new ones; the list is then two
        // longer than filters, so toArray returns a new, larger array.
        InputFilter[] filters = etNickName.getFilters();
        List<InputFilter> filterList = new ArrayList<>(Arrays.asList(filters));

        filterList.add(new NickNameInputFilter());
        filterList.add(new InputFilter.LengthFilter(10));

        etNickName.setFilters(filterList.toArray(filters));
    }

    private void updateNickName(final String nickName) {
        // The network call runs on io and finishing runs on main. An exception thrown by the
        // request is reported as a failed update.
        Observable.fromCallable(() -> requestNickNameUpdate(nickName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onUpdateFinished)
                .subscribe(success -> { }, throwable -> {
                    ToastUtil.showShort(getString(R.string.zx_nickname_update_fail));
                    trackResult(false);
                });
    }

    /**
     * Called from updateNickName off the main thread. Success needs a non-null result that reports
     * success and carries a non-null true value; only then is the current user's nickname changed
     * and saved through UserManager. On failure the server message is shown when present, else the
     * generic failure string. The returned flag lets onUpdateFinished decide whether to close.
     */
    private Boolean requestNickNameUpdate(String nickname) throws Exception {
        HttpResultBean<Boolean> result = ApiServiceFactory.getInstance().create(UserService.class).updateNickName(Config.FUSER_HOST.getValue(), nickname);
        boolean success = result != null && result.isSuccess() && result.getValue() != null && result.getValue();
        if (success) {
            User user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                user.nickname = nickname;
                UserManager.getInstance().updateUser(user);
            }
            trackResult(true);
        } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            ToastUtil.showShort(result.getMessage());
            trackResult(false);
        } else {
            ToastUtil.showShort(getString(R.string.zx_nickname_update_fail));
            trackResult(false);
        }
        return success;
    }

    /**
     * A false result leaves the screen open so the user can edit and save again.
     */
    private void onUpdateFinished(Boolean success) throws Exception {
        if (success) {
            finish();
        }
    }

    /**
     * Logs the previous retried value before flipping it: a failure followed by a success logs
     * result=true and retry=true, then resets retried to false.
     */
    private void trackResult(boolean success) {
        Map<String, String> map = new HashMap<>();
        map.put("result", String.valueOf(success));
        map.put("retry", String.valueOf(retried));
        retried = !success;
        StatsUtils.dispatchEvent("edit_nickname", null, map);
    }

    @Override
    protected void onDestroy() {
        ImmUtils.hideKeyboard(etNickName);
        super.onDestroy();
    }

    @OnClick(R.id.iv_clear)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                etNickName.setText("");
                break;
            default:
                break;
        }
    }
}
