/*
 * Default HttpClient backed by OkHttp. perform builds a Request from the URL, method and headers
 * and executes it synchronously on the calling thread. The Response is wrapped in an adapter that
 * forwards status, headers, body stream and close. The OkHttpClient is either injected or created
 * lazily on first use.
 */
package com.lanrera.android.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpEngine implements HttpClient {
    private OkHttpClient mOkHttpClient;

    public OkHttpEngine() {
    }

    public OkHttpEngine(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    /**
     * Synchronized, so concurrent first calls create a single client that later calls reuse.
     */
    private synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .build();
        }
        return mOkHttpClient;
    }

    @Override
    public HttpResponse perform(String url, String method, Map<String, String> headers) throws IOException {
        // The body is null, so the method must be one OkHttp accepts without a body, such as GET
        // or HEAD.
        Request.Builder builder = new Request.Builder()
                .url(url)
                .method(method, null);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces any earlier value for the same name, so each key yields one
                // header.
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.build();
        Response response = getOkHttpClient().newCall(request).execute();
        return new OkHttpResponse(response);
    }

    static class OkHttpResponse implements HttpResponse {
        private Response response;

        OkHttpResponse(Response response) {
            this.response = response;
        }

        @Override
        public int getStatusCode() {
            return response.code();
        }

        @Override
        public String getHeader(String name) {
            return response.header(name);
        }

        @Override
        public InputStream getBodyStream() {
            return response.body().byteStream();
        }

        @Override
        public void close() {
            response.close();
        }
    }
}
