/*
 * Signs in with WeChat through one shared instance. authorize checks that WeChat is installed,
 * then hands a TransferActivityStarter to blockHandler, whose start registers the app and sends a
 * SendAuth request while the calling thread waits. WeChat's answer arrives through
 * WxEntryActivity, handleIntent and onResp, which complete blockHandler with the code, a cancel or
 * an error. That outcome is what authorize returns or throws.
 */
package com.lanrera.android.auth.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrera.android.auth.AuthorityCancelException;
import com.lanrera.android.auth.AuthorityException;
import com.lanrera.android.auth.BlockHandler;
import com.lanrera.android.auth.IAuthority;
import com.lanrera.android.auth.TransferActivityStarter;
import com.lanrera.android.logger.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: sends SendAuth to WeChat and blocks until WeChat's answer comes back through
 * {@link #handleIntent}; the result is the authorization code.
 */
public class WxAuthority implements IAuthority, IWXAPIEventHandler {
    public static final String AUTH_TYPE = "WxAuthority";
    private static final WxAuthority INSTANCE = new WxAuthority();

    /**
     * This one handler links the waiting authorize with onResp and with the send failure, so both
     * sides of a sign-in must use this instance.
     */
    private final BlockHandler<AuthorityException, String> blockHandler = new BlockHandler<>();
    /**
     * Must be set before authorize and handleIntent, which both create the API with it.
     */
    private String appId;

    public static WxAuthority getInstance() {
        return INSTANCE;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getAuthType() {
        return AUTH_TYPE;
    }

    /**
     * Blocking; must not run on the main thread.
     */
    @Override
    public String authorize(Activity activity) throws AuthorityException {
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        if (!api.isWXAppInstalled()) {
            throw new AuthorityException("WeChat is not installed");
        }
        try {
            return blockHandler.handle(new TransferActivityStarter(activity) {
                @Override
                protected void start(Context context) {
                    api.registerApp(appId);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // The state is the current time in ms; onResp does not check it.
                    req.state = String.valueOf(System.currentTimeMillis());
                    // A rejected send completes the handler with an error at once, so authorize
                    // does not wait for an answer that never comes.
                    if (!api.sendReq(req)) {
                        blockHandler.onError(new AuthorityException("sendReq failed"));
                    }
                }
            });
        } catch (InterruptedException e) {
            // An interrupted wait surfaces as an AuthorityException.
            throw new AuthorityException(e);
        }
    }

    /**
     * Called by the WeChat entry activity with the intent WeChat answered with.
     */
    public void handleIntent(Activity activity, Intent intent) {
        WXAPIFactory.createWXAPI(activity, appId).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.d("WxAuthority", "onResp: errCode = " + (baseResp == null ? null : baseResp.errCode));
        // Only a SendAuth.Resp with ERR_OK yields the code. A user cancel becomes
        // AuthorityCancelException, and anything else, including a null response, becomes an error
        // with errCode and errStr.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            blockHandler.onSuccess(((SendAuth.Resp) baseResp).code);
        } else if (baseResp != null && baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            blockHandler.onCancel(new AuthorityCancelException("cancel"));
        } else {
            blockHandler.onError(new AuthorityException(baseResp == null ? "" : baseResp.errCode + " " + baseResp.errStr));
        }
    }
}
