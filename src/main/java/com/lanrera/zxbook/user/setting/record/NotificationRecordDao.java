/*
 * Data access for notification records: insert one, delete any number, and query by user id,
 * optionally narrowed to a set of book ids.
 */
package com.lanrera.zxbook.user.setting.record;

import java.util.List;

public interface NotificationRecordDao {

    void insert(NotificationRecord record);

    void delete(NotificationRecord... record);

    List<NotificationRecord> queryByUid(long uid);

    List<NotificationRecord> queryByUidAndBookIds(long uid, long[] bookIds);
}
