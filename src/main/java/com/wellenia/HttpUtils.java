/*
 * execReq opens an HttpURLConnection to the URL, applies the config's timeouts and headers, writes
 * the body for POST, then fills an HttpResponse with codes, length and type plus either the text
 * body or, for a successful download, the still-open stream. Whether the success or the error
 * stream is read depends on the response's own isSuccess(). Failures to connect or read are thrown
 * to the caller rather than turned into a response.
 */
package com.wellenia;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one request as its HttpConfig describes: method, content type, timeouts, user agent and
 * range. The body is read into respMsg, except for a download config, which hands the stream on.
 */
public class HttpUtils {

    private final HttpConfig mHttpConfig;

    public HttpUtils(HttpConfig httpConfig) {
        mHttpConfig = httpConfig;
    }

    public HttpResponse execReq(String url, byte[] body) throws Throwable {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(mHttpConfig.getReqConnectTimeout());
        connection.setReadTimeout(mHttpConfig.getReqReadTimeout());
        // A null or empty method falls back to GET.
        String method = TextUtils.isEmpty(mHttpConfig.getReqMethod()) ? HttpConfig.REQ_METHOD_GET : mHttpConfig.getReqMethod();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Charset", mHttpConfig.getReqCharset());
        if (!TextUtils.isEmpty(mHttpConfig.getReqUserAgent())) {
            connection.setRequestProperty("User-Agent", mHttpConfig.getReqUserAgent());
        }
        if (!TextUtils.isEmpty(mHttpConfig.getReqContentType())) {
            connection.setRequestProperty("Content-Type", mHttpConfig.getReqContentType());
        }
        if (mHttpConfig.isRange()) {
            connection.setRequestProperty("Range", mHttpConfig.getReqRange());
        }
        // A body goes out only with POST; for any other method it is ignored, and a null body
        // sends none.
        if (body != null && HttpConfig.REQ_METHOD_POST.equals(method)) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }

        HttpResponse response = new HttpResponse();
        response.reqOriUrl = url;
        response.reqUrl = connection.getURL().toString();
        // When no body was written, this call is what performs the request.
        response.respCode = connection.getResponseCode();
        response.respOriCode = response.respCode;
        // -1 when the server sends no length.
        response.contentLength = connection.getContentLengthLong();
        response.contentType = connection.getContentType();
        // getErrorStream can return null when an error carries no body, which the null check below
        // covers.
        InputStream in = response.isSuccess() ? connection.getInputStream() : connection.getErrorStream();
        // The open stream is handed to the caller and the connection is not disconnected, so the
        // caller owns closing it.
        if (mHttpConfig.isDownloadConfig() && response.isSuccess()) {
            response.fileInputStream = in;
            return response;
        }
        if (in != null) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            try (InputStream stream = in) {
                while ((n = stream.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
            }
            // Decoded with the request's charset, not one taken from the response's content type.
            response.respMsg = new String(buffer.toByteArray(), mHttpConfig.getReqCharset());
        }
        connection.disconnect();
        return response;
    }
}
