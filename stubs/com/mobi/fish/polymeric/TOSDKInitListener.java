// Stand-in for the Fish ad SDK's (com.mobi.fish.polymeric) init listener.
package com.mobi.fish.polymeric;

public interface TOSDKInitListener {
    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
