package com.lanrera.lib.dangdang.net;

/**
 * A DangDang book's licence (cert), which unlocks its downloaded EPUB file for this device.
 */
public class DDBookCert {
    public String cert;
}
