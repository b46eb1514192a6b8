package com.lanrera.zxbook.reader.model.epub;

import com.lanrera.zxbook.reader.model.Chapter;

/**
 * 通用 epub 书籍类型的 epub 接口
 */
public interface EpubChapter extends Chapter{

    /**
     * Implementations send this path to the native reader, so it must be set before positions are
     * adjusted.
     */
    void setFilePath(String filePath);

    String getFilePath();

    int getBookType();

}
