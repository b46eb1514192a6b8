/*
 * Slot identifiers handed to the ad SDK by the two ad helpers.
 */
package com.mirenor.client.ad;

public class Slots {

    public static final String SLOTID_NATIVE_EXPRESS = "adx.nativeexpress.003";
    public static final String SLOTID_REWARDVIDEO = "adx.rewardvideo.004";
}
