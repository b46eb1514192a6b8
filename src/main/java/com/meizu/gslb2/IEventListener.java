/*
 * Callbacks a host app can implement to observe host conversions, per-IP response codes and
 * exceptions, and resolver server responses.
 */
package com.meizu.gslb2;

import java.util.List;

public interface IEventListener {
	void onAppConvertResult(String original, String convert);

	void onAppIpResponseCode(String original, String ip, int code);

	void onAppIpResponseException(String original, String ip, Exception exception);

	/**
	 * gslb 服务器返回日志
	 */
	void onGslbResponse(String domain, List<String> message, boolean fromLocal);
}
