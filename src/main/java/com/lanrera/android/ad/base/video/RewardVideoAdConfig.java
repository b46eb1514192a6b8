/*
 * Ad configuration whose format is fixed to VIDEO; the final getType keeps subclasses from
 * changing it.
 */
package com.lanrera.android.ad.base.video;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class RewardVideoAdConfig extends BaseAdConfig {

    @Override
    public final AdFormat getType() {
        return AdFormat.VIDEO;
    }

}
