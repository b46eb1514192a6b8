/*
 * True only if the whole host string matches Android's IP address pattern.
 */
package com.meizu.gslb2;

import android.util.Patterns;

public class IPHelper {
	public static boolean isMatch(String host) {
		return Patterns.IP_ADDRESS.matcher(host).matches();
	}
}
