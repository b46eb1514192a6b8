/*
 * Implements the transport over HttpURLConnection: it POSTs URL-encoded form data with the given
 * headers and returns the status code, plus headers and the full body only for a 200 response. An
 * optional SSLSocketFactory is applied to HTTPS connections.
 */
package com.meizu.gslb2;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

class UrlExecutor implements ServerRequest.IExecutor {
	private SSLSocketFactory mSslSocketFactory;

	UrlExecutor(SSLSocketFactory factory) {
		mSslSocketFactory = factory;
	}

	/**
	 * Encodes keys and values as UTF-8 in the map's iteration order, e.g. {a=1, b=x y} gives
	 * "a=1&b=x+y"; keys and values must be non-null.
	 */
	private String getFormData(Map<String, String> map) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(Map.Entry<String, String> entry : map.entrySet()) {
			if(first) {
				first = false;
			}
			else {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Reads in 1024-byte chunks until end of stream and decodes all bytes at once, so UTF-8
	 * characters split across chunks stay intact.
	 */
	private String getResponseBody(HttpURLConnection connection) throws IOException {
		InputStream stream = connection.getInputStream();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		final int size = 1024;
		byte data[] = new byte[size];
		while(true) {
			int actual = stream.read(data, 0, size);
			if(actual == -1) break;
			os.write(data, 0, actual);
		}
		stream.close();
		return new String(os.toByteArray(), "UTF-8");
	}

	@Override
	public ServerRequest.IStringResponse execute(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
		UrlResponse response = new UrlResponse();
		HttpURLConnection urlConnection = (HttpURLConnection)new URL(url).openConnection();
		// The connection keeps its default factory when none was given or the URL is not HTTPS.
		if(mSslSocketFactory != null && urlConnection instanceof HttpsURLConnection) {
			((HttpsURLConnection) urlConnection).setSSLSocketFactory(mSslSocketFactory);
		}
		urlConnection.setRequestMethod("POST");
		if(headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				urlConnection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		// No request body is written when there are no parameters.
		if(params != null && params.size() > 0) {
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
			writer.write(getFormData(params));
			writer.close();
		}
		response.mCode = urlConnection.getResponseCode();
		// For any other code, headers and body stay null, so getHeader and getBody return null.
		if(response.mCode == 200) {
			response.mHeaders = urlConnection.getHeaderFields();
			response.mBody = getResponseBody(urlConnection);
		}
		urlConnection.disconnect();
		return response;
	}

	class UrlResponse implements ServerRequest.IStringResponse {
		int mCode;
		Map<String, List<String>> mHeaders;
		String mBody;

		@Override
		public int getCode() {
			return mCode;
		}

		@Override
		public String getHeader(String key) {
			String value = null;
			if(mHeaders != null) {
				List<String> headerList = mHeaders.get(key);
				if(headerList != null && headerList.size() > 0) {
					value = headerList.get(0);
				}
			}
			return value;
		}

		@Override
		public String getBody() {
			return mBody;
		}
	}
}
