/*
 * Lets a user enter a phone number and a verification code, then logs in, binds a guest account or
 * switches accounts depending on the type argument. Requesting a code and submitting both run a
 * blocking AuthService call on an io thread and handle the result on the main thread, and each
 * subscription is registered through addDisposable. A successful submit passes the AuthEntity as
 * JSON to PhoneAuthority and finishes the activity. Destroying the screen without that success
 * cancels the pending authorization. After a code is sent, a main-thread countdown keeps the code
 * button disabled for 30 seconds.
 */
package com.lanrera.zxbook.user.account.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.common.account.BindException;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.utils.ResourceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PhoneGrantFragment extends ArchFragment {

    /**
     * Seconds the code button stays disabled after a code is sent; the countdown shows 30s down to
     * 1s, one step per second.
     */
    private static final int MAX_COUNTDOWN_SECONDS = 30;
    @BindView(R.id.btn_phone_login)
    TextView btnPhoneLogin;
    @BindView(R.id.et_input_phone_num)
    EditText etInputPhoneNum;
    @BindView(R.id.et_input_verify_code)
    EditText etInputVerifyCode;
    @BindView(R.id.btn_get_verity_code)
    TextView btnGetVerityCode;
    @BindView(R.id.tip_enter_right_num)
    TextView tipEnterRightNum;
    /**
     * Bound to the main looper so the countdown can touch views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself each second while countdownSeconds is positive; releaseHandler removes it on
     * destroy.
     */
    private Runnable countdownTask = new CountdownTask();

    //倒计时结束重获验证码
    private int countdownSeconds;

    /**
     * Set once a submit succeeds; onDestroy checks it to decide whether to cancel the
     * authorization.
     */
    private boolean loginSuccess;
    private AuthService authService;
    /**
     * Null when there is no "type" argument, which makes submitLogin take the plain login path.
     */
    private String loginType;

    /**
     * Opens TitleActivity with request code 200, passing the title and the type string that
     * selects login, bind or switch behaviour.
     */
    public static void startPhoneGrant(Activity activity, String title, String type) {
        Intent intent = new Intent(activity, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 200);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_frag_phone_login;
    }

    @Override
    public void initData() {
        // Created once per fragment and used by both submitLogin and requestVerifyCode.
        authService = ApiServiceFactory.getInstance().create(AuthService.class);
    }

    @Override
    public void initView(View view) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            loginType = arguments.getString("type");
            // With type "phone_bind" the button reads bind; any other type reads login.
            btnPhoneLogin.setText(ResourceUtil.getString2("phone_bind".equals(loginType) ? R.string.zx_bind : R.string.zx_login));
        }
        // logPageView reports loginType, so it must run after the arguments are read above.
        bindListeners();
        logPageView();
    }

    private void logPageView() {
        Map<String, String> report = new HashMap<>();
        // The value may be null when the fragment has no arguments.
        report.put("type", loginType);
        StatsUtils.trackPageExposed("page_phone_grant", report);
    }

    private void bindListeners() {
        etInputPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit hides the wrong-number tip until the next check.
                tipEnterRightNum.setVisibility(View.INVISIBLE);
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etInputVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btnGetVerityCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPhoneNumber()) {
                    requestVerifyCode();
                }
            }
        });
        btnPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state works as the enabled flag: both fields must be non-empty and
                // the number must pass checkPhoneNumber.
                if (btnPhoneLogin.isSelected() && checkPhoneNumber()) {
                    // Unselected before submitting so a second tap cannot start another request;
                    // the error handler selects it again.
                    btnPhoneLogin.setSelected(false);
                    submitLogin();
                }
            }
        });
    }

    private void submitLogin() {
        // The chosen AuthService call runs inside map on an io thread, and its result is handled
        // on the main thread.
        Disposable disposable = Observable
                .just(true)
                .map(new Function<Boolean, HttpResultBean<AuthEntity>>() {
                    @Override
                    public HttpResultBean<AuthEntity> apply(Boolean result) throws Exception {
                        HttpResultBean<AuthEntity> entityHttpResultBean;
                        // Type "phone_bind" calls bindGuestAccount with the current access token.
                        // "phone_switch_account" calls switchLogin and also sends whether
                        // GuestManager.isGuestLoaded is true for the current user id. Any other
                        // type calls validatePhoneToken with only the code and the number.
                        if ("phone_bind".equals(loginType)) {
                            Logger.d(TAG, "go bind method");
                            entityHttpResultBean = authService.bindGuestAccount(
                                    Config.FUSER_HOST.getValue(),
                                    AuthType.PHONE.getGrantType(),
                                    "YOUR_APP_ID",
                                    etInputVerifyCode.getText().toString().trim(),
                                    etInputPhoneNum.getText().toString().trim(),
                                    UserManager.getInstance().getAccessToken());
                        } else if ("phone_switch_account".equals(loginType)) {
                            // Read at submit time, so it reflects the user signed in at that
                            // moment.
                            long userId = UserManager.getInstance().getUserId();
                            boolean hasBook = GuestManager.getInstance().isGuestLoaded(userId);
                            entityHttpResultBean = authService.switchLogin(
                                    Config.FUSER_HOST.getValue(),
                                    AuthType.PHONE.getGrantType(),
                                    "YOUR_APP_ID",
                                    etInputVerifyCode.getText().toString().trim(),
                                    etInputPhoneNum.getText().toString().trim(),
                                    hasBook,
                                    UserManager.getInstance().getAccessToken());
                        } else {
                            entityHttpResultBean = authService.validatePhoneToken(
                                    Config.FUSER_HOST.getValue(),
                                    AuthType.PHONE.getGrantType(),
                                    "YOUR_APP_ID",
                                    etInputVerifyCode.getText().toString().trim(),
                                    etInputPhoneNum.getText().toString().trim());
                        }
                        return entityHttpResultBean;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<AuthEntity>>() {
                    @Override
                    public void accept(HttpResultBean<AuthEntity> authEntityHttpResultBean) throws Exception {
                        Logger.d(TAG, "authEntityHttpResultBean");
                        // A null value counts as failure; throwing from this consumer sends the
                        // BindException, which carries the server message, to the error consumer
                        // below.
                        AuthEntity authEntity = authEntityHttpResultBean.getValue();
                        if (authEntity != null) {
                            PhoneAuthority.getInstance().onAuthorizeSuccess(JsonUtil.toJson(authEntity));
                            // loginSuccess must be true before onDestroy runs, or cancelAuthorizeIfNotLoggedIn cancels
                            // the pending authorization after it has already succeeded.
                            getActivity().finish();
                            loginSuccess = true;
                        } else {
                            throw new BindException(authEntityHttpResultBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, throwable);
                        // Reselecting restores the login button so the user can retry.
                        btnPhoneLogin.setSelected(true);
                        // Toast choice: with no network, the network message is shown. Otherwise a
                        // non-empty message from anything but a NullPointerException is shown as
                        // is. In all other cases the generic failure tip is shown.
                        if (!NetworkManager.getInstance().isNetWorkConnected()) {
                            ToastUtil.showShort(R.string.zx_network_exception);
                        } else if (!TextUtils.isEmpty(throwable.getMessage()) && !(throwable instanceof NullPointerException)) {
                            ToastUtil.showShort(throwable.getMessage());
                        } else {
                            ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_bind_fail_tip));
                        }
                    }
                });
        addDisposable(disposable);
    }

    private void updateLoginButton() {
        String phoneNumber = etInputPhoneNum.getText().toString();
        String verifyCode = etInputVerifyCode.getText().toString();
        // Selected only when both fields hold text; the number's length is checked later by
        // checkPhoneNumber.
        btnPhoneLogin.setSelected(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verifyCode));
    }


    private void startCountdown() {
        beginCountdown();
    }

    private void beginCountdown() {
        // Resetting to 30 before posting restarts the countdown from the top; the first tick runs
        // on the next main-loop turn.
        countdownSeconds = MAX_COUNTDOWN_SECONDS;
        handler.post(countdownTask);
    }

    private void releaseHandler() {
        if (handler != null) {
            // Stops any pending tick so it cannot touch views after destroy.
            handler.removeCallbacks(countdownTask);
        }
        if (countdownTask != null) {
            countdownTask = null;
        }
    }

    private boolean checkPhoneNumber() {
        String phoneNumber = etInputPhoneNum.getText().toString().trim();
        // An 11-character trimmed entry passes, while a 10-character one fails and shows the tip;
        // the characters are not checked for digits.
        boolean pass = !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11;
        tipEnterRightNum.setVisibility(pass ? View.INVISIBLE : View.VISIBLE);
        return pass;
    }

    private boolean codeSent;

    private void requestVerifyCode() {
        // Disabled before the request to block repeat taps. doAfterTerminate enables it again only
        // if this request did not send a code.
        btnGetVerityCode.setClickable(false);
        // Reset for each request so doAfterTerminate sees only this request's outcome.
        codeSent = false;
        Disposable disposable = Observable
                .just(true)
                .map(new Function<Boolean, HttpResultBean<Boolean>>() {
                    @Override
                    public HttpResultBean<Boolean> apply(Boolean result) throws Exception {
                        String guestId = DeviceUtils.getGuestDeviceId();
                        // Falls back to a fixed marker string when no guest device id is
                        // available; the id is encrypted before being sent.
                        String deviceId = TextUtils.isEmpty(guestId) ? "can_not_get_did" : guestId;
                        String encryptedInfo = GuestManager.getInstance().encryptDeviceInfo(deviceId);
                        HttpResultBean<Boolean> httpResultBean = authService.getValidateCode(Config.FUSER_HOST.getValue(),
                                AuthType.PHONE.getGrantType(),
                                "YOUR_APP_ID",
                                etInputPhoneNum.getText().toString().trim(),
                                encryptedInfo);
                        // A success flag with a null or false value still counts as failure: the
                        // exception reaches the error consumer, so no countdown starts and the
                        // button becomes clickable again.
                        if (httpResultBean.isSuccess()) {
                            if (httpResultBean.getValue() == null
                                    || !httpResultBean.getValue()) {
                                throw new GetVerifyCodeException();
                            }
                        }
                        return httpResultBean;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (!codeSent) {
                            btnGetVerityCode.setClickable(true);
                        }
                    }
                })
                .subscribe(new Consumer<HttpResultBean<Boolean>>() {
                    @Override
                    public void accept(HttpResultBean<Boolean> resultBean) throws Exception {
                        // A non-success result shows the server message and leaves codeSent false,
                        // so the button is re-enabled.
                        if (resultBean.isSuccess()) {
                            codeSent = true;
                            ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_get_validate_code_success));
                            // The button stays unclickable until the countdown reaches zero.
                            startCountdown();
                        } else {
                            ToastUtil.showShort(resultBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, throwable);
                        ToastUtil.showShort(ResourceUtil.getString2(R.string.zx_get_validate_code_failed));
                    }
                });

        addDisposable(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the authorization only when no submit succeeded, so PhoneAuthority gets a cancel
        // when the user leaves without logging in.
        cancelAuthorizeIfNotLoggedIn();
        releaseHandler();
    }

    public void cancelAuthorizeIfNotLoggedIn() {
        if (!loginSuccess) {
            PhoneAuthority.getInstance().cancelAuthorize();
        }
    }

    /**
     * Each run shows the remaining seconds greyed out and reschedules itself one second later. At
     * zero it restores the label, the theme colour and clickability. Starting from 30, it shows
     * 30s through 1s over 30 ticks and re-enables the button on the next tick, about 30 seconds
     * after the first.
     */
    private class CountdownTask implements Runnable {

        @Override
        public void run() {
            if (countdownSeconds > 0) {
                // The locale is fixed for formatting so the digits do not depend on the device
                // locale.
                btnGetVerityCode.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%ds", countdownSeconds));
                btnGetVerityCode.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_20));
                countdownSeconds--;

                handler.postDelayed(countdownTask, 1000);
            } else {
                btnGetVerityCode.setText(ResourceUtil.getString2(R.string.zx_get_verify_code));
                btnGetVerityCode.setTextColor(ResourceUtil.getColor2(R.color.zx_main_theme_color));
                btnGetVerityCode.setClickable(true);
            }
        }
    }

}
