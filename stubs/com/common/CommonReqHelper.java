// Stand-in for com.common.CommonReqHelper: posts a JSON object through the com.wellenia http stack; the red-packet client sends it plain (no key, no encryption).
package com.common;

import android.content.Context;

import com.wellenia.Callback;
import com.wellenia.HttpConfig;
import com.wellenia.HttpHelper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class CommonReqHelper {
    private static final CommonReqHelper INSTANCE = new CommonReqHelper();

    public static CommonReqHelper getInstance() {
        return INSTANCE;
    }

    public void reqPostAsync(Context context, String url, JSONObject body, String key, boolean encrypt, Callback callback) {
        byte[] bytes = (body != null ? body.toString() : "{}").getBytes(StandardCharsets.UTF_8);
        HttpHelper.getInstance().execReqAsync(url, new HttpConfig(context).getCommonReqPost(), bytes, callback);
    }
}
