/*
 * Stores and loads the did through LayerCacheUtil under key zx_did1, so preferences hold it as
 * zx_did1_v2.
 */
package com.lanrera.android.utils.device;

import android.content.Context;

class DidCache {

    static String getDid(Context context) {
        return LayerCacheUtil.get(context, "zx_did1");
    }

    static void saveDid(Context context, String did) {
        LayerCacheUtil.put(context, "zx_did1", did);
    }
}
