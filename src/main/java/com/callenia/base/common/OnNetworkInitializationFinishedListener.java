package com.callenia.base.common;

/**
 * Told when an ad network's initialization ({@link AdapterConfiguration#initializeNetwork}) has finished.
 */
public interface OnNetworkInitializationFinishedListener {
}
