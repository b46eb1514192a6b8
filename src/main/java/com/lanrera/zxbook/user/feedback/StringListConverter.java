/*
 * Converts a list of strings to a JSON string and back through JsonUtil, with a TypeToken keeping
 * the List<String> element type.
 */
package com.lanrera.zxbook.user.feedback;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.utils.JsonUtil;

import java.util.List;

public class StringListConverter {
    public String toJson(List<String> value) {
        return JsonUtil.toJson(value);
    }

    public List<String> fromJson(String json) {
        return JsonUtil.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }
}
