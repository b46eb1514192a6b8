/*
 * Reads a key, a numeric type, a JSON task and two JSON rule sets from the /ad_task link, then
 * opens one of three ad task screens chosen by type. Type 3 opens ReadTaskFragment, type 4 opens
 * AdSplashActivity, and every other value opens AdTaskActivity.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.ad.task.AdSplashActivity;
import com.lanrera.zxbook.ad.task.AdTaskActivity;
import com.lanrera.zxbook.ad.task.AdTaskInfo;
import com.lanrera.zxbook.ad.task.ReadTaskFragment;
import com.lanrera.zxbook.common.router.RouteTarget;

public class AdTaskUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/ad_task";
    }

    @Override
    public void open(Context context, Uri uri) {
        String key = uri.getQueryParameter("key");
        // A missing or non-numeric type is passed as the fallback 1, which lands in the default
        // AdTaskActivity branch.
        int type = StringUtil.parseInt(uri.getQueryParameter("type"), 1);
        AdTaskInfo taskInfo = JsonUtil.fromJson(uri.getQueryParameter("task"), AdTaskInfo.class);
        String rulesStr = uri.getQueryParameter("rules");
        String bookShelfExtRulesStr = uri.getQueryParameter("rules_ext");

        AdRuleConfig adRuleConfig = JsonUtil.fromJson(rulesStr, AdRuleConfig.class);
        // rules_ext is parsed on every call, but only the type 3 branch passes it on.
        AdRuleConfig bookShelfExtAdRuleConfig = JsonUtil.fromJson(bookShelfExtRulesStr, AdRuleConfig.class);

        Logger.d("AdTaskUriHandler", "AdTaskUriHandler uri : " + uri);
        switch (type) {

            case 3:
                ReadTaskFragment.start(context, key, type, taskInfo, adRuleConfig, bookShelfExtAdRuleConfig);
                break;

            case 4:
                AdSplashActivity.start(context, key, type, taskInfo, adRuleConfig);
                break;

            default:
                AdTaskActivity.start(context, key, type, taskInfo, adRuleConfig);
                break;
        }
    }
}
