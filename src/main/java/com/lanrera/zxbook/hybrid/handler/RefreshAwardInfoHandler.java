/*
 * Applies an award update pushed from a web page. The JSON is parsed into an AdAwardGainBean and
 * merged by AdAwardManager, then the saved award info is reloaded and broadcast to
 * AdAwardManager's listeners.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardGainBean;
import com.lanrera.zxbook.user.award.AdAwardManager;

public class RefreshAwardInfoHandler extends BaseUrlHandler {

    @HandlerMethod
    public void saveAwardInfo(@Parameter("awardInfoJson") String awardInfoJson) {
        AdAwardGainBean gainBean = JsonUtil.fromJson(awardInfoJson, AdAwardGainBean.class);
        // The parse result goes to applyGainBean without a null check.
        AdAwardManager.getInstance().applyGainBean(gainBean);
        // Listeners receive the state reloaded after applyGainBean, not the raw gain bean, so this
        // call must stay after the apply step.
        AdAwardBean awardBean = AdAwardManager.getInstance().loadSavedAwardInfo();
        AdAwardManager.getInstance().notifyListeners(awardBean);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.RefreshAwardInfoHandler";
    }
}
