/*
 * Holds a user's label, VIP and subsidy flags, and when they were last fetched; needUpdate decides
 * whether to fetch them again. A refresh is due when nothing was ever fetched, when the fetch fell
 * on another day of the month, or when the last fetch failed and more than five minutes have
 * passed. Callers record a fetch through setUpdateTime and setError.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.utils.ElapsedTimeUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UserInfo {
    /**
     * 5 × 60 × 1000 = 300000 ms, which is five minutes.
     */
    private static final long UPDATE_INTERVAL = 5 * 60 * 1000;

    /**
     * Stays USER_LABEL_UNKNOWN until a fetched value is assigned.
     */
    public int userLabel = USER_LABEL_UNKNOWN;
    public static final int USER_LABEL_UNKNOWN = -1;
    public static final int USER_LABEL_DEFAULT = 0;
    public static final int USER_LABEL_LOW = 1;
    public static final int USER_LABEL_MIDDLE = 2;
    public static final int USER_LABEL_HIGH = 3;

    public boolean vip = false;
    public boolean subsidy = false;
    public long updateTime;
    public boolean error;
    public boolean newUser; //是否为新用户
    public boolean hadRecharge; //是否充值过

    @Override
    public String toString() {
        return "UserInfo{" +
                "userLabel=" + userLabel +
                ", vip=" + vip +
                ", subsidy=" + subsidy +
                ", updateTime=" + updateTime +
                '}';
    }

    public boolean needUpdate() {
        // An updateTime of 0 means no fetch was recorded, so a refresh is always due.
        if (updateTime == 0) {
            return true;
        }

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(updateTime);
        int updateDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The current time comes from ElapsedTimeUtil and is read as milliseconds, the same as
        // updateTime.
        calendar.setTimeInMillis(ElapsedTimeUtil.getElapsedTime());
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (updateDay != currentDay) {
            return true;
        }

        // On the same day, a refresh is due only after a failure. For example, with error set and
        // updateTime 10:00, at 10:04 the gap is 240000 ≤ 300000, giving false; at 10:06 it is
        // 360000, giving true.
        return error && (ElapsedTimeUtil.getElapsedTime() - updateTime) > UPDATE_INTERVAL;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
