/*
 * Asks the resolver server for a domain's IPs and returns a verified, timestamped JSON wrapper.
 * execute builds form parameters and device headers, sends them through the manager's IExecutor,
 * checks the status, sign header, body and RSA signature, then wraps the parsed body with the
 * domain, key and load time. Every call, failed or not, reports one server_request usage event
 * with host, code, error text and elapsed time.
 */
package com.meizu.gslb2;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.flyme.internet.util.Device;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {
    private static final String HEADER_IMEI = "X-IMEI";
    private static final String HEADER_SN = "X-SN";
    private static final String HEADER_MAC = "X-MAC";
    private static final String HEADER_SIGN = "secrete";
    private static final String HEADER_SDK_VERSION = "X-SDK-VERSION";

    private static final String PARAM_SIM_TYPE = "sim_card_sp";
    private static final String PARAM_DOMAIN = "name";
    private static final String PARAM_VERSION = "version";

    private static final int CODE_SUCCESS = 200;

    private static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFRh6o89BH2bel0G2Fq0BQXc8+QK9HA1M9fytmpjJKxb3MXpQuSdyWkZPfZJavVMURwY9yvc6WzdHO/5dnmh3zR9LVFaAV+R6i1dGWx4/nm2+qC67rP/cjNZ1oDVvdN4nivFtOdnH5cot7sS7laTz7h7t3dMUUrQ+/v+jQnBG1QwIDAQAB";

    private static final String URL_DOMAIN_TO_IP = "https://locate-service.example/interface/locate";

    private GslbManager mGslbManager;
    /**
     * Parsed from RSA_PUBLIC_KEY on first use and reused by later calls on this instance.
     */
    private PublicKey mPublicKey;

    ServerRequest(GslbManager gslbManager) {
        mGslbManager = gslbManager;
    }

    /**
     * Throws on any failure instead of returning null; the result's name, key, load_time and body
     * fields are the ones ServerResponseParser.parser reads.
     */
    JSONObject execute(String domain, String md5, Map<String, String> params) throws InvalidKeySpecException, NoSuchAlgorithmException,
            JSONException, IOException, SignatureException, InvalidKeyException {
        mGslbManager.logger().d("getIpsByDomain: domain = " + domain);

        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAM_VERSION, "2.0");

        String type = GslbUtil.getSimType(mGslbManager.context());
        if(type != null) {
            map.put(PARAM_SIM_TYPE, type);
        }

        map.put(PARAM_DOMAIN, domain);
        // Caller parameters are added after the fixed ones, so a caller key such as "name" or
        // "version" replaces the built-in value; entries with a null key or value are skipped.
        if(params != null && params.size() > 0) {
            for(String key : params.keySet()) {
                String val = params.get(key);
                if(key != null && val != null) {
                    map.put(key, val);
                }
            }
        }

        Map<String, String> headers = new HashMap<String, String>();
        String imei = Device.id(mGslbManager.context());
        if(imei != null) {
            headers.put(HEADER_IMEI, imei);
        }
        String url = URL_DOMAIN_TO_IP;

        JSONObject jsonResult;
        String sn = Device.sn();
        if(sn != null) {
            headers.put(HEADER_SN, sn);
        }
        headers.put(HEADER_MAC, "");
        headers.put(HEADER_SDK_VERSION, "2.2.1");
        ServerUsage usage = new ServerUsage(mGslbManager.usage());
        // Timing starts here so the finally block can report elapsed time even when the request
        // throws.
        long tstart = SystemClock.elapsedRealtime();
        usage.host(domain);
        try {
            IStringResponse response = mGslbManager.executor().execute(url, map, headers);
            // A missing response is logged as code -1 before failing.
            usage.code(response == null ? -1 : response.getCode());
            if(response == null) {
                throw new IOException("server response is null");
            }

            if(response.getCode() != CODE_SUCCESS) {
                throw new IOException("http code is not 200");
            }

            String body = response.getBody();
            mGslbManager.logger().i("server response: " + body);
            if(TextUtils.isEmpty(response.getHeader(HEADER_SIGN))) {
                throw new IOException("server response without a sign");
            }

            if(TextUtils.isEmpty(body)) {
                throw new IOException("server body is empty");
            }

            if(mPublicKey == null) {
                mPublicKey = GslbUtil.generatePublic(RSA_PUBLIC_KEY);
            }
            // The signature covers the trimmed body text, so it is checked before the body is
            // parsed as JSON.
            if(!GslbUtil.checkRSASign(body, response.getHeader(HEADER_SIGN), mPublicKey)) {
                throw new IOException("server response sign is invalid");
            }

            jsonResult = new JSONObject();
            jsonResult.put(PARAM_DOMAIN, domain);
            jsonResult.put("key", md5);
            // Wall-clock milliseconds; the parser later compares this plus the expiry against the
            // current time.
            jsonResult.put("load_time", System.currentTimeMillis());
            jsonResult.put("body", new JSONObject(body));
        } catch (Exception e) {
            String msg = Log.getStackTraceString(e);
            usage.exception(msg);
            mGslbManager.logger().e(msg);
            throw e;
        }
        finally {
            long elapse = SystemClock.elapsedRealtime() - tstart;
            usage.requestTime(elapse);
            usage.onLog();
        }
        mGslbManager.logger().i("json response:" + jsonResult);
        return jsonResult;
    }

    /**
     * Transport execute uses to send form parameters and headers to a URL; a null return is
     * treated as a failure.
     */
    public interface IExecutor {
        IStringResponse execute(String url, Map<String, String> params, Map<String, String> headers) throws IOException;
    }

    /**
     * execute needs a 200 code, a non-empty sign header and a non-empty body from this.
     */
    public interface IStringResponse {
        String getBody();
        String getHeader(String key);
        int getCode();
    }
}
