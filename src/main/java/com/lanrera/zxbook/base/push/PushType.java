/*
 * Push channels; getName is the text PushManager saves and compares in preferences.
 */
package com.lanrera.zxbook.base.push;

public enum PushType {
    MZ("mz"),
    GT("gt"),
    VIVO("vivo");
    private String mName;

    PushType(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }
}
