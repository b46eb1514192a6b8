/*
 * Status envelope every response shares; DataApi treats any rtnCode other than 0 as failure and
 * raises it with rtnMsg.
 */
package com.mirenor.client.http;

import com.google.gson.annotations.SerializedName;

public class CommonResult {

    @SerializedName("ret")
    public int rtnCode;

    @SerializedName("msg")
    public String rtnMsg;

}
