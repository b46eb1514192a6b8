/*
 * Plain holder for share data that ShareManager.handleH5Share parses from a JSON string and passes
 * unchanged to the H5ShareListener.
 */
package com.lanrera.zxbook.common.share;

public class ShareInfoH5 {
    /**
     * 分享所携带的标记信息
     */
    public String mark;
    /**
     * 分享标题
     */
    public String title;
    /**
     * 分享文本
     */
    public String text;
    /**
     * 跳转链接地址
     */
    public String titleUrl;
    /**
     * 图片url
     */
    public String imgUrl;
    /**
     * 页面类型
     */
    public String pageType;
    /**
     * 可能存在的id
     */
    public String id;

}
