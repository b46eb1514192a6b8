/*
 * Response shape whose "data" member is a JSON array, read into dataList by DataApi's list
 * queries.
 */
package com.mirenor.client.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommonListData<T> extends CommonResult {

    @SerializedName("data")
    public List<T> dataList;
}
