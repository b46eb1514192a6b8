/*
 * Pairs a downloaded APK file with its expected MD5 checksum.
 */
package com.lanrera.android.update;

import java.io.File;

public class ApkFile {
    File file;
    String md5;

    public ApkFile(File file, String md5) {
        this.file = file;
        this.md5 = md5;
    }
}
