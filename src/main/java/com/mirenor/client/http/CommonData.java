/*
 * Gson shape of a response whose "data" member is one value of type T, added to the shared ret/msg
 * fields.
 */
package com.mirenor.client.http;

import com.google.gson.annotations.SerializedName;

public class CommonData<T> extends CommonResult {

    @SerializedName("data")
    public T data;
}
