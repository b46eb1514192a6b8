/*
 * Holds the settings for a single HTTP request: method, content type, timeouts, range, parameters
 * and user-agent strings. The getCommon* presets set groups of these on the same object and return
 * it for chaining, so a later preset overwrites an earlier one. The upload flag is the exception,
 * because nothing clears it. Both user-agent strings are computed once in the constructor from the
 * given Context.
 */
package com.wellenia;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.util.Map;

/**
 * Http配置构造器
 */
public class HttpConfig {

    public static final String REQ_CHARSET = "UTF-8";
    public static final String REQ_METHOD_GET = "GET";
    public static final String REQ_METHOD_POST = "POST";
    public static final String REQ_MULTIPART_FROM_DATA = "multipart/form-data";
    public static final String REQ_JSON_CONTENT_TYPE = "application/json";
    public static final String REQ_DOWN_CONTENT_TYPE = "application/octet-stream";

    //超时配置
    public static final int REQ_TIMEOUT_5 = 5 * 1000;

    /**
     * All timeout values are in milliseconds. REQ_TIMEOUT_10 is 10000 ms, or ten seconds.
     */
    public static final int REQ_TIMEOUT_10 = 10 * 1000;

    public static final int REQ_TIMEOUT_15 = 15 * 1000;

    public static final int REQ_TIMEOUT_20 = 20 * 1000;

    //请求编码
    private String reqCharset = "UTF-8";

    //默认连接时间
    private int reqConnectTimeout = REQ_TIMEOUT_5;

    //默认读数据超时时间
    private int reqReadTimeout = REQ_TIMEOUT_5;

    //默认写数据超时时间
    private int reqWriteTimeout = REQ_TIMEOUT_5;

    private String reqUserAgent;

    private String reqUserAgent2;

    private String reqRange;

    private String reqMethod;

    private Map<String, String> params;

    private Map<String, String> fileParams;

    private boolean isUpload;

    /**
     * Defaults to false, and none of the presets change it. Only setIsHttpsReq does.
     */
    private boolean isHttpsReq = false;

    private String boundary;

    private String reqContentType;

    private Context mContext;

    public HttpConfig(Context context) {

        mContext = context;

        reqUserAgent = getUserAgent();

        reqUserAgent2 = getUserAgent2();

    }

    /**
     * The content type is cleared and then set to the octet-stream type, so isDownloadConfig()
     * reports true after this preset.
     */
    public HttpConfig getCommonDownConfig() {
        setReqMethod(REQ_METHOD_GET);
        setReqConnectTimeout(REQ_TIMEOUT_10);
        setReqWriteTimeout(REQ_TIMEOUT_10);
        setReqReadTimeout(REQ_TIMEOUT_10);
        setReqContentType("");
        setReqContentType(true);
        return this;
    }

    /**
     * An empty content type means isDownloadConfig returns false for this preset.
     */
    public HttpConfig getCommonReqGet() {
        setReqMethod(REQ_METHOD_GET);
        setReqContentType("");
        setReqConnectTimeout(REQ_TIMEOUT_5);
        setReqWriteTimeout(REQ_TIMEOUT_10);
        setReqReadTimeout(REQ_TIMEOUT_10);
        return this;
    }

    public HttpConfig getCommonReqPost() {
        setReqMethod(REQ_METHOD_POST);
        setReqContentType(REQ_JSON_CONTENT_TYPE);
        setReqConnectTimeout(REQ_TIMEOUT_5);
        setReqWriteTimeout(REQ_TIMEOUT_10);
        setReqReadTimeout(REQ_TIMEOUT_10);
        return this;
    }

