// Stand-in for ShareSDK's setup entry (not served): platform keys are accepted and dropped.
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {
    public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
    }
}
