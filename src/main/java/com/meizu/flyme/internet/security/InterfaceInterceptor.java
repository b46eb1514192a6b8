/*
 * Rate-limits calls identified by a string tag. Each registered tag has a counter that invoke
 * raises until it reaches a threshold, after which invoke answers false. Tags are registered by
 * name, or by scanning a class's methods for the Interceptor annotation. Every entry lives in one
 * static map shared by all callers. For each full interval since the window began, the count is
 * halved, so a tag gets budget back over time. Tags that were never registered are not limited.
 */
package com.meizu.flyme.internet.security;

import android.text.TextUtils;

import com.meizu.flyme.internet.log.Logger;
import com.meizu.flyme.internet.security.annotation.Interceptor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class InterfaceInterceptor {
    private static Map<String, Entry> sInterfaceMap = new HashMap<String, Entry>();

    private static class Entry {
        /**
         * -1 marks a tag never invoked, so its first invoke only starts the window.
         */
        long mFirstInvokedTimeMillis = -1;
        int mCurrentInvoked = 0;
        int mThreshold = 0;
        long mInterval = 0;

        Entry(long interval) {
            mInterval = interval;
        }
    }


    // in millisecond, 5min, 300*1000
    private static final long REFRESH_INTERVAL = 5 * 60 * 1000;

    public static void register(String tag, int threshold) {
        register(tag, threshold, REFRESH_INTERVAL);
    }

    /**
     * Registering a tag that already exists changes only its threshold; the old interval and the
     * count so far are kept.
     */
    public static void register(String tag, int threshold, long interval) {
        Entry entry = sInterfaceMap.get(tag);
        if (entry == null) {
            entry = new Entry(interval);
            sInterfaceMap.put(tag, entry);
        }
        entry.mThreshold = threshold;
    }

    /**
     * The tag falls back to the method name when the annotation's tag is empty. A negative
     * threshold becomes 0, which makes every invoke return false. A non-positive interval falls
     * back to five minutes.
     */
    public static void register(Class<?> receiver) {
        Method[] methods = receiver.getDeclaredMethods();
        int length = methods.length;
        Method method = null;
        for (int j = 0; j < length; j++) {
            method = methods[j];
            Interceptor i = method.getAnnotation(Interceptor.class);
            if (i != null) {
                String tag = i.tag();
                if (TextUtils.isEmpty(tag)) {
                    tag = method.getName();
                }
                int maxInvoke = i.threshold();
                if (maxInvoke < 0) {
                    maxInvoke = 0;
                }
                long interval = i.interval();
                if (interval <= 0) {
                    interval = REFRESH_INTERVAL;
                }
                register(tag, maxInvoke, interval);
            }
        }
    }

    public static void unregister(String tag) {
        sInterfaceMap.remove(tag);
    }

    /**
     * Derives tags the same way as the class-based register, so it removes the entries that
     * register would create for this class.
     */
    public static void unregister(Class<?> receiver) {
        Method[] methods = receiver.getDeclaredMethods();
        int length = methods.length;
        Method method = null;
        for (int j = 0; j < length; j++) {
            method = methods[j];
            Interceptor i = method.getAnnotation(Interceptor.class);
            if (i != null) {
                String tag = i.tag();
                if (TextUtils.isEmpty(tag)) {
                    tag = method.getName();
                }
                unregister(tag);
            }
        }
    }

    /**
     * Returns true for unknown tags, and false for any tag whose threshold is 0 or less.
     */
    public static boolean invoke(String tag) {
        boolean canContinue = true;

        Entry entry = sInterfaceMap.get(tag);
        if (entry != null) {
            if (entry.mThreshold > 0) {
                long now = System.currentTimeMillis();
                if (entry.mFirstInvokedTimeMillis == -1) {
                    entry.mFirstInvokedTimeMillis = now;
                } else {
                    // Counts the whole intervals elapsed since the window start. Example: with
                    // interval 300000 ms and 750000 ms elapsed, delta is 2, so a count of 8
                    // becomes 8 >> 2 = 2 and the window restarts now.
                    long delta = (now - entry.mFirstInvokedTimeMillis) / entry.mInterval;
                    if (delta > 0) {
                        entry.mFirstInvokedTimeMillis = now;
                        // positive integral division 2^
                        // k==>k*(1/2)*(1/2)*...*(1/2)==>k>>1+>>1+...+>>1
                        entry.mCurrentInvoked = entry.mCurrentInvoked >> ((int) delta);
                    }
                }
                // The check comes after the decay, and a refused call does not add to the count.
                // With threshold 3, the fourth call in one window returns false.
                if (entry.mCurrentInvoked < entry.mThreshold) {
                    entry.mCurrentInvoked++;

                } else {
                    canContinue = false;
                }
            } else {
                canContinue = false;
            }
            Logger.i("InterfaceInterceptor","invoke " + tag + " <" + entry.mCurrentInvoked + "," + entry.mThreshold + ">");
        }

        return canContinue;
    }
}
