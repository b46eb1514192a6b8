/*
 * Supplies a config updater that fetches a string-to-string map from the reader video reward
 * service for the "chapter_end" slot and keeps it under its own preferences name. A result that is
 * not successful is turned into an exception carrying the server's message, so no partial map is
 * returned.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.BaseConfigUpdater;

import java.util.HashMap;

public class ChapterEndRewardVideoConfig2 extends BaseConfigUpdater {
    @Override
    public String getPreferencesName() {
        return "chapter_end_reward_video_config";
    }

    @Override
    protected HashMap<String, String> fetchConfig() throws Exception {
        ReaderVideoRewardService service = ApiServiceFactory.getInstance().create(ReaderVideoRewardService.class);
        HttpResultBean<HashMap<String, String>> resultBean = service.getConfig("chapter_end");
        if (!resultBean.isSuccess()) {
            throw new Exception(resultBean.getMessage());
        }
        return resultBean.getValue();
    }

    @Override
    public void updateFinish(boolean success) {

    }

    @Override
    public boolean hasUserConfig() {
        return false;
    }
}
