/*
 * Room DAO for reading_record: insert, delete and update keyed by the entity, for one row or a
 * list, plus lookups by (uid, bookId, path) and by uid.
 */
package com.lanrera.zxbook.reader.record;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ReadingRecordDao {

    /**
     * REPLACE makes an insert whose _id already exists overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ReadingRecord readingRecord);

    @Delete
    void delete(ReadingRecord record);

    @Delete
    void deleteAll(List<ReadingRecord> records);

    @Update
    void update(ReadingRecord readingRecord);

    @Update
    void updateAll(List<ReadingRecord> records);

    /**
     * @param uid 用户id
     * @param bookId 书籍id
     * @param path 书籍地址
     */
    @Query("SELECT * FROM reading_record WHERE uid = :uid AND bookId = :bookId AND path = :path LIMIT 1")
    ReadingRecord find(long uid, long bookId, String path);

    /**
     * Returns every row of one user; ReadingRecordManager passes -1 to fetch records made while
     * logged out.
     */
    @Query("SELECT * FROM reading_record WHERE uid = :uid")
    List<ReadingRecord> findAllByUid(long uid);
}
