package com.lanrera.smarttouch;

public final class R {
    private R() {
    }
}
