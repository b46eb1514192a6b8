/*
 * Plain holder for one ad in a platform-neutral form: text, an image list, a button label, an
 * optional pre-rendered view and the platform's own object.
 */
package com.lanrera.android.ad.base;

import android.view.View;

import java.util.List;

/**
 * 统一广告数据：ZxAdViewCreator 从各平台原始数据转换而来，用于填充广告布局
 */
public class ZxViewAdData {
    private String title;
    private String desc;
    /**
     * Every field stays null until set, so readers must expect null lists and text.
     */
    private List<String> imageList;
    private View adView;
    private String buttonText;
    /**
     * The platform's original ad object, kept untyped; readers must cast it to the type that
     * platform uses.
     */
    private Object originData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    /**
     * 平台渲染好的广告 View（视频、模板广告），没有时为 null
     */
    public View getAdView() {
        return adView;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public Object getOriginData() {
        return originData;
    }

    public void setOriginData(Object originData) {
        this.originData = originData;
    }
}
