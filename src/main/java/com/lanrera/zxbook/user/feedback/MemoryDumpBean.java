/*
 * Plain data holder with a single public long field and no behavior.
 */
package com.lanrera.zxbook.user.feedback;

public class MemoryDumpBean {
    public long openTime;//启动内存分析模式的时间
}
