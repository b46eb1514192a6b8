/*
 * Declares storage calls for three record kinds: per-day ReadTime entries, per-day TotalReadTime
 * totals and ReadHistory visits. Each kind is queried by user id, and getReadTimeByDay and
 * getTotalReadTime are also keyed by a day string.
 */
package com.lanrera.zxbook.reader.stats;

import java.util.List;

public interface ReadTimeDao {


    void deleteReadTimes(ReadTime... readTimes);

    void insertReadTime(ReadTime readTime);

    void insertTotalReadTime(TotalReadTime item);

    void deleteTotalReadTimes(List<TotalReadTime> items);

    void deleteReadHistories(ReadHistory... histories);

    long count();

    ReadTime getReadTimeByDay(long uid, String day);

    TotalReadTime getTotalReadTime(long uid, String day);

    List<TotalReadTime> getTotalReadTimes(long uid);

    ReadTime getReadTime(long uid);

    List<ReadHistory> getReadHistories(long uid);

    void updateReadTime(ReadTime readTime);

    void insertReadHistory(ReadHistory history);

    void updateTotalReadTime(TotalReadTime item);
}
