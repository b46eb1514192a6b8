/*
 * Passes partner-website completion to the web page. The instance registers with
 * PartnerWebsiteStateHelper when built and unregisters on destroy. Each finish callback becomes a
 * JSON object {url, success} handed to the inherited onEvent.
 */
package com.lanrera.zxbook.hybrid.event;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.hybrid.partner.PartnerWebsiteStateHelper;

public class PartnerWebsiteEvent extends EventBase implements PartnerWebsiteStateHelper.WebsiteFinishListener {
    public PartnerWebsiteEvent() {
        PartnerWebsiteStateHelper.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        PartnerWebsiteStateHelper.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onWebsiteFinish(String url, boolean result) {
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        // The page gets the same boolean the helper reported, under the name success.
        data.addProperty("success", result);
        onEvent(data);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.PartnerWebsiteEvent";
    }
}
