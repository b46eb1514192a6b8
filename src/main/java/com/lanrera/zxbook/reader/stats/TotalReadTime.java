/*
 * Holds one user's total reading time for a day, split into totalTime and freeTotalTime; unlike
 * the other stats records, its id is not transient.
 */
package com.lanrera.zxbook.reader.stats;

public class TotalReadTime {
    public long id;

    public long uid;
    public String day;

    public long totalTime;
    public long freeTotalTime;

    @Override
    public String toString() {
        return "TotalReadTime{" +
                "id=" + id +
                ", uid=" + uid +
                ", day='" + day + '\'' +
                ", totalTime=" + totalTime +
                ", freeTotalTime=" + freeTotalTime +
                '}';
    }
}