    public HttpConfig getCommonUploadFile() {
        setIsUpload();
        setReqMethod(HttpConfig.REQ_METHOD_POST);
        // Must run before the next line. Otherwise the content type would contain "boundary=null",
        // or a stale boundary from an earlier upload preset on this object.
        setBoundary();
        setReqContentType("multipart/form-data;boundary=" + boundary);
        setReqConnectTimeout(REQ_TIMEOUT_5);
        setReqWriteTimeout(REQ_TIMEOUT_10);
        setReqReadTimeout(REQ_TIMEOUT_10);
        return this;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setFileParams(Map<String, String> params) {
        this.fileParams = params;
    }

    public Map<String, String> getFileParams() {
        return fileParams;
    }

    private void setBoundary() {
        // The boundary is the current time in milliseconds, so two configs built in the same
        // millisecond get the same boundary.
        this.boundary = "" + System.currentTimeMillis();
    }

    public String getBoundary() {
        return boundary;
    }

    public void setIsUpload() {
        this.isUpload = true;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setIsHttpsReq(boolean pIsHttpsReq) {
        this.isHttpsReq = pIsHttpsReq;
    }

    public boolean getIsHttpsReq() {
        return this.isHttpsReq;
    }

    public void setReqMethod(String method) {
        this.reqMethod = method;
    }

    /**
     * Open-ended range from an offset to the end, used to resume a transfer. An offset of 1024
     * gives "bytes=1024-".
     */
    public void setReqRange(long offset) {
        this.reqRange = "bytes="+offset+"-";
    }

    /**
     * Both ends are inclusive in HTTP ranges, so (0, 499) gives "bytes=0-499", which is the first
     * 500 bytes.
     */
    public void setReqRange(long start, long end) {
         this.reqRange = "bytes="+start+"-"+end;
    }

    public void setReqContentType(String contentType) {
        this.reqContentType = contentType;
    }
    /**
     * Passing false leaves the current content type unchanged rather than clearing it.
     */
    public void setReqContentType(boolean isDownloadConfig) {
        if (isDownloadConfig) {
            this.reqContentType = REQ_DOWN_CONTENT_TYPE;
        }
    }

    public int getReqConnectTimeout() {
        return reqConnectTimeout;
    }

    public void setReqConnectTimeout(int reqConnectTimeout) {
        this.reqConnectTimeout = reqConnectTimeout;
    }

    public int getReqReadTimeout() {
        return reqReadTimeout;
    }

    public void setReqReadTimeout(int reqReadTimeout) {
        this.reqReadTimeout = reqReadTimeout;
    }

    public int getReqWriteTimeout() {
        return reqWriteTimeout;
    }

    public void setReqWriteTimeout(int reqWriteTimeout) {
        this.reqWriteTimeout = reqWriteTimeout;
    }

    public String getReqMethod() {
        return reqMethod;
    }

    public String getReqCharset() {
        return reqCharset;
    }

    public String getReqUserAgent() {
        return reqUserAgent;
    }

    public String getReqUserAgent2() {
        return reqUserAgent2;
    }

    public String getReqRange() {
        return reqRange;
    }

    public String getReqContentType() {
        return reqContentType;
    }

    /**
     * Only an exact match counts. A value such as "application/octet-stream; charset=UTF-8"
     * returns false.
     */
    public boolean isDownloadConfig() {

        if (TextUtils.isEmpty(reqContentType)) return false;

        if (TextUtils.equals(REQ_DOWN_CONTENT_TYPE, reqContentType)) return true;

        return false;
    }
    /**
     * True once either setReqRange overload has been called. Nothing resets it.
     */
    public boolean isRange() {
        return !TextUtils.isEmpty(reqRange);
    }

    private String getUserAgent() {
        StringBuffer sb = new StringBuffer();
        try {
            String userAgent = System.getProperty("http.agent");
            if (TextUtils.isEmpty(userAgent) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    userAgent = WebSettings.getDefaultUserAgent(mContext);
                } catch (Exception e) {
                    userAgent = System.getProperty("http.agent");
                }
            }
            for (int i = 0, length = userAgent.length(); i < length; i++) {
                char c = userAgent.charAt(i);
                if (c <= '\u001f' || c >= '\u007f') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        } catch (Throwable e) {}

        return sb.toString();
    }

    /**
     * Returns the WebView default agent without escaping. Below API 17 it returns "", and on an
     * exception it returns the http.agent property, which may be null.
     */
    private String getUserAgent2() {
        String userAgent = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = WebSettings.getDefaultUserAgent(mContext);
            }
        } catch (Throwable e) {
            userAgent = System.getProperty("http.agent");
        }
        return userAgent;
    }

}
