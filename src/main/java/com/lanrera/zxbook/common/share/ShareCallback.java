/*
 * Receives the final outcome of a share; ShareManager calls every registered callback on the main
 * thread with the ShareInfo that was shared.
 */
package com.lanrera.zxbook.common.share;

public interface ShareCallback {
    /**
     * 成功
     */
    void onComplete(ShareInfo info);
    /**
     * 错误
     */
    void onError(ShareInfo info, Throwable throwable);
    /**
     * 取消
     */
    void onCancel(ShareInfo info);

}
