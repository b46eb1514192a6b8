/*
 * Data access for auto-buy records: insert one record, delete a list of them, and query by user
 * id, optionally narrowed to a set of book ids.
 */
package com.lanrera.zxbook.user.setting.record;

import java.util.List;

public interface AutoBuyRecordDao {
    void insert(AutoBuyRecord history);

    void delete(List<AutoBuyRecord> histories);

    List<AutoBuyRecord> queryByUid(long uid);

    List<AutoBuyRecord> queryByUidAndBookIds(long uid, long[] bookIds);
}
