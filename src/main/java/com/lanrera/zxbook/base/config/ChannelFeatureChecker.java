/*
 * Decides whether a feature is available on the app's channel. Each method reads a comma-separated
 * block list from Config and returns false only when the channel equals one entry exactly.
 */
package com.lanrera.zxbook.base.config;

import android.text.TextUtils;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;

public class ChannelFeatureChecker {

    public static boolean isVideoSupported() {
        String videoNoSupportChannels = Config.NO_SUPPORT_VIDEO.getValue();
        // For example, the value "a,b" with channel "b" returns false, while channel "ab" matches
        // no entry and returns true. Entries are not trimmed, so "a, b" blocks " b" but not "b".
        String channels[] =  videoNoSupportChannels.split(",");
        String currentChannel = ChannelUtil.getAppChannel(AppUtils.getContext());
        for (String block : channels) {
            if (TextUtils.equals(block, currentChannel)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isWelfareCoinSupported() {
        String welfareNoSupportChannels = Config.NO_SUPPORT_WELFARE_COIN.getValue();
        // Same lookup as isVideoSupported, run against the welfare-coin block list.
        String channels[] =  welfareNoSupportChannels.split(",");
        String currentChannel = ChannelUtil.getAppChannel(AppUtils.getContext());
        for (String block : channels) {
            if (TextUtils.equals(block, currentChannel)) {
                return false;
            }
        }
        return true;
    }
}
