/*
 * Base ad settings that report the FULLSCREEN_VIDEO format and add nothing else.
 */
package com.lanrera.android.ad.base.fullscreenvideo;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class FullScreenVideoAdConfig extends BaseAdConfig {
    @Override
    public AdFormat getType() {
        return AdFormat.FULLSCREEN_VIDEO;
    }
}
