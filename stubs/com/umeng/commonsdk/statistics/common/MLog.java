// Stand-in for the Umeng common SDK's log switch (not served).
package com.umeng.commonsdk.statistics.common;

public class MLog {
    public static boolean DEBUG;
}
