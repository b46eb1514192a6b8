// Stand-in for the DangDang SDK's server settings (the app reads them from its remote config as JSON).
package com.lanrera.lib.dangdang.config;

import com.google.gson.annotations.SerializedName;

public class DangUrl {
    @SerializedName("dangdang_book_url")
    public String bookUrl;
    @SerializedName("dangdang_cert_url")
    public String certUrl;
    @SerializedName("dangdang_api_env")
    public String apiEnv;
}
