/*
 * Click listener that passes a click on to onThrottledClick only when at least intervalMillis
 * (default 1000) have passed since the last click it passed on.
 */
package com.lanrera.zxbook.base.arch;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    public long lastClickTime;
    public int intervalMillis;

    public ThrottledClickListener(){
        this(1000);
    }

    public ThrottledClickListener(int i){
        intervalMillis=i;
    }

    @Override
    public final void onClick(View v) {
        // Zero means no click has passed yet, so the first click always goes through.
        if (lastClickTime==0){
            lastClickTime=System.currentTimeMillis();
            onThrottledClick(v);
            return;
        }
        // With 1000 ms, after a click passes at time 0, a click at 500 is dropped and a click at
        // 1000 passes and restarts the interval.
        if (System.currentTimeMillis()-lastClickTime>=intervalMillis){ //超过指定间隔才接受点击
            lastClickTime=System.currentTimeMillis();
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
