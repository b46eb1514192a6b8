/*
 * Abstract rewarded playable custom event that adds nothing to CustomEventRe.
 */
package com.callenia.revideo.mobile;

public abstract class CustomEventRewardedPlayable extends CustomEventRe {
}
