// Stand-in for the Meizu push SDK's notification message (not served).
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
    private String title;

    public String getTitle() {
        return title;
    }
}
