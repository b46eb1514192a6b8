/*
 * The fixed feedback categories, each with an integer code that the activity submits and a label
 * shown in the checklist; OTHER (code 4) is the category that requires typed detail.
 */
package com.lanrera.zxbook.user.feedback;

public enum ChapterFeedbackType {
    CHAPTER_REPEAT(0, "章节重复"),
    MISSING_CHAPTERS(1, "漏章"),
    CANNOT_READ(2, "购买后无法阅读"),
    GARBLED(3, "有乱码"),
    OTHER(4, "其他，请填写详细信息");

    int type;
    String desc;

    ChapterFeedbackType(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
