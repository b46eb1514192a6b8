/*
 * Signs a string map: parameter names are sorted, each name and value is URL-encoded as UTF-8 and
 * concatenated without separators, the key is appended, and the upper-case MD5 of that text is
 * returned. It returns null for an empty or null map, an empty key, or any exception thrown while
 * encoding.
 */
package com.lanrera.android.hybrid.utils;

import android.text.TextUtils;

import com.lanrera.android.utils.Md5Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtil {
    /**
     * 对主要参数进行签名
     *
     * @param params 参数
     * @param key    加签key
     * @return 签名结果, 生成失败返回空
     */
    public static String signParams(Map<String, String> params, String key) {
        if (params == null || params.size() == 0 || TextUtils.isEmpty(key)) {
            return null;
        }
        // 对参数名排序
        List<String> keyList = new ArrayList<>(params.keySet());
        Collections.sort(keyList);

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < keyList.size(); i++) {
            String k = keyList.get(i);
            String v = params.get(k);
            try {
                // For params {b=2, a=1} and key K, the text hashed is "a1b2K".
                stringBuffer.append(URLEncoder.encode(k, "UTF-8")).append(
                        URLEncoder.encode(v, "UTF-8"));
            } catch (Exception e) {
                return null;
            }
        }
        stringBuffer.append(key);
        return Md5Util.md5(stringBuffer.toString()).toUpperCase();
    }
}
