/*
 * Holds reading time for one user, book and day string, as a start and an end time; only id is
 * transient, so uid is serialized here.
 */
package com.lanrera.zxbook.reader.stats;

public class ReadTime {
    public transient long id;

    public long uid;
    public String day;
    public long bookId;

    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        return "ReadTime{" +
                "id=" + id +
                ", uid=" + uid +
                ", day='" + day + '\'' +
                ", bookId=" + bookId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
