/*
 * Base holder for the settings of one ad request, implementing every IAdConfig method except
 * getType. Most accessors are final and plain field access. Retry and skip default to off and
 * their callbacks do nothing, so subclasses that support them override canRetry, canSkip, isRetry,
 * isSkip, onRetry and onSKip. The slot id to request is derived from the slot id list together
 * with the request count.
 */
package com.lanrera.android.ad.base;

import android.app.Activity;
import android.content.Context;

import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.stats.EventBean;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdConfig implements IAdConfig {
    private PositionCode mPositionCode;
    private AdRuleConfig mAdRuleConfig;
    private AdListener mListener;
    private boolean mHorizontal;
    private ZxAdViewType mZxAdViewType;
    private int mAdViewHeight;
    private EventBean mEventBean;
    private int mAdViewWidth;
    private AdGroup mAdGroup;
    /**
     * Starts empty, so getAdSlotId returns an empty string until setSlotIds runs. setSlotIds
     * stores the caller's list object itself.
     */
    private List<String> mSlotIds = new ArrayList<>();
    /**
     * Defaults to 0, so the first slot id is used until setAdRequestTimes is called.
     */
    private int mAdRequestTimes = 0;
    private boolean mIsNightTheme;
    private Activity mActivity;

    @Override
    public boolean canRetry() {
        return false;
    }

    @Override
    public boolean canSkip() {
        return false;
    }

    @Override
    public boolean isRetry() {
        return false;
    }

    @Override
    public boolean isSkip() {
        return false;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onSKip() {

    }

    @Override
    public final EventBean getEventBean() {
        // Created lazily, so this never returns null: a null stored through setEventBean is
        // replaced by a new EventBean on the next call.
        if (mEventBean == null) {
            mEventBean = new EventBean();
        }
        return mEventBean;
    }

    @Override
    public void setEventBean(EventBean eventBean) {
        mEventBean = eventBean;
    }

    @Override
    public final AdGroup getAdGroup() {
        return mAdGroup;
    }

    @Override
    public final void setAdGroup(AdGroup adGroup) {
        mAdGroup = adGroup;
    }

    @Override
    public final void setAdRequestTimes(int adRequestTimes) {
        mAdRequestTimes = adRequestTimes;
    }

    @Override
    public final int getAdRequestTimes() {
        return mAdRequestTimes;
    }

    @Override
    public final void setTheme(boolean isNightTheme) {
        mIsNightTheme = isNightTheme;
    }

    @Override
    public final boolean isNightTheme() {
        return mIsNightTheme;
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public final void setSlotIds(List<String> slotIds) {
        this.mSlotIds = slotIds;
    }

    /**
     * Rotates through the slot ids by request count: with three ids and times 4, index 4 % 3 = 1
     * picks the second id.
     */
    public final String getAdSlotId(int times) {
        String adSlotId = "";
        if (!mSlotIds.isEmpty()) {
            int index = times % mSlotIds.size();
            adSlotId = mSlotIds.get(index);
        }
        return adSlotId;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public final AdRuleConfig getAdRuleConfig() {
        return mAdRuleConfig;
    }

    @Override
    public final PositionCode getPositionCode() {
        return mPositionCode;
    }

    @Override
    public final AdListener getListener() {
        return mListener;
    }

    @Override
    public final void setHorizontal(boolean horizontal) {
        mHorizontal = horizontal;
    }

    @Override
    public final void setPositionCode(PositionCode positionCode) {
        mPositionCode = positionCode;
    }

    @Override
    public final void setAdRuleConfig(AdRuleConfig adRuleConfig) {
        mAdRuleConfig = adRuleConfig;
    }

    @Override
    public final void setListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    public final boolean isHorizontal() {
        return mHorizontal;
    }

    @Override
    public final String getAdSlotId() {
        return getAdSlotId(mAdRequestTimes);
    }

    @Override
    public Context getContext() {
        // Returns the activity from setActivity, so it stays null until one is set.
        return mActivity;
    }

    @Override
    public final ZxAdViewType getAdViewType() {
        return mZxAdViewType;
    }

    @Override
    public final void setAdViewType(ZxAdViewType adViewType) {
        mZxAdViewType = adViewType;
    }

    @Override
    public int getAdViewWidth() {
        return mAdViewWidth;
    }

    @Override
    public void setAdViewWidth(int adViewWidth) {
        mAdViewWidth = adViewWidth;
    }

    @Override
    public void setAdViewHeight(int adViewHeight) {
        mAdViewHeight = adViewHeight;
    }

    @Override
    public int getAdViewHeight() {
        return mAdViewHeight;
    }
}
