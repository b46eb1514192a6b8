/*
 * Manages the device's guest account. guestLogin asks the account server for the guest account
 * keyed by this device, stores its user id under one preference key, loads the binding award
 * credits and hands the auth result to UserManager. Every later check compares against that stored
 * id: an account counts as a guest only while its id equals it, and clearGuestAccount removes it
 * once the account is bound.
 */
package com.lanrera.zxbook.user.account.guest;

import android.app.Activity;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.common.account.BindAccountActivity;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthHelper;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.AccountItem;
import com.lanrera.zxbook.user.account.LoginException;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Guest accounts: an account the server creates for this device without a sign-in. The id of the
 * guest account this device loaded is kept until it is bound to a real sign-in.
 */
public class GuestManager {
    private static final String TAG = "GuestManager";
    private static final String KEY_GUEST_ID = "guest_user_id";
    private static final GuestManager instance = new GuestManager();

    /**
     * Credits the server awards for binding the guest account, keyed by grant type.
     */
    private Map<String, Integer> awardCredits = new HashMap<>();

    public static GuestManager getInstance() {
        return instance;
    }

    private GuestManager() {
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Blocking. Creates (or gets back) the device's guest account and logs it in.
     */
    public User guestLogin() throws Exception {
        AuthService authService = ApiServiceFactory.getInstance().create(AuthService.class);
        HttpResultBean<AuthEntity> bean = authService.guestLogin(Config.FUSER_HOST.getValue(),
                AuthHelper.getInstance().getClientId(), encryptDeviceInfo(getDeviceId()));
        // A failed call or an empty value stops the login with the server's message, before
        // anything is stored.
        if (!bean.isSuccess() || bean.getValue() == null) {
            throw new LoginException(bean.getMessage());
        }
        AuthEntity authEntity = bean.getValue();
        // The id is stored before the login completes, so isGuestLoaded already returns true for
        // this id while completeLogin runs.
        SharedPrefsUtil.putLong2(KEY_GUEST_ID, authEntity.userId);
        // A failure here is logged inside and does not stop the login.
        loadAwardCredits();
        return UserManager.getInstance().completeLogin(authEntity, false);
    }

    private String getDeviceId() {
        String guestId = DeviceUtils.getGuestDeviceId();
        // With no device id, a fixed string is sent instead, so the request always carries a
        // value.
        return TextUtils.isEmpty(guestId) ? "can_not_get_did" : guestId;
    }

    private void loadAwardCredits() {
        try {
            HttpResultBean<Map<String, Integer>> bean = ApiServiceFactory.getInstance().create(AuthService.class).getGuestAwardConfig();
            // A failed or empty answer keeps the credits loaded earlier.
            if (bean.isSuccess() && bean.getValue() != null) {
                awardCredits = new HashMap<>(bean.getValue());
            }
        } catch (Exception e) {
            Logger.w(TAG, "loadAwardCredits: " + e);
        }
    }

    public boolean isGuestLoaded(long userId) {
        // When nothing is stored the default UID_NONE is read, and the first check keeps it from
        // ever matching.
        return userId != User.UID_NONE && SharedPrefsUtil.getLong(KEY_GUEST_ID, User.UID_NONE) == userId;
    }

    /**
     * Called once the guest account got a real sign-in: the id no longer counts as a guest.
     */
    public void clearGuestAccount(long userId) {
        // Another user's id leaves the stored guest id in place.
        if (isGuestLoaded(userId)) {
            SharedPrefsUtil.remove2(KEY_GUEST_ID);
        }
    }

    public boolean hasBindAccount(long userId) {
        // True for every id except the stored guest id, including UID_NONE.
        return !isGuestLoaded(userId);
    }

    public boolean hasBindAccount(User user) {
        return user != null && hasBindAccount(user.id);
    }

    public int getAwardCredits(AuthType authType) {
        Integer credits = awardCredits.get(authType.getGrantType());
        return credits == null ? 0 : credits;
    }

    public int getMaxAwardCredits() {
        int max = 0;
        for (Integer credits : awardCredits.values()) {
            // Example: credits of 50 and 100 give 100. An empty map gives 0, and negative values
            // never take the result below the starting 0.
            max = Math.max(max, credits);
        }
        return max;
    }

    public AccountItem buildBindAccountItem(String key, boolean showRedPoint) {
        AccountItem item = new AccountItem(R.drawable.zx_ic_user_bind, AppUtils.getContext().getString(R.string.zx_bind_account), key);
        int credits = getMaxAwardCredits();
        // The hint offers the largest award of any grant type and is empty when no award is
        // configured.
        item.setHint(credits > 0 ? AppUtils.getContext().getString(R.string.zx_guest_account_welfare, credits) : "");
        item.setShowRedPoint(showRedPoint);
        return item;
    }

    public void openBindAccount(Activity activity) {
        BindAccountActivity.start(activity);
    }

    /**
     * The device info the account server keys the guest account by, sent as URL-safe Base64 JSON.
     */
    public String encryptDeviceInfo(String deviceId) {
        JsonObject info = new JsonObject();
        info.addProperty("device_id", deviceId);
        // Example: device id d becomes the JSON {"device_id":"d"}, whose UTF-8 bytes are encoded
        // with the URL-safe alphabet, which uses '-' and '_' in place of '+' and '/'. NO_WRAP
        // keeps the result free of line breaks.
        return Base64.encodeToString(info.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
