/*
 * Receives usage events as an event name plus string properties.
 */
package com.meizu.gslb2;

import java.util.Map;

public interface IUsage {
	void onLog(String event, Map<String, String> map);
}
