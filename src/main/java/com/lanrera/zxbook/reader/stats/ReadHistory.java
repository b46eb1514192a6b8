/*
 * Record of one chapter visit with start and end times; id and uid are transient, so Java
 * serialization skips them.
 */
package com.lanrera.zxbook.reader.stats;

public class ReadHistory {
    public transient long id;
    public transient long uid;

    public long bookId;
    public long chapterId;

    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        // Labels chapterId as chapter and startTime as entryTime, and leaves out endTime.
        return "ReadHistory{" +
                "bookId=" + bookId +
                ", chapter=" + chapterId +
                ", entryTime=" +
                startTime +
                '}';
    }
}
