/*
 * Contract for the settings an ad loader reads for one request. It covers placement, rule config
 * and ad group, listener, view type and size, orientation and theme. It also holds the slot id
 * list, with the request count that picks one id from it, plus retry and skip hooks and the
 * statistics event. BaseAdConfig implements all of it except getType.
 */
package com.lanrera.android.ad.base;

import android.content.Context;

import com.lanrera.android.ad.base.config.AdFormat;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.stats.EventBean;

import java.util.List;

public interface IAdConfig {
    /**
     * 得到广告所在位置
     */
    PositionCode getPositionCode();

    /**
     * 得到广告请求的规则
     */
    AdRuleConfig getAdRuleConfig();

    /**
     * 得到监听器
     */
    AdListener getListener();

    /**
     * 广告是否为横屏
     */
    boolean isHorizontal();

    /**
     * 是否支持跳过
     */
    boolean canSkip();

    /**
     * 是否支持重试
     */
    boolean canRetry();

    /**
     * skip 回调
     */
    void onSKip();

    /**
     * retry 回调
     */
    void onRetry();

    /**
     * 设置是否横屏
     */
    void setHorizontal(boolean horizontal);

    /**
     * 是否跳过
     */
    boolean isSkip();

    /**
     * 是否重试
     */
    boolean isRetry();

    /**
     * 得到上下文
     */
    Context getContext();

    /**
     * 设置广告位
     */
    void setPositionCode(PositionCode positionCode);

    /**
     * 设置广告请求规则
     */
    void setAdRuleConfig(AdRuleConfig adRuleConfig);

    /**
     * 设置监听器
     */
    void setListener(AdListener listener);

    /**
     * 得到广告view类型
     */
    ZxAdViewType getAdViewType();

    /**
     * 设置广告view类型
     */
    void setAdViewType(ZxAdViewType adViewType);

    /**
     * 设置广告view的宽
     */
    void setAdViewWidth(int adViewWidth);

    /**
     * 得到广告view的宽
     */
    int getAdViewWidth();

    /**
     * 得到广告view的高
     */
    int getAdViewHeight();

    /**
     * 设置广告view的高
     */
    void setAdViewHeight(int height);

    /**
     * 获取广告slot id；
     */
    String getAdSlotId();

    /**
     * 设置广告 slot id 列表
     */
    void setSlotIds(List<String> slotIds);

    /**
     * 设置广告分组实体类
     */
    void setAdGroup(AdGroup adGroup);

    /**
     * 获取广告组实体类
     */
     AdGroup getAdGroup();

    /**
     * 设置广告请求次数
     */
    void setAdRequestTimes(int adRequestTimes);

    /**
     * 获取广告请求次数
     */
     int getAdRequestTimes();

    /**
     * 设置白天/夜晚主题
     */
    void setTheme(boolean isNightTheme);

    /**
     * 获取当前主题(是否夜晚主题)
     */
    boolean isNightTheme();

    /**
     * 获取大事件
     */
    EventBean getEventBean();

    /**
     * 设置大事件
     */
    void setEventBean(EventBean eventBean);

    /**
     * Ad format of this request, of the same AdFormat type that UnionAdSdk.getAdLoader switches on
     * to pick a loader.
     */
    AdFormat getType();
}
