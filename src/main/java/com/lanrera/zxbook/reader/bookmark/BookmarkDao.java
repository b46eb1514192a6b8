/*
 * Declares the bookmark record storage that BookmarkManager uses, with lookups scoped by user id,
 * book id and file path.
 */
package com.lanrera.zxbook.reader.bookmark;

import java.util.List;

public interface BookmarkDao {
    void insert(BookmarkRecord record);

    void insertAll(List<BookmarkRecord> records);

    void delete(BookmarkRecord record);

    void deleteAll(List<BookmarkRecord> records);

    /**
     * Matches one exact reading position; a null result means no bookmark is stored there.
     */
    BookmarkRecord findBookmark(long uid, long bookId, String path, long chapterId, long paragraphIndex, long elementIndex, long charIndex);

    List<BookmarkRecord> findRecords(long uid, long bookId, String path);

    List<BookmarkRecord> findRecordsByUid(long uid);
}
