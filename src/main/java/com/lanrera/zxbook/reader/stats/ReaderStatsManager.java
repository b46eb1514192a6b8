/*
 * Tracks how long the user reads and keeps three records: a session row, per-chapter histories and
 * a per-day total with a free part. The session row is extended while reading and later sent as a
 * reading_cycle stats event. Histories are uploaded in batches to the stats service, and callers
 * query today's total. startReading stamps the start in a shared field, and stopReading extends
 * the session row, queues its flush after an idle delay, adds the span to today's total and clears
 * the field. Database and network work runs on RxJava io threads, while delayed flushes sit on a
 * main-thread Handler whose pending tasks stopTiming and forced stops cancel.
 */
package com.lanrera.zxbook.reader.stats;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.EmptySubscriber;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ReaderStatsManager {

    private static final String TAG = "ReaderStatsManager";
    /**
     * The idle period, 20 000 ms. A session row is flushed once this long passes after a stop
     * without the flush being cancelled.
     */
    private final static long IDLE_TIME_OUT = 20 * 1000;
    /**
     * Built eagerly when the class loads, so AppDatabase and ApiServiceFactory must be ready by
     * the first getInstance call.
     */
    private final static ReaderStatsManager INSTANCE = new ReaderStatsManager();
    private ReadTimeDao readStatsDao;
    private ReaderStatsService statsService;
    /**
     * Formats in the default time zone, so the day strings used as keys follow the device's zone.
     * The format is shared across threads, hence the lock in formatDay.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * Bound to the main looper, so delayed flushes queue on the main thread, and each flush then
     * moves its work to an io thread.
     */
    private Handler mHandler;
    /**
     * Start of the open reading span, or 0 when none is open. Callers write it, and
     * checkIdleTimeOut reads it on an io thread.
     */
    private long readStartTime;

    public static ReaderStatsManager getInstance() {
        return INSTANCE;
    }

    private ReaderStatsManager() {
        readStatsDao = AppDatabase.getInstance().getReadTimeDao();
        statsService = ApiServiceFactory.getInstance().create(ReaderStatsService.class);
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void saveReadTime(long uid, Book2 book, long openTime, long closeTime, boolean force) {
        if (force) {
            //强制上报时，先把定时器终止
            mHandler.removeCallbacksAndMessages(null);
            // A forced stop does not write the latest span into the session row; it sends whatever
            // row is stored now.
            flushReadTime();
            return;
        }
        //书为空或者没打开过，不进行上报
        if ((readStartTime != 0) && (book != null && (book.getOpenTime() != 0))) {
            // Each normal stop extends the session row and queues a new flush 20 s later. Flushes
            // queued by earlier stops are not removed here; only stopTiming or a forced stop
            // removes them.
            scheduleSingleReadTimeUpdate(uid, openTime, closeTime, book.getBookId());
            mHandler.postDelayed(() -> flushReadTime(), IDLE_TIME_OUT);
        }
    }

    private void addTotalReadTime2(long uid, Book2 book, long openTime, long closeTime) {
        Logger.d(TAG, "addTotalReadTime() called with: uid = [" + uid + "], bookId = [" + book.getBookId() +
                "], openTime = [" + openTime + "], closeTime = [" + closeTime + "]");
        // Trace: openTime 1000, nextDayTime 5000 and closeTime 6000 give startTime 5000, so only
        // the 1000 after nextDayTime count. With closeTime 4000, the whole span from 1000 is kept.
        long nextDayTime = TimeUtil.getNextDayTime(openTime);
        //阅读时长超过零点 肯定要按天区分，只记录单天就好
        long startTime = closeTime > nextDayTime ? nextDayTime : openTime;
        // The isFree argument is true only when the book is a PaidOnlineBook whose isVip() returns
        // true.
        scheduleTotalReadTimeUpdate(uid, (book instanceof PaidOnlineBook && ((PaidOnlineBook)book).isVip()), startTime, closeTime);
    }

    /**
     * 停止阅读
     */
    public void stopTiming() {
        // 销毁定时任务
        mHandler.removeCallbacksAndMessages(null);
        // Runs after the cancel, so no queued flush fires later; whether the row is sent now
        // depends on the idle check.
        checkIdleReadTime();
    }

    //距上次阅读结束超过空闲时长时上报阅读时长
    private void checkIdleReadTime() {
        Single.just(true)
                .doOnSuccess(this::checkIdleTimeOut)
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptySubscriber<>());
    }

    private void checkIdleTimeOut(Boolean f) throws Exception {
        long uid = UserManager.getInstance().getUserId();
        ReadTime currentReadTime = readStatsDao.getReadTime(uid);
        if (currentReadTime != null) {
            // Compares the current start stamp with the stored row's end. For example, a start of
            // 100000 and an end of 70000 differ by 30000, which exceeds 20000, so the row is
            // flushed. When readStartTime is 0, the difference is negative for any positive end
            // and nothing is sent.
            if (readStartTime - currentReadTime.endTime > IDLE_TIME_OUT) {
                flushReadTime();
            }
        }
    }

    private void scheduleSingleReadTimeUpdate(long uid, long readStartTime, long readEndTime, long bookId) {
        Single.just(true)
                .doOnSuccess(f -> updateSingleReadTime(uid, bookId, readStartTime, readEndTime, f))
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptySubscriber<>());
    }

    private void updateSingleReadTime(long uid, long bookId, long readStartTime, long readEndTime, Boolean f) throws Exception {
        // A missing row starts a new session with this span's start, day and book. An existing row
        // keeps its original start and day and only moves its end and book, so one row can cover
        // several spans and books.
        ReadTime currentReadTime = readStatsDao.getReadTime(uid);
        if (currentReadTime == null) {
            ReadTime readTime = new ReadTime();
            readTime.uid = uid;
            readTime.bookId = bookId;
            readTime.day = formatDay(readStartTime);
            readTime.startTime = readStartTime;
            readTime.endTime = readEndTime;
            readStatsDao.insertReadTime(readTime);
            Logger.d(TAG, "updateSingleReadTime insert readTime : " + readTime);
        } else {
            currentReadTime.endTime = readEndTime;
            currentReadTime.bookId = bookId;
            readStatsDao.updateReadTime(currentReadTime);
            Logger.d(TAG, "updateSingleReadTime update readTime : " + currentReadTime);
        }
        Logger.d(TAG, "getAllReadTimeCount : " + readStatsDao.count());
    }

    private void flushReadTime() {
        Single.just(true)
                .doOnSuccess(this::statsAndRemoveReadTime)
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptySubscriber<>());
    }

    private void statsAndRemoveReadTime(Boolean f) throws Exception {
        long uid = UserManager.getInstance().getUserId();
        ReadTime readTime = readStatsDao.getReadTime(uid);
        // The event is dispatched before the delete, so if dispatchEvent throws, the row stays in
        // the table.
        if (readTime != null) {
            Map<String, String> params = new HashMap<>();
            params.put("book_id", String.valueOf(readTime.bookId));
            params.put("read_start", String.valueOf(readTime.startTime));
            params.put("read_end", String.valueOf(readTime.endTime));
            StatsUtils.dispatchEvent("reading_cycle", "reader", params);
            readStatsDao.deleteReadTimes(readTime);
            Logger.d(TAG, "statsAndRemove : " + readTime);
        }
    }

    public void insertReadHistory(final long uid, final long bookId, final long chapterId,
                                  final long startTime, final long endTime) {
        ReadHistory readHistory = new ReadHistory();
        readHistory.uid = uid;
        readHistory.bookId = bookId;
        readHistory.chapterId = chapterId;
        readHistory.startTime = startTime;
        readHistory.endTime = endTime;
        // The record is built on the caller's thread, and only the insert runs on an io thread.
        Single.just(readHistory).doOnSuccess(new Consumer<ReadHistory>() {
            @Override
            public void accept(ReadHistory history) throws Exception {
                insertReadHistory(history);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new EmptySubscriber<>());
    }

    public void scheduleUploadReadHistory(final long uid) {
        Single.just(true).doOnSuccess(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean b) throws Exception {
                uploadReadHistory(uid);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new EmptySubscriber<>());
    }

    /**
     * Synchronized on the manager together with uploadReadHistory, so an insert waits while an
     * upload reads, sends and deletes histories.
     */
    private synchronized void insertReadHistory(ReadHistory readHistory) {
        readStatsDao.insertReadHistory(readHistory);
    }

    private synchronized void uploadReadHistory(final long uid) {
        final List<ReadHistory> readHistories = readStatsDao.getReadHistories(uid);
        if (readHistories != null && !readHistories.isEmpty()) {

            String json = JsonUtil.toJson(readHistories);
            // An empty JSON string is logged and nothing is sent, so the rows stay for the next
            // upload.
            if (TextUtils.isEmpty(json)) {
                Logger.e(TAG, "uploadReadHistory: json is empty");
                return;
            }

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            // uploadReadDetail runs on this io thread and its result is checked directly. The
            // fetched rows are deleted by id only when that result reports success; otherwise all
            // of them are kept and sent again on the next upload.
            if (statsService.uploadReadDetail(requestBody).isSuccess()) {
                readStatsDao.deleteReadHistories(readHistories.toArray(new ReadHistory[0]));
            }
        }
    }

    private void scheduleTotalReadTimeUpdate(final long uid, final boolean isFree, final long openTime, final long closeTime) {

        if (uid == -1) return;

        String days = formatDay(openTime);
        String today = formatDay(ElapsedTimeUtil.getElapsedTime());
        // Only spans whose start formats to today's day string are counted; any other span is
        // dropped.
        if (!TextUtils.equals(today, days)) {
            return;
        }

        // Duration is computed on the caller's thread before the hop to io. For example, open 5000
        // and close 6000 add 1000 to today's total.
        final long duration = closeTime - openTime;
        Single.just(true).doOnSuccess(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean f) throws Exception {
                updateTotalReadTime(uid, duration, isFree);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new EmptySubscriber<>());
    }


    /**
     * Synchronized so two updates cannot both read today's row and overwrite each other's sum.
     */
    private synchronized void updateTotalReadTime(final long uid, long duration, boolean isFree) {
        List<TotalReadTime> totalReadTimeList = readStatsDao.getTotalReadTimes(uid);

        Logger.d(TAG, "updateTotalReadTime: uid = " + uid + ", totalTime = " + duration + ", list = " + totalReadTimeList);

        String today = formatDay(ElapsedTimeUtil.getElapsedTime());
        TotalReadTime todayReadTime = null;
        for (TotalReadTime totalReadTime : totalReadTimeList) {
            if (TextUtils.equals(today, totalReadTime.day)) {
                todayReadTime = totalReadTime;
                break;
            }
        }

        // With no row for today, a new one is inserted, and its freeTotalTime is set only when
        // isFree.
        if (todayReadTime == null) {
            TotalReadTime totalReadTime = new TotalReadTime();
            totalReadTime.uid = uid;
            totalReadTime.day = today;
            totalReadTime.totalTime = duration;
            if (isFree) {
                totalReadTime.freeTotalTime = duration;
            }
            readStatsDao.insertTotalReadTime(totalReadTime);
        } else {
            // Example: today's row holds total 300 and free 100. A span of 60 with isFree true
            // gives 360 and 160; with isFree false it gives 360 and 100.
            todayReadTime.totalTime += duration;
            if (isFree) {
                todayReadTime.freeTotalTime += duration;
            }
            readStatsDao.updateTotalReadTime(todayReadTime);
            // Removing today's row from the list keeps it out of the delete below.
            totalReadTimeList.remove(todayReadTime);
        }
        // Every other day's row for this uid is deleted, so after each update only today's total
        // remains. When today's row was just inserted, the list held only older rows.
        readStatsDao.deleteTotalReadTimes(totalReadTimeList);
    }

    public synchronized long getFreeReadTimeToday(final long uid) {
        String today = formatDay(ElapsedTimeUtil.getElapsedTime());
        TotalReadTime todayReadTime = readStatsDao.getTotalReadTime(uid, today);
        // With no row for today, this returns 0, as getTotalReadTimeToday does.
        return todayReadTime == null ? 0 : todayReadTime.freeTotalTime;
    }

    public synchronized long getTotalReadTimeToday(final long uid) {
        String today = formatDay(ElapsedTimeUtil.getElapsedTime());
        TotalReadTime todayReadTime = readStatsDao.getTotalReadTime(uid, today);
        return todayReadTime == null ? 0 : todayReadTime.totalTime;
    }

    public synchronized long getCurrentReadDuration(final long uid) {
        String today = formatDay(ElapsedTimeUtil.getElapsedTime());
        ReadTime readTime = readStatsDao.getReadTimeByDay(uid, today);
        // Returns the length of today's latest-ending session row, end minus start, or 0 without
        // one. A flush deletes the row, so this drops to 0 afterwards.
        return readTime == null ? 0 : (readTime.endTime - readTime.startTime);
    }

    public void stopReading(long uid, Book2 book, boolean force) {
        long readEndTime = ElapsedTimeUtil.getElapsedTime();
        // saveReadTime receives readStartTime before it is cleared below, and it checks the same
        // start-and-open-time condition itself.
        saveReadTime(uid, book, readStartTime, readEndTime, force);

        //书为空或者没打开过，不进行上报
        if ((readStartTime == 0) || (book == null || (book.getOpenTime() == 0))) {
            readStartTime = 0;
            return;
        }
        // 需要放到saveReadTime后，因为saveReadTime依赖该函数内更改的readStartTime
        addTotalReadTime2(uid, book, readStartTime, readEndTime);
        readStartTime = 0;
    }

    public void startReading() {
        // A second call before stopReading moves the start forward, and the earlier part of the
        // span is not counted.
        readStartTime = ElapsedTimeUtil.getElapsedTime();
    }

    public void resetReadStartTime() {
        readStartTime = 0;
    }

    /**
     * The day of time as a yyyyMMdd string. SimpleDateFormat is not thread-safe, and days are
     * formatted on the caller's thread and on io threads at once, so one format runs at a time.
     */
    private String formatDay(long time) {
        synchronized (mDateFormat) {
            return mDateFormat.format(new Date(time));
        }
    }
}
