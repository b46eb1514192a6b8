/*
 * Turns the JSON wrapper built by ServerRequest into a DomainIpInfo, or null when the wrapper is
 * null or already expired. IPs from targets come before those from baks, with no duplicates.
 */
package com.meizu.gslb2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerResponseParser {
    static final int CODE_NO_RULE = 110006;
    static final int CODE_MISSING_RULE_ID = 110002;

    /**
     * Skips objects without an "ip" field and IPs already collected, so the order of first
     * appearance is kept.
     */
    private static void parserIps(JSONArray array, List<String> list) throws JSONException {
        if(array == null) return ;
        int length = array.length();
        for(int i = 0; i < length; ++i) {
            JSONObject obj = array.getJSONObject(i);
            if(obj.has("ip")) {
                String ip = obj.getString("ip");
                if(!list.contains(ip)) {
                    list.add(ip);
                }
            }
        }
    }

    public static DomainIpInfo parser(JSONObject jsonObject) throws JSONException {
        if(jsonObject == null) return null;
        String host = jsonObject.getString("name");
        String key = jsonObject.getString("key");
        long loadTime = jsonObject.getLong("load_time");

        JSONObject body = jsonObject.getJSONObject("body");
        int code = body.getInt("code");

        // Codes 110002 and 110006 give a record with no IPs and a fixed 18000000 ms lifetime,
        // skipping the expiry check below.
        if(code == CODE_MISSING_RULE_ID || code == CODE_NO_RULE) {
            return new DomainIpInfo(host, key, 18000000L, loadTime);
        }

        JSONObject value = body.getJSONObject("value");
        long expire = value.optLong("expire", 300L);
        // expire is in minutes: the default 300 becomes 18000000 ms.
        expire *= 60 * 1000;

        long current = System.currentTimeMillis();
        // E.g. load_time 1000000 with expire 5 minutes (300000 ms) is rejected once the clock
        // reaches 1300000.
        if(current >= loadTime + expire) return null;

        DomainIpInfo domainIpInfo = new DomainIpInfo(host, key, expire, loadTime);
        List<String> cachedIps = new ArrayList<String>();
        parserIps(value.optJSONArray("targets"), cachedIps);
        parserIps(value.optJSONArray("baks"), cachedIps);

        List<IpInfo> ipInfos = new ArrayList<IpInfo>();
        for(String ip : cachedIps) {
            ipInfos.add(new IpInfo(domainIpInfo, ip));
        }
        domainIpInfo.addIpInfo(ipInfos);
        return domainIpInfo;
    }
}
