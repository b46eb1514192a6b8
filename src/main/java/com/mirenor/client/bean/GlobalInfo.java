/*
 * Returned by DataApi.refreshHongBao to loadGlobalData; the JSON "data" key fills groupList with
 * GroupInfo entries, next to ad, count and notice fields.
 */
package com.mirenor.client.bean;

import com.google.gson.annotations.SerializedName;
import com.mirenor.client.bean.info.AdInfo;
import com.mirenor.client.bean.info.GroupInfo;
import com.mirenor.client.http.CommonResult;

import java.util.List;

public class GlobalInfo extends CommonResult{
    @SerializedName("data")
    public List<GroupInfo> groupList;
    public String ruleText;
    public String globalImgUrl;
    public AdInfo adInfo;
    public String cashCount;
    public String coinCount;
    public List<String> notifyList;
}
