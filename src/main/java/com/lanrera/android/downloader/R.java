package com.lanrera.android.downloader;

public final class R {
    private R() {
    }
}
