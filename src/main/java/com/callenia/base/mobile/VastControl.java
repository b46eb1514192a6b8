/*
 * Holds the video playback settings that Gson reads from JSON: whether a close button shows during
 * playback, whether CTA info shows when playback ends, and when the close button appears.
 * getPlayingShowCloseOffsetMillis turns the stored offset text into milliseconds for a given video
 * length. The text can be an absolute offset or a percentage, and the result is capped at the
 * video length.
 */
package com.callenia.base.mobile;

import com.callenia.base.common.logging.MobiLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//视频设置,来自回传信息
public class VastControl implements Serializable{

    private static final long serialVersionUID = 1L;

    @SerializedName("control_playing_show_close")
    @Expose
    private Boolean mPlayingShowClose = false;  //播放中是否显示关闭按钮
    @SerializedName("control_playend_show_cta")
    @Expose
    private Boolean mPlayendShowCta = false;    //是否显示cta信息
    @SerializedName("control_playing_show_close_offset")
    @Expose
    private String mPlayingShowCloseOffset;     //播放中显示关闭按钮的时间

    public Boolean getPlayingShowClose() {
        return mPlayingShowClose;
    }

    public void setPlayingShowClose(Boolean playingShowClose) {
        mPlayingShowClose = playingShowClose;
    }

    public Boolean getPlayendShowCta() {
        return mPlayendShowCta;
    }

    public void setPlayendShowCta(Boolean playendShowCta) {
        mPlayendShowCta = playendShowCta;
    }

    /**
     * Returns a fresh instance with both flags false and no offset, so
     * getPlayingShowCloseOffsetMillis on it returns null.
     */
    public static VastControl getInstanceNull() {
        return new VastControl();
    }

    public String getPlayingShowCloseOffset() {
        return mPlayingShowCloseOffset;
    }

    public void setPlayingShowCloseOffset(String playingShowCloseOffset) {
        mPlayingShowCloseOffset = playingShowCloseOffset;
    }

    /**
     * Returns null when no offset is set, when the text is in neither recognised format, or when
     * the absolute parse yields null. Otherwise it returns the offset, capped so it never exceeds
     * videoDurationMillis.
     */
    public Integer getPlayingShowCloseOffsetMillis(final int videoDurationMillis) {
        if (mPlayingShowCloseOffset == null) {
            return null;
        }

        Integer offsetMillis = null;
        if (VastAbsoluteProgressTracker.isAbsoluteTracker(mPlayingShowCloseOffset)) {
            offsetMillis = VastAbsoluteProgressTracker.parseAbsoluteOffset(mPlayingShowCloseOffset);
        } else if (VastFractionalProgressTrackerTwo.isPercentageTracker(mPlayingShowCloseOffset)) {
            // Intermediate result is true percentage offset from 0 to 1
            float skipOffsetPercentage = Float.parseFloat(mPlayingShowCloseOffset.replace("%", ""));
            // Example: "25%" with videoDurationMillis 8000 becomes 25 / 100 = 0.25, and
            // Math.round(8000 * 0.25) gives 2000. If the text left after removing "%" is not a
            // number, Float.parseFloat throws NumberFormatException, and nothing here catches it.
            skipOffsetPercentage = skipOffsetPercentage / 100;
            offsetMillis = Math.round(videoDurationMillis * skipOffsetPercentage);
        } else {
            MobiLog.log(MobiLog.SdkLogEvent.CUSTOM,
                    String.format("Invalid VAST skipoffset format: %s",
                            mPlayingShowCloseOffset));
            // Text in neither format is logged, and null is returned before the length cap.
            return null;
        }
        // If the skip offset value is greater than the video length, set it to the video length.
        if (offsetMillis != null)
            return (offsetMillis < videoDurationMillis) ? offsetMillis : videoDurationMillis;
        else
            return null;

    }
}
