/*
 * Runs phone-number authorization through one shared instance. authorize opens the phone grant
 * screen and returns whatever the block handler yields. The screen reports its outcome back to
 * that same handler through onAuthorizeSuccess or cancelAuthorize. The mode chosen with
 * setLoginMode decides the screen's title and the type passed to it, so it must be set before
 * authorize, and it stays in effect for later calls.
 */
package com.lanrera.zxbook.user.account.phone;

import android.app.Activity;
import android.content.Context;

import com.lanrera.android.auth.AuthorityCancelException;
import com.lanrera.android.auth.AuthorityException;
import com.lanrera.android.auth.BlockHandler;
import com.lanrera.android.auth.IAuthority;
import com.lanrera.android.auth.TransferActivityStarter;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class PhoneAuthority implements IAuthority {
    private static PhoneAuthority instance = new PhoneAuthority();
    /**
     * Shared by authorize and the two callbacks; it links the opened screen's outcome to the
     * pending authorize call.
     */
    private BlockHandler<AuthorityException,String> blockHandler = new BlockHandler<>();
    private String loginMode = "login";


    private PhoneAuthority() {
    }

    public static PhoneAuthority getInstance() {
        return instance;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    @Override
    public String authorize(Activity activity) throws AuthorityException {
        Logger.d("PhoneAuthority", "authorize() called with: activity = [" + activity + "]");
        try {
           return blockHandler.handle(new TransferActivityStarter(activity) {
                @Override
                public void start(Context context) {
                    // Mode "bind" maps to type "phone_bind", "switch_login" to
                    // "phone_switch_account", and anything else, including the default "login", to
                    // "phone_login"; only "bind" gets the bind title.
                    String title = ResourceUtil.getString2("bind".equals(loginMode) ? R.string.zx_phone_bind : R.string.zx_phone_login);
                    String loginType = "switch_login".equals(loginMode) ?
                            "phone_switch_account"
                            : "bind".equals(loginMode) ?
                            "phone_bind"
                            : "phone_login";
                    PhoneGrantFragment.startPhoneGrant((Activity) context, title, loginType);
                }
            });
        } catch (Exception e) {
            throw new AuthorityException(e);
        }
    }

    /**
     * 用户取消后回调
     */
    void cancelAuthorize() {
        Logger.d("PhoneAuthority", "PhoneAuthority cancel");
        blockHandler.onCancel(new AuthorityCancelException("cancel"));
    }

    void onAuthorizeSuccess(String account) {
        Logger.d("PhoneAuthority", "PhoneAuthority success");
        blockHandler.onSuccess(account);
    }

    @Override
    public String getAuthType() {
        return "PhoneAuthority";
    }
}
