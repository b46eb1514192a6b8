package com.lanrera.lib.dangdang.config;

import com.google.gson.annotations.SerializedName;

/**
 * The DangDang server's addresses, as the app's "dangdangConfig" setting gives them.
 */
public class DangUrl {
    @SerializedName("dangdang_cert_url")
    public String certUrl;
    @SerializedName("dangdang_book_url")
    public String bookUrl;
    @SerializedName("dangdang_api_env")
    public String env;
    /**
     * The seller's id and key with DangDang; the setting names none here, so they stay empty.
     */
    @SerializedName("dangdang_saler_id")
    public String salerId;
    @SerializedName("dangdang_encry_key")
    public String encryKey;
}
