/*
 * Process-wide singleton over NotificationRecordDao, created at class load, which takes its DAO
 * from AppDatabase's getSettingHistoryDao. Records are keyed by user and book. A single lookup
 * queries with a one-element book id array and keeps the first hit, and deletes go through the
 * record objects themselves.
 */
package com.lanrera.zxbook.user.setting.record;

import com.lanrera.zxbook.common.db.AppDatabase;

import java.util.List;

public class NotificationRecordManager {
    private static NotificationRecordManager instance = new NotificationRecordManager();

    private NotificationRecordDao dao;

    public static NotificationRecordManager getInstance() {
        return instance;
    }

    private NotificationRecordManager() {
        this.dao = AppDatabase.getInstance().getSettingHistoryDao();
    }

    /**
     * bookId comes first here, while getRecord takes uid first.
     */
    public void addRecord(long bookId, long uid, boolean enabled) {
        NotificationRecord record = new NotificationRecord(uid, bookId, enabled);
        dao.insert(record);
    }

    public List<NotificationRecord> getRecords(long uid) {
        return dao.queryByUid(uid);
    }

    /**
     * Returns null when no row exists. If several rows match this user and book, only the first
     * one the query returns is used.
     */
    public NotificationRecord getRecord(long uid, long bookId) {
        List<NotificationRecord> historyList = dao.queryByUidAndBookIds(uid, new long[]{bookId});
        return (historyList == null || historyList.isEmpty()) ? null : historyList.get(0);
    }

    public void deleteRecord(NotificationRecord notificationRecord) {
        dao.delete(notificationRecord);
    }
}
