/*
 * Pluggable HTTP transport: perform sends a method and headers to a URL and returns a closable
 * response with status, headers and body.
 */
package com.lanrera.android.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface HttpClient {
    HttpResponse perform(String url, String method, Map<String, String> headers) throws IOException;

    interface HttpResponse {
        int getStatusCode();

        String getHeader(String name);

        InputStream getBodyStream();

        void close();
    }

}
