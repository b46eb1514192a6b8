/*
 * Layout-less bridge that starts the login screen for the requested LoginAction, turns its result
 * into a callback on UserManager's auth helper, then finishes. start stores the action name as the
 * login_action extra, onCreate picks switch-account or plain login from it, and onActivityResult
 * maps the result codes LoginFragment sets.
 */
package com.lanrera.zxbook.user.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.R;

public class LoginBlankActivity extends Activity {

    public static void start(Context context, LoginAction loginAction) {
        Intent intent = new Intent(context, LoginBlankActivity.class);
        intent.putExtra("login_action", loginAction.name());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("login_action");
        // Any value other than SWITCH_ACCOUNT's name opens the plain login flow.
        if (action.equals(LoginAction.SWITCH_ACCOUNT.name())) {
            LoginFragment.startSwitchAccount(LoginBlankActivity.this, getString(R.string.zx_account_login));
        } else {
            LoginFragment.startLogin(LoginBlankActivity.this, getString(R.string.zx_account_login));
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d("LoginBlankActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginHandler loginHandler = UserManager.getInstance().getAuthHelper();
        // The request code is not checked. Code 201 with data parses the user_info JSON into a
        // User and passes along the login_type extra. Code 201 without data and code 202 both
        // count as failures. RESULT_CANCELED and any other code count as a cancel.
        switch (resultCode) {
            case 201:
                if (data != null) {
                    loginHandler.onLoginSuccess(JsonUtil.fromJson(data.getStringExtra("user_info"), User.class), data.getStringExtra("login_type"));
                } else {
                    loginHandler.onLoginFailed();
                }
                break;
            case 202:
                loginHandler.onLoginFailed();
                break;
            case Activity.RESULT_CANCELED:
            default:
                loginHandler.onLoginCancel();
                break;
        }
        // Finishes after every result, whatever the code.
        finish();
    }
}
