/*
 * Narrows the generic ad loader to full-screen video configs.
 */
package com.lanrera.android.ad.base.fullscreenvideo;

import com.lanrera.android.ad.base.IAdLoader;

public interface FullScreenVideoAdLoader extends IAdLoader<FullScreenVideoAdConfig> {
}
