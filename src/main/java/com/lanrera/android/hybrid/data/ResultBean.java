/*
 * Holds one success flag, false until set; isSuccess and isResult both return it.
 */
package com.lanrera.android.hybrid.data;

public class ResultBean {
    private boolean result = false;

    public boolean isResult() {
        return result;
    }

    public boolean isSuccess() {
        return isResult();
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
