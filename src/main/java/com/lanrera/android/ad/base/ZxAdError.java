/*
 * Error kinds of the ad layer, each pairing a negative numeric code with a short message. The
 * fields are public, so callers read code and msg directly.
 */
package com.lanrera.android.ad.base;

public enum ZxAdError {
    AD_RULE_CONFIG_IS_NULL(-4000, "adRuleConfig == null"),
    AD_GROUP_IS_NULL(-4001, "adGroup == null"),
    AD_CODE_IS_NULL(-4002, "adCode == null"),
    AD_CODE_ID_IS_EMPTY(-4008, "adCodeId is empty"),
    AD_SLOT_IS_EMPTY(-4010, "adSlot is empty"),
    AD_FREE(-4003, "adFree"),
    ERROR_NO_NETWORK(-4009, "network not access"),
    AD_LOADER_IS_NULL(-4004, "adLoader == null"),
    NO_AD(-4005, "no ad"),
    TIMEOUT(-4006, "timeout"),
    UNKNOWN_ERROR(-4007, "unknown error"),
    ZX_AD_ERROR(-4009, "zx ad error"),
    AD_NO_SUPPORT(-4408, "ad not support"),
    ERROR_VIVO(-4400,"vivo ad error"),
    ZX_AD_ERROR_IMAGE(-4401,"zx ad image error");

    public int code;
    public String msg;

    ZxAdError(int errorCode, String message) {
        this.code = errorCode;
        this.msg = message;
    }

}
