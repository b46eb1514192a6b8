/*
 * Records which online books the user opens and serves the recent-reading list, through a single
 * shared instance that wraps the track DAO from AppDatabase. recordReading refreshes the time on
 * an existing track, or, for a new book, trims the older tracks and inserts a new one.
 * getRecentTracks also purges rows with non-positive book ids as it reads them. The DAO calls run
 * on the caller's thread, except in deleteTracks, which hands the delete to the io scheduler.
 */
package com.lanrera.zxbook.reader.stats;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ReadTrackManager {
    private static final ReadTrackManager instance = new ReadTrackManager();
    private ReadTrackDao dao;

    public static ReadTrackManager getInstance() {
        return instance;
    }

    private ReadTrackManager() {
        dao = AppDatabase.getInstance().getReadStatsDao();
    }


    public void recordReading(Book2 book) {
        if (!(book instanceof PaidOnlineBook)) {
            return;
        }

        PaidOnlineBook onlineBook = (PaidOnlineBook) book;
        // Non-positive ids are logged and not tracked, which matches the purge in getRecentTracks.
        if (onlineBook.getBookId() <= 0) {
            Logger.e("ReadTrackManager", "book path is null and book id is " + onlineBook.getBookId());
            return;
        }
        Logger.d("ReadTrackManager", onlineBook.toString());

        // Only the first row found for the book id is refreshed; any other rows for that id are
        // left untouched.
        ReadTrack readTrack = findByBookId(onlineBook.getBookId());
        if (readTrack != null) {
            readTrack.lastReadTime = System.currentTimeMillis();
            dao.update(readTrack);
        } else {
            ReadTrack trackByBook = ReadTrack.createByBook(onlineBook);
            // getAll returns rows newest first, so with 105 rows trimTracks deletes indexes 100 to
            // 104, the five oldest, before the new row is added.
            List<ReadTrack> all = loadAllTracks();
            if (all.size() > 100) {
                trimTracks(all, 100);
            }
            dao.insert(trackByBook);
        }
    }


    private void trimTracks(List<ReadTrack> all, int max) {
        if (all.size() > max) {
            dao.delete(all.subList(max, all.size()));
        }
    }

    public void deleteTracks(List<Long> bookIds) {
        // Observable.empty completes at once, so doOnComplete runs the delete on an io thread, and
        // the method returns before the delete finishes.
        Observable.empty()
                .doOnComplete(() -> deleteTracksInDb(bookIds))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void deleteTracksInDb(List bookIds) throws Exception {
        dao.deleteByBookIds(bookIds);
    }


    private ReadTrack findByBookId(long bookId) {
        List<ReadTrack> readTracks = dao.getByBookId(bookId);
        // Returns null when the result is null or empty.
        return readTracks == null || readTracks.size() <= 0 ? null : readTracks.get(0);
    }

    private List<ReadTrack> loadAllTracks() {
        return dao.getAll();
    }

    public List<ReadTrack> getRecentTracks() {
        List<ReadTrack> tracks = dao.getRecent();
        if (tracks != null) {
            List<ReadTrack> invalid = null;
            // Walks the list from the end and collects tracks with bookId <= 0, then drops them
            // from the returned list and deletes them from the database.
            for (int i = tracks.size() - 1; i >= 0; i--) {
                ReadTrack track = tracks.get(i);
                if (track.bookId <= 0) {
                    if (invalid == null) {
                        invalid = new ArrayList<>();
                    }
                    invalid.add(track);
                }
            }
            if (invalid != null) {
                tracks.removeAll(invalid);
                dao.delete(invalid);
            }
        }
        return tracks;
    }
}
