/*
 * Gathers the context of one ad request and turns it into a flat string map for the statistics
 * sink. Config, provider and timing fields are public and are set directly by callers. The nested
 * Builder only fills page, source, stage, strategy and exposure counts. onEvent copies every field
 * into the map and hands it to the AdStats instance held by the UnionAdSdk singleton.
 */
package com.lanrera.android.ad.base.stats;

import com.lanrera.android.ad.base.UnionAdSdk;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;

import java.util.HashMap;
import java.util.Map;

public class EventBean {

    public String mPageName;
    public String mSource;
    public String mAdId;
    public String mAdChannel;
    public String mApiProviderCode;
    public String mApiProviderId;

    public int adStage;
    public long adStrategyId;
    public String adRequestId;
    public int adStageHasExposed;
    public int adStageTotalExposed;
    public long adSdkRequestTime;
    public long adSdkResponseTime;
    public String adMaterialType;

    /**
     * Starts at 1, so an event for a single request reports a count of 1 without any caller
     * setting it.
     */
    public int mRequestAdCount = 1;
    public int mRequestSuccessAdCount = 0;
    public AdCode mAdCode;
    public AdGroup mAdGroup;
    public String mAdSlot;
    public String mAdSlotId;

    public EventBean() {
    }

    /**
     * Copies only the six Builder fields; every other field keeps its default until assigned
     * directly.
     */
    private EventBean(Builder builder) {
        mPageName = builder.pageName;
        mSource = builder.source;
        adStage = builder.adStage;
        adStrategyId = builder.adStrategyId;
        adStageHasExposed = builder.adStageHasExposed;
        adStageTotalExposed = builder.adStageTotalExposed;
    }

    public static class Builder {

        String pageName;
        String source;

        int adStage;
        long adStrategyId;
        int adStageHasExposed;
        int adStageTotalExposed;

        public Builder pageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder adStage(int adStage) {
            this.adStage = adStage;
            return this;
        }

        public Builder adStrategyId(long adStrategyId) {
            this.adStrategyId = adStrategyId;
            return this;
        }

        public Builder adStageHasExposed(int adStageHasExposed) {
            this.adStageHasExposed = adStageHasExposed;
            return this;
        }

        public Builder adStageTotalExposed(int adStageTotalExposed) {
            this.adStageTotalExposed = adStageTotalExposed;
            return this;
        }


        public EventBean build() {
            return new EventBean(this);
        }
    }

    /***
     *
     * @param params 可以作为参数传进来，为 null 时新建
     * @param eventName 具体事件的名字
     */
    public void onEvent(Map<String, String> params, String eventName) {
        // A null map is replaced, so callers that have no extra parameters may pass null.
        if (params == null) {
            params = new HashMap<>();
        }

        // put replaces any value the caller already stored under the same key, so these fields
        // always win over caller-supplied entries.
        params.put(StatsConsts.PAGE_NAME, mPageName);
        params.put(StatsConsts.AD_CHANNEL, mAdChannel);
        params.put(StatsConsts.AD_SLOT, mAdSlot);
        params.put(StatsConsts.AD_SLOT_ID, mAdSlotId);
        params.put(StatsConsts.AD_REQUEST_COUNT, String.valueOf(mRequestAdCount));
        params.put(StatsConsts.AD_REQUEST_SUCCESS_COUNT, String.valueOf(mRequestSuccessAdCount));
        params.put(StatsConsts.SOURCE, mSource);
        params.put(StatsConsts.AD_RESOURCE_ID, mAdId);
        params.put(StatsConsts.AD_API_PROVIDER_CODE, mApiProviderCode);
        params.put(StatsConsts.AD_API_PROVIDER_ID, mApiProviderId);

        params.put(StatsConsts.AD_REQUEST_ID, adRequestId);
        params.put(StatsConsts.AD_STAGE, String.valueOf(adStage));
        params.put(StatsConsts.AD_STRATEGY_ID, String.valueOf(adStrategyId));
        // The elapsed time is derived from two timestamps, for example 1500 - 1200 gives "300"; if
        // neither timestamp was set it reports "0".
        params.put(StatsConsts.AD_RESPONSE_TIME, String.valueOf(adSdkResponseTime - adSdkRequestTime));
        params.put(StatsConsts.AD_MATERIAL_TYPE, adMaterialType);
        // The stored count is reported one higher, so a value of 0 is sent as "1".
        params.put(StatsConsts.AD_STAGE_HAS_EXPOSED, String.valueOf(adStageHasExposed + 1));
        params.put(StatsConsts.AD_STAGE_TOTAL_EXPOSED, String.valueOf(adStageTotalExposed));

        // Dispatch goes through the SDK singleton, so the stats handler must already be available
        // there when an event fires.
        UnionAdSdk.getInstance().getStats().onAdEvent(eventName, mPageName, params);
    }
}
