/*
 * Values for a notification progress bar: maximum, current progress, and whether the bar is
 * indeterminate.
 */
package com.lanrera.zxbook.base.push.notification;

public class ProgressInfo {

    public int max, progress;
    public boolean indeterminate;

    public ProgressInfo(int max, int progress, boolean indeterminate) {
        this.max = max;
        this.progress = progress;
        this.indeterminate = indeterminate;
    }
}
