package com.quarivik.android.common.utils;

/**
 * The same static log as com.obmevel.android.common.log.LOG, under this package's name.
 */
public class LOG extends com.obmevel.android.common.log.LOG {
}
