/*
 * Refreshes a PageView every 15 seconds on the main thread, using Handler messages with what == 1.
 * scheduleRefresh replaces any pending message, so only one is queued at a time. handleMessage
 * finishes the page turn and redraws only when neither auto-read nor speech is on, and it
 * reschedules itself in every case, so the cycle repeats until cancelRefresh or release.
 */
package com.lanrera.zxbook.reader.paint;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrera.zxbook.reader.animation.PageView;
import com.lanrera.zxbook.reader.config.ReadingConfig;

/**
 * 15秒自动刷新页面
 */
public class AutoRefreshTimer implements Handler.Callback {
    private Handler handler;
    private PageView pageRefresher;

    public AutoRefreshTimer(PageView pageRefresher) {
        this.pageRefresher = pageRefresher;
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    public void scheduleRefresh() {
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        // The removal above leaves exactly one delayed message, so repeated calls push the next
        // refresh back to 15 seconds from the latest call.
        handler.sendEmptyMessageDelayed(1, 15000);
    }

    public void cancelRefresh() {
        handler.removeMessages(1);
    }

    public void release() {
        handler.removeMessages(1);
        pageRefresher = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (pageRefresher == null) {
            // After release a message that was already being dispatched lands here and returns
            // without rescheduling, which ends the cycle.
            return true;
        }

        if (msg.what == 1) {
            if (!ReadingConfig.getInstance().isAutoRead() && !ReadingConfig.getInstance().isSpeechEnabled()) {
                // 没有在自动阅读模式和语音模式，可以直接就结束滑动
                pageRefresher.finishTurn();
                pageRefresher.refreshPages();
            }
            // 不管哪种模式，都需要重启动AutoRefreshTimer
            scheduleRefresh();
        }
        return true;
    }
}
