/*
 * Declares batch insert, batch delete and lookup by original file path for chapter rows.
 */
package com.lanrera.zxbook.reader.model.local;

import java.util.List;

public interface LocalTextChapterDao {


    void insert(List<LocalTextChapter> chapters);

    void delete(List<LocalTextChapter> chapters);

    List<LocalTextChapter> queryByPath(String path);

}
