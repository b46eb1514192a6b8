/*
 * Storage calls for open_history rows: single-row insert and update, lookup by book id, full and
 * recent lists, and bulk deletes.
 */
package com.lanrera.zxbook.reader.stats;

import java.util.List;

public interface ReadTrackDao {

    void insert(ReadTrack readTrack);

    List<ReadTrack> getByBookId(long book_id);

    List<ReadTrack> getAll();

    List<ReadTrack> getRecent();

    void update(ReadTrack readTrack);

    void delete(List<ReadTrack> readTracks);

    void deleteByBookIds(List<Long> bookIds);
}
