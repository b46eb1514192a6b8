/*
 * Holds one contents entry inside an EpubOnlineChapter; startParagraphIndex is the page index
 * matched against positions, and chapterId must parse as a long.
 */
package com.lanrera.zxbook.reader.model.epub;

public class EpubSubChapter {
    /**
     * 在html文件中起点的锚点
     */
    public String href;

    /**
     * 在html文件中终点的锚点
     */
    public String endAnchor;

    /**
     * 默认情况下的init startParagraphIndex
     */
    public int startParagraphIndex;

    /**
     * 在列表中是否要显示该章节目录
     */
    public boolean enabled;

    /**
     * 该子章节的标题
     */
    public String title;

    /**
     * 父章节
     */
    public EpubOnlineChapter parent;

    /**
     * 子章节自身在线id
     */
    public String chapterId;
}
