/*
 * Describes a call-to-action shown with a video: button text, icon, title, description, colour,
 * click target, and when it appears and for how long, mapped from JSON keys by Gson. The
 * constructor checks the four text fields and leaves colour and click target unchecked.
 * getCtaColor substitutes white when no colour is stored. getInstanceNull builds a placeholder
 * from fixed literal values.
 */
package com.callenia.base.mobile;

import android.graphics.Color;

import com.callenia.base.common.Preconditions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//cta配置
public class VastCta implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 when the object is built through the constructor. There is no no-argument
     * constructor, so when Gson creates the object itself, field initializers may not run and a
     * missing key can leave this null.
     */
    @SerializedName("cta_offset")
    @Expose
    private Integer mOffset = 0;
    /**
     * Has no default, so it stays null until it is set or read from JSON.
     */
    @SerializedName("cta_duration")
    @Expose
    private Integer mDuration;

    @SerializedName("cta_text")
    @Expose
    private String mCtaText;         //中间按钮的文本显示

    @SerializedName("cta_icon")
    @Expose
    private String mIcon;               //Icon图标
    @SerializedName("cta_title")
    @Expose
    private String mTitle;

    @SerializedName("cta_desc")
    @Expose
    private String mDesc;

    @SerializedName("cta_color")
    @Expose
    private Integer mCtaColor;        //cta颜色

    @SerializedName("cta_click_through")
    @Expose
    private String mClickThrough;  //点击跳转地址

    public VastCta(final String ctaText, final String icon,
                   final String title, final String desc,
                   final Integer ctaColor, final String clickThrough) {
        // Only the four text arguments go through Preconditions.checkNotNull; ctaColor and
        // clickThrough may be passed as null.
        Preconditions.checkNotNull(ctaText);
        Preconditions.checkNotNull(icon);
        Preconditions.checkNotNull(title);
        Preconditions.checkNotNull(desc);

        mCtaText = ctaText;
        mDesc = desc;
        mIcon = icon;
        mTitle = title;
        mCtaColor = ctaColor;
        mClickThrough = clickThrough;
    }

    public Integer getDuration() {
        return mDuration;
    }

    public void setDuration(Integer duration) {
        mDuration = duration;
    }

    public Integer getOffset() {
        return mOffset;
    }

    public void setOffset(Integer offset) {
        mOffset = offset;
    }

    public String getCtaText() {
        return mCtaText;
    }

    public void setCtaText(String ctaText) {
        mCtaText = ctaText;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    /**
     * Unboxes the stored colour and falls back to Color.WHITE when it is null. The setter takes a
     * primitive int, so after construction it cannot put null back.
     */
    public int getCtaColor() {
        return mCtaColor != null ? mCtaColor : Color.WHITE;
    }

    public void setCtaColor(int ctaColor) {
        mCtaColor = ctaColor;
    }

    public String getClickThrough() {
        return mClickThrough;
    }

    public void setClickThrough(String clickThrough) {
        mClickThrough = clickThrough;
    }


    /**
     * Builds a new placeholder on every call, using fixed strings and an explicit colour.
     */
    public static VastCta getInstanceNull() {
        return new VastCta("", "", ",", "", Color.parseColor("#ffffff"), "");
    }
}
