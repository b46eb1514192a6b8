/*
 * Holds string constants that name ad types. These are plain values with no behaviour, and code
 * that reads them matches on the exact text.
 */
package com.callenia.base.common;

/**
 * ATypes represent the various types of ads that can be requested, including custom events.
 */

public class AType {
    /**
     * An ATYPE of {@link #HTML} is used to render html ads.
     */
    public static final String HTML = "html";

    /**
     * An ATYPE of {@link #MRAID} is used to render MRAID ads, which are abstractions
     * of {@link #HTML} ads.
     */
    public static final String MRAID = "mraid";

    /**
     * An ATYPE of {@link #INTERSTITIAL} targets generic interstitial ads.
     */
    public static final String INTERSTITIAL = "interstitial";

    /**
     * An ATYPE of {@link #REWARDED_VIDEO} targets rewarded video interstitial ads.
     */
    public static final String REWARDED_VIDEO = "rewarded_video";

    /**
     * An ATYPE of {@link #REWARDED_PLAYABLE} targets rewarded HTML5 playable interstitial ads.
     */
    public static final String REWARDED_PLAYABLE = "rewarded_playable";

    /**
     * An ATYPE of {@link #VIDEO_NATIVE} targets interstitial ads that render a native ui component.
     */
    public static final String VIDEO_NATIVE = "json_video";

    /**
     * STATIC_NATIVE and VIDEO_NATIVE share a prefix. A check must compare whole strings, not
     * prefixes, or it would mistake one for the other.
     */
    public static final String STATIC_NATIVE = "json";

    public static final String CLEAR = "clear";
    public static final String CUSTOM = "custom";
}
