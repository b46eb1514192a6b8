/*
 * Public rewarded-video API with no ad object per unit: each call passes the unit id to a
 * MobiReVideosProxy created in the constructor. The only state kept here is the JSON form of user
 * keywords, which loading uses to choose between the proxy's keyword and plain loadVideo
 * overloads.
 */
package com.raldeto.component;

import android.app.Activity;
import android.text.TextUtils;

import com.callenia.base.common.util.Json;
import com.raldeto.export.MobiReVideoListener;
import com.raldeto.export.MobiReward;

import java.util.Map;
import java.util.Set;

/**
 * 激励视频访问类，通过代理调用插件或本地实现
 */
public class MobiReVideos {
    private final MobiReVideosProxy videosProxy;
    private String userDataKeyWorks;

    public MobiReVideos() {
        videosProxy = new MobiReVideosProxy();
    }

    /**
     * 播放激励视频
     *
     * @param unitId 广告位id
     */
    public void showVideo(String unitId) {
        videosProxy.showVideo(unitId);
    }

    /**
     * 激励视频是否准备就绪
     *
     * @param unitId 广告位id
     * @return 激励视频是否准备就绪
     */
    public boolean isLoaded(String unitId) {
        return videosProxy.isLoaded(unitId, false);
    }

    /**
     * 加载激励视频
     *
     * @param activity activity
     * @param unitId   广告位id
     */
    public void loadVideo(Activity activity, String unitId) {
        // Example: after setUserDataKeyWords with one entry the stored JSON is non-empty and the
        // three-argument proxy overload is used; with nothing stored the plain overload runs.
        if (TextUtils.isEmpty(userDataKeyWorks)) {
            videosProxy.loadVideo(activity, unitId);
        } else {
            videosProxy.loadVideo(activity, unitId, userDataKeyWorks);
        }
    }

    /**
     * 加载激励视频
     *
     * @param activity activity
     * @param unitId   广告位id
     * @param keyWords 请求参数
     */
    public void loadVideo(Activity activity, String unitId, String keyWords) {
        // An empty keyWords argument falls back to the stored keywords via the two-argument load
        // instead of sending an empty string.
        if (TextUtils.isEmpty(keyWords)) {
            loadVideo(activity, unitId);
        } else {
            videosProxy.loadVideo(activity, unitId, keyWords);
        }
    }

    /**
     * 获取奖励信息
     *
     * @param unitId 广告位id
     * @return 奖励信息
     */
    @Deprecated
    public Set<MobiReward> getAvailableRewards(String unitId) {
        return videosProxy.getAvailableRewards(unitId);
    }

    /**
     * 广告请求携带的用户数据
     *
     * @param userKeyWords key:用户数据名称
     */
    public void setUserDataKeyWords(final Map<String, String> userKeyWords) {
        // A null map keeps previously stored keywords.
        if (null == userKeyWords) {
            return;
        }
        userDataKeyWorks = Json.mapToJsonString(userKeyWords);
    }

    /**
     * 需要在activity的onDestroy中调用,清除激励视频监听
     */
    public void onDestroy() {
        videosProxy.onDestroy();
    }

    /**
     * 激励视频状态监听
     *
     * @param listener 激励视频状态监听
     */
    public void setReVideoListener(MobiReVideoListener listener) {
        videosProxy.setReVideoListener(listener);
    }
}
