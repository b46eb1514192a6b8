package com.lanrera.zxbook.hybrid.partner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.user.account.UserManager;

/**
 * A partner's web page opened from a deep link (/partner_website), shown as any web page. When the link asks
 * for it and the page is on the app's own domain, the user's access token goes along in the address ("token");
 * a page that needs one and gets none finishes unsuccessfully. Closing it tells the listening pages which
 * partner page finished.
 */
public class PartnerWebsiteActivity extends WebViewActivity {
    private static final String TOKEN_DOMAIN = "reader.example";

    public static void start(Context context, String url, String title, boolean refreshEnable, boolean needToken) {
        String pageUrl = url;
        boolean ready = true;
        if (needToken && url != null) {
            String host = Uri.parse(url).getHost();
            String token = host != null && (host.equals(TOKEN_DOMAIN) || host.endsWith("." + TOKEN_DOMAIN))
                    ? UserManager.getInstance().getAccessToken() : null;
            ready = !TextUtils.isEmpty(token);
            url = Uri.parse(url).buildUpon().appendQueryParameter("token", ready ? token : "").build().toString();
        }
        Intent intent = new Intent(context, PartnerWebsiteActivity.class);
        intent.putExtra("intent_url", url);
        intent.putExtra("intent_title", title);
        intent.putExtra("intent_refresh_enable", refreshEnable);
        intent.putExtra("intent_partner_url", pageUrl);
        intent.putExtra("intent_partner_ready", ready);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PartnerWebsiteStateHelper.getInstance().notifyWebsiteFinish(getIntent().getStringExtra("intent_partner_url"),
                getIntent().getBooleanExtra("intent_partner_ready", true));
    }
}
