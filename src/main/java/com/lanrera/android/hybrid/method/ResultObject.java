/*
 * Holds the value and the request serial sent back to JavaScript; res_sn carries the call's req_sn
 * and stays null for notifyWeb events.
 */
package com.lanrera.android.hybrid.method;

/**
 * Hybrid name/value JavaScript返回值
 *
 */
public class ResultObject {
    private Object value = null;

    private String res_sn = null;

    public String getRes_sn() {
        return this.res_sn;
    }

    public Object getValue() {
        return this.value;
    }

    public void setRes_sn(String res_sn) {
        this.res_sn = res_sn;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
