/*
 * Mutable record of one download: source URL, target file path, total size, thread count,
 * per-range parts, status, and whether mobile data is allowed. The accessors only store and return
 * fields, with no checks. RecordDatabase fills and persists these records. Downloader creates one
 * for each new URL and sets only the URL, threads and path, so size, parts, status and
 * enableMobile keep their defaults (0, null, 0, false) until set elsewhere.
 */
package com.lanrera.android.downloader;

import java.util.List;

public class DownloadInfo {

    private String url;
    private String path;
    private long size;
    private int threads;
    private List<DownloadPart> parts;
    private int status;
    private boolean enableMobile;

    public void setThreads(int threads) {
        this.threads = threads;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParts(List<DownloadPart> parts) {
        this.parts = parts;
    }

    public void setEnableMobile(boolean enableMobile) {
        this.enableMobile = enableMobile;
    }

    public boolean isEnableMobile() {
        return enableMobile;
    }

    public String getUrl() {

        return url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public int getThreads() {
        return threads;
    }

    public String getPath() {
        return path;
    }

    public List<DownloadPart> getParts() {
        return parts;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "DownloadRecord{" +
                ", mUrl='" + url + '\'' +
                ", mPath='" + path + '\'' +
                ", mSize=" + size +
                ", mThreads=" + threads +
                ", mParts=" + parts +
                ", mStatus=" + status +
                ", mEnableMobile=" + enableMobile +
                '}';
    }

    /**
     * One byte range of the target file, with its start and end offsets, how far it has
     * progressed, and an error code that defaults to 0.
     */
    public static class DownloadPart {
        private long start;
        private long end;
        private long progress;
        private int error = 0;

        public long getStart() {
            return start;
        }

        public void setError(int error) {
            this.error = error;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public long getProgress() {
            return progress;
        }

        public void setProgress(long progress) {
            this.progress = progress;
        }

        public int getError() {
            return error;
        }

        /**
         * A part counts as finished when progress minus 1 equals end minus start, or when any
         * nonzero error is set. For example, start 0, end 99 and progress 100 gives 99 == 99. A
         * failed part therefore also reports finished.
         */
        public boolean isFinished() {
            return getEnd() - getStart() == getProgress() - 1 || getError() != 0;
        }

        @Override
        public String toString() {
            return "Part{" +
                    "mStart=" + start +
                    ", mEnd=" + end +
                    ", mProgress=" + progress +
                    ", mError=" + error +
                    '}';
        }
    }
}
