package com.callenia.base.common;

/**
 * Represents the various formats of ads.
 */

public enum AFormat {

    /**
     * The {@link #BANNER} format represents ads that are typically positioned at the top
     * or the bottom of the screen.
     */
    BANNER,

    /**
     * The {@link #INTERSTITIAL} format represents ads that are fullscreen-enabled.
     */
    INTERSTITIAL,

    /**
     * The {@link #NATIVE} format represents ads that are contained within other content
     * within their parent app.
     */
    NATIVE,

    /**
     * The {@link #REWARDED_VIDEO} format represents fullscreen-enabled ads that reward the user.
     */
    REWARDED_VIDEO
}
