/*
 * Forwards usage events to an IUsage sink under one fixed event name, after writing the app
 * version, package name and the given event into the caller's map.
 */
package com.meizu.gslb2;

import android.content.Context;

import java.util.Map;

class GslbUsageProxy {
	Context mContext;
	IUsage mUsage;

	GslbUsageProxy(Context context, IUsage usage) {
		mContext = context.getApplicationContext();
		mUsage = usage;
	}

	void onLog(String event, Map<String, String> map) {
		if (mUsage != null && mContext != null) {
			map.put("app_v", com.meizu.flyme.internet.util.Package.version(mContext).name);
			map.put("package", mContext.getPackageName());
			map.put("gslb_event", event);
			mUsage.onLog("gslb.component.app", map);
		}
	}
}
