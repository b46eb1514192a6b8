/*
 * Holds the result of one request: status code and message, content metadata, the URLs involved
 * and an optional body stream. The caller closes the stream through close.
 */
package com.wellenia;

import java.io.InputStream;

public class HttpResponse {

    public final static int RESP_ERROR_NULL = -1001;

    public int respCode;

    public String respMsg;

    /**
     * -1 means no length has been set.
     */
    public long contentLength = -1;

    public String contentType;

    public String reqUrl = "";

    public String reqOriUrl = "";

    public int respOriCode = -1;

    public InputStream fileInputStream;

    public HttpResponse () {}

    public HttpResponse (int errorCode, String errorMsg) {
        this.respCode = errorCode;
        this.respMsg = errorMsg;
    }

    public boolean isSuccess() {

        // Only codes 200 through 299 count as success. RESP_ERROR_NULL (-1001) and the default 0
        // do not.
        if (200 <= respCode && 300 > respCode) {
            return true;
        }

        return false;
    }

    public void close() {
        // Errors are swallowed, including the NullPointerException thrown when no stream was set.
        try {
            fileInputStream.close();
        } catch (Throwable throwable) {}
    }

    public int code() {
        return this.respCode;
    }

}
