// Stand-in for the Umeng common SDK's internal debug switch (not served).
package com.umeng.commonsdk.statistics.common;

public class e {
    public static boolean a;
}
