/*
 * Holds one process-wide media ID and media key. getInstance returns the single Media that the
 * nested Holder class builds on first use, and each setter logs the old and new value before
 * replacing it.
 */
package com.mirenor.client.media;

import com.obmevel.android.common.log.LOG;

public class Media {

    private static final String TAG = "Media";

    /**
     * Starts as an empty string, so the getter returns "" rather than null until a setter runs.
     */
    private String mMediaId = "";

    private String mMediaKey = "";

    private Media() {
    }

    public static Media getInstance() {
        return Holder.INSTANCE;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public void setMediaId(String mediaId) {
        LOG.i(TAG, "set media ID: " + mMediaId + " >> " + mediaId);
        mMediaId = mediaId;
    }

    public String getMediaKey() {
        return mMediaKey;
    }

    public void setMediaKey(String mediaKey) {
        LOG.i(TAG, "set media key: " + mMediaKey + " >> " + mediaKey);
        mMediaKey = mediaKey;
    }

    private static class Holder {

        private static final Media INSTANCE = new Media();
    }
}
