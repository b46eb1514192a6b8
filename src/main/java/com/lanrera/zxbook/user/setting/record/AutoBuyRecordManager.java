/*
 * Process-wide singleton over AutoBuyRecordDao that keys auto-buy records by user and book. The
 * instance is created when the class loads and fetches its DAO from AppDatabase at that moment.
 * Per-book checks and deletes query with a one-element book id array.
 */
package com.lanrera.zxbook.user.setting.record;

import com.lanrera.zxbook.common.db.AppDatabase;

import java.util.List;

public class AutoBuyRecordManager {
    private static AutoBuyRecordManager instance = new AutoBuyRecordManager();

    private AutoBuyRecordDao dao;

    public static AutoBuyRecordManager getInstance() {
        return instance;
    }

    private AutoBuyRecordManager() {
        this.dao = AppDatabase.getInstance().getSettingRecordDao();
    }

    /**
     * The arguments here are bookId then uid, while the DAO queries take uid first.
     */
    public void addRecord(long bookId, long uid, String bookName) {
        AutoBuyRecord record = new AutoBuyRecord(uid, bookId, bookName);
        dao.insert(record);
    }

    public void deleteRecords(long bookId, long uid) {
        // Every row for this user and book is deleted, so duplicate records go too. The delete is
        // skipped when nothing matches.
        List<AutoBuyRecord> historyList = dao.queryByUidAndBookIds(uid, new long[]{bookId});
        if (historyList != null && !historyList.isEmpty()) {
            dao.delete(historyList);
        }
    }

    public List<AutoBuyRecord> getRecords(long uid) {
        return dao.queryByUid(uid);
    }

    public boolean hasRecords(long bookId, long uid) {
        List<AutoBuyRecord> historyList = dao.queryByUidAndBookIds(uid, new long[]{bookId});
        return historyList != null && !historyList.isEmpty();
    }
}
