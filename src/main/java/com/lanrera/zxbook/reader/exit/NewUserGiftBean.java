/*
 * Response body of the new-user gift claim; ReaderExitService adds creditsGift to the cached coin
 * balance, and times is not read here.
 */
package com.lanrera.zxbook.reader.exit;

public class NewUserGiftBean {
    int times;
    /** 赠送金币数量 */
    int creditsGift;
}
