/*
 * Response body whose result flag tells UserTagManager to remember a behavior.
 */
package com.lanrera.zxbook.user.tag;

public class RecordResult {
    public boolean result;
}
