/*
 * Holds the reward reading-time status: how many receipts are left, whether one can be received
 * now, a deadline in ElapsedTimeUtil's time base, and when the status was last saved locally.
 */
package com.lanrera.zxbook.user.award;

import com.lanrera.android.utils.TimeUtil;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;

public class AdAwardBean {
    public int canReceiveTimes;
    public boolean canReceive;
    //currentTime + countDown
    public Long deadline;

    public long saveTime;

    /**
     * 免费阅读时间是否已过期
     */
    public boolean hasExpired() {
        // A missing deadline counts as expired.
        return deadline == null || deadline < ElapsedTimeUtil.getElapsedTime();
    }

    public long getEndTime() {
        // Returns 0 when there is no deadline.
        return deadline == null ? 0 : deadline;
    }

    public boolean isSaveToday() {
        // saveTime is stamped by AdAwardManager.saveAwardInfo; an unsaved bean keeps 0 here.
        return TimeUtil.isSameDay(saveTime, ElapsedTimeUtil.getElapsedTime());
    }
}
