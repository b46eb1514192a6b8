package com.lanrera.android.auth;

public final class R {

    private R() {

    }

}
