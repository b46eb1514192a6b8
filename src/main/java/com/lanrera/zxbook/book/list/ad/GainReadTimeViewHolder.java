/*
 * Binds a GainReadTimeItem into a list row with a used/total counter, a countdown TimeView and a
 * gain button. onBind casts the item and hands it to bindItem, which picks one of three button
 * states: login prompt, quota used up, or available. The item itself is changed: hasExposed is set
 * after the first exposure event, so binding the same item again does not send that event again. A
 * click goes to the ArchViewHolder onClick with GAIN_FREE_READ_TIME and then logs a stats event
 * using the same is_login map as the exposure event.
 */
package com.lanrera.zxbook.book.list.ad;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.config.AdConfig;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.TimeView;

import java.util.HashMap;
import java.util.Map;

public class GainReadTimeViewHolder extends ArchViewHolder {
    @BindView(R.id.timer)
    TimeView mTimeView;
    @BindView(R.id.tv_count)
    TextView mTvCount;
    @BindView(R.id.btn_gain_free_read_time)
    TextView mBtnGainFreeReadTime;

    public GainReadTimeViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        // The cast assumes this holder only ever receives GainReadTimeItem instances; any other
        // BaseItem throws ClassCastException here.
        bindItem((GainReadTimeItem) item, position);
    }

    protected void bindItem(GainReadTimeItem item, int position){
        mTimeView.setExcludeSpace(true);
        // Logged-out users always see zero used: with usedCount 3 and totalCount 5 the counter
        // shows 0/5 when logged out and 3/5 when logged in.
        int count = item.isLogin?item.usedCount:0;
        String countStr = count + "/" + item.totalCount;
        mTvCount.setText(countStr);
        if(item.isLogin){
            //正在设置一个时间,Jet时间和要设置的时间
            long elapsedTime = ElapsedTimeUtil.getElapsedTime();
            mTimeView.setJet(elapsedTime);
            mTimeView.setTargetTime(item.endTime);
            // Quota used up, e.g. 5/5: setting the countdown listener to null replaces any
            // listener left from an earlier bind of this reused holder, so it cannot re-enable the
            // disabled button.
            if(item.usedCount>=item.totalCount){
                mBtnGainFreeReadTime.setEnabled(false);
                mBtnGainFreeReadTime.setText("今日已领完");
                mTimeView.setOnCountDownOverListener(null);
                mBtnGainFreeReadTime.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_20));
            }else{
                mBtnGainFreeReadTime.setTextColor(ResourceUtil.getColor2(R.color.zx_color_red_100));
                // CountDownOver监听
                mBtnGainFreeReadTime.setEnabled(true);
                mBtnGainFreeReadTime.setText(AdConfig.GAIN_READ_TIME_BTN_TEXT.getValue());
                mTimeView.setOnCountDownOverListener(()->{
                    enableGainButton();
                });
            }
        }else{
            mTimeView.setJet(0);
            mTimeView.setTargetTime(0);
            mBtnGainFreeReadTime.setTextColor(ResourceUtil.getColor2(R.color.zx_color_red_100));
            mBtnGainFreeReadTime.setText("请先登录");
            // Stays enabled so the tap still reaches onGainButtonClick, which passes on the item
            // with isLogin false.
            mBtnGainFreeReadTime.setEnabled(true);
        }
        Map<String,String> map = new HashMap<>();
        map.put("is_login", String.valueOf(item.isLogin));
        mBtnGainFreeReadTime.setOnClickListener(v->onGainButtonClick(item,position,map,v));
        if(!item.hasExposed){
            StatsUtils.dispatchEvent("gain_free_read_time_exposed","choiceness",map);
            item.hasExposed = true;
        }

    }

    private void enableGainButton() {
        mBtnGainFreeReadTime.setEnabled(true);
    }

    private void onGainButtonClick(GainReadTimeItem item,int position, Map<String, String> map, View v) {
        onClick(ArchClickListener.Action.GAIN_FREE_READ_TIME,item,position);
        StatsUtils.logAndDispatchEvent("click_gain_free_read_time","choiceness",map);
    }
}
