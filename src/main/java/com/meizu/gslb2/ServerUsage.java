/*
 * Collects the properties of one resolver server request in a single map through chained setters,
 * then reports them as a server_request event through the usage proxy.
 */
package com.meizu.gslb2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class ServerUsage {
	private static final String KEY_CONVERT_HOST = "convert_host";
	private static final String KEY_RESPONSE_CODE = "response_code";
	private static final String KEY_ERROR_MSG = "error_msg";
	private static final String KEY_REQUEST_TIME = "request_time";
	private GslbUsageProxy mUsage;
	private Map<String, String> mProperties = new HashMap<String, String>();

	ServerUsage(GslbUsageProxy usage) {
		mUsage = usage;
	}

	public ServerUsage host(String originalHost) {
		mProperties.put(KEY_CONVERT_HOST, originalHost);
		return this;
	}

	public ServerUsage code(int code) {
		mProperties.put(KEY_RESPONSE_CODE, String.valueOf(code));
		return this;
	}

	/**
	 * Null or empty messages are ignored, keeping any earlier error text.
	 */
	public ServerUsage exception(String message) {
		if(!TextUtils.isEmpty(message)) {
			mProperties.put(KEY_ERROR_MSG, message);
		}
		return this;
	}

	public ServerUsage requestTime(long time) {
		mProperties.put(KEY_REQUEST_TIME, String.valueOf(time));
		return this;
	}

	/**
	 * The same map is passed on, so the proxy's added app and package keys land in mProperties
	 * too; nothing is sent when the proxy is null.
	 */
	public void onLog() {
		if(mUsage != null) {
			mUsage.onLog("server_request", mProperties);
		}
	}
}
