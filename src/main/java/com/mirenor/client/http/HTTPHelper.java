/*
 * Callers take a fresh instance from get(), set hosts, path, query parameters and body, then call
 * post(), which builds each host's URL and sends the same body until one response counts as a
 * success. The Result it returns is opaque: its URL and response are read only through the static
 * SUCCEED, getError, getRequestUrl and getResponseBody helpers. Query parameters accumulate across
 * putQueryParameters calls, since nothing here clears them.
 */
package com.mirenor.client.http;

import android.content.Context;

import com.wellenia.HttpConfig;
import com.wellenia.HttpHelper;
import com.wellenia.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one JSON POST to the red-packet server (host, path, query parameters, body) and runs it
 * synchronously through the shared http stack, trying each host in turn until one answers.
 */
public class HTTPHelper {

    /**
     * A status code and message copied from a response, or the null-response code when there was
     * none.
     */
    public static class Error {
        public final int code;
        public final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString() {
            return code + " " + message;
        }
    }

    public static class Result {
        private final String mUrl;
        private final HttpResponse mResponse;

        Result(String url, HttpResponse response) {
            mUrl = url;
            mResponse = response;
        }
    }

    private final Context mContext;
    /**
     * Empty by default, so post() without setHosts sends nothing and returns a failed Result.
     */
    private String[] mHosts = new String[0];
    private String mPath = "";
    private final Map<String, String> mQuery = new LinkedHashMap<>();
    private byte[] mBody;

    private HTTPHelper(Context context) {
        mContext = context;
    }

    public static HTTPHelper get(Context context) {
        return new HTTPHelper(context);
    }

    public void setHosts(String[] hosts) {
        mHosts = hosts;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Entries keep insertion order; a repeated key replaces its value but keeps its first
     * position.
     */
    public void putQueryParameters(Map<String, String> params) {
        mQuery.putAll(params);
    }

    public void setRequestBody(byte[] body) {
        mBody = body;
    }

    /**
     * Hosts are tried in array order and each attempt overwrites the last, so after a total
     * failure the Result holds the last host's response.
     */
    public Result post() throws UnsupportedEncodingException {
        Result result = null;
        for (String host : mHosts) {
            String url = host + mPath + query();
            // A new HttpConfig is built from the context for every attempt, and the response comes
            // back directly on the caller's thread.
            HttpResponse response = HttpHelper.getInstance().execReqSync(url, new HttpConfig(mContext).getCommonReqPost(), mBody);
            result = new Result(url, response);
            if (SUCCEED(result)) {
                break;
            }
        }
        // Null only when mHosts is empty; the fallback then records the bare path and a null
        // response, which getError reports as RESP_ERROR_NULL.
        return result != null ? result : new Result(mPath, null);
    }

    /**
     * Builds "?k1=v1&k2=v2" with UTF-8 form encoding, e.g. {q: "a b"} gives "?q=a+b"; an empty map
     * gives "", and a null value becomes the text "null".
     */
    private String query() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : mQuery.entrySet()) {
            builder.append(builder.length() == 0 ? '?' : '&')
                    .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * Success needs a Result, a response and that response's own isSuccess(); any missing link
     * counts as failure.
     */
    public static boolean SUCCEED(Result result) {
        return result != null && result.mResponse != null && result.mResponse.isSuccess();
    }

    public static Error getError(Result result) {
        if (result == null || result.mResponse == null) {
            return new Error(HttpResponse.RESP_ERROR_NULL, "no response");
        }
        return new Error(result.mResponse.respCode, result.mResponse.respMsg);
    }

    public static String getRequestUrl(Result result) {
        return result != null ? result.mUrl : null;
    }

    /**
     * The body is the response's respMsg text encoded again as UTF-8; a null respMsg gives an
     * empty array.
     */
    public static byte[] getResponseBody(Result result) {
        String body = result.mResponse.respMsg;
        return body != null ? body.getBytes(StandardCharsets.UTF_8) : new byte[0];
    }
}
