/*
 * Dialog in the reader that reports progress toward the next reading reward. onCreate compares
 * readMillis with the time the next step needs and picks one of three messages: all steps done,
 * reward earned, or minutes still to read. When earned, the button reads 领取 and runs the listener
 * from setReceiveAwardListener before dismissing; otherwise it reads 确定 and only dismisses. Both
 * show and the button click send stats events.
 */
package com.lanrera.zxbook.reader.entrance;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.DisplayUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ReadAwardDialog extends Dialog {
    private ReadAwardBean awardBean;
    private View.OnClickListener receiveListener;
    private long readMillis;
    private long readMinutes;
    /**
     * Set in onCreate only when the time read passes the next step's requirement; it picks the
     * button text and whether the receive listener runs.
     */
    private boolean awarded;
    private Activity activity;

    public ReadAwardDialog(Activity context, ReadAwardBean awardBean, long readMillis) {
        super(context, R.style.Zx_CommonDialogTheme);
        this.activity = context;
        this.awardBean = awardBean;
        this.readMillis = readMillis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zx_dialog_free_read_award);
        Button btnConfirm = findViewById(R.id.btn_confirm);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvMsg = findViewById(R.id.tv_msg);
        tvTitle.setText(awardBean.taskName);
        // With NONE_AWARD (-1) waitMillis comes out negative, but it is only compared after the
        // NONE_AWARD case is handled.
        int nextAwardMinutes = awardBean.getNextAwardMinutes();
        long waitMillis = TimeUnit.MINUTES.toMillis(nextAwardMinutes);
        // Truncates to whole minutes: 630000 ms gives 10.
        readMinutes = TimeUnit.MILLISECONDS.toMinutes(readMillis);
        String rewardValue = "0";
        String rewardUnit = "";
        if (nextAwardMinutes != ReadAwardBean.NONE_AWARD) {
            ReadAwardBean.DailyAwardConfig dailyAward = awardBean.taskTodayInfo;
            // The index is within bounds because getNextAwardMinutes returned a step only when
            // todayExecTimes is below the array length.
            ReadAwardBean.ReadScoreExt scoreExt = dailyAward.readScoreExts[dailyAward.todayExecTimes];
            // Points take priority over money; if neither is positive the value stays 0 with an
            // empty unit.
            if (scoreExt.score > 0) {
                rewardUnit = "积分";
                rewardValue = String.valueOf(scoreExt.score);
            } else if (scoreExt.money > 0) {
                rewardUnit = "元红包";
                // money is divided by 100 and printed with at most two decimals: 150 shows as 1.5,
                // 100 as 1, 5 as 0.05.
                float money = scoreExt.money / 100F;
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                rewardValue = decimalFormat.format(money);
            }
        }
        String msg;
        if (nextAwardMinutes == ReadAwardBean.NONE_AWARD) {
            int zx_color_black_40 = AppUtils.getColor(R.color.zx_color_black_40);
            tvMsg.setTextColor(zx_color_black_40);
            msg = AppUtils.getString(R.string.zx_reader_free_read_award_complete, rewardUnit);
        } else if (waitMillis < readMillis) {
            awarded = true;
            msg = AppUtils.getString(R.string.zx_reader_free_read_award_success, readMinutes, rewardValue,
                    rewardUnit);
        } else {
            // Uses truncated minutes: after 7.9 minutes read against a 10-minute step it reports 3
            // minutes left.
            long diffTime = nextAwardMinutes - readMinutes;
            msg = AppUtils.getString(R.string.zx_reader_free_read_award_fail, readMinutes, diffTime,
                    rewardValue, rewardUnit);
        }
        btnConfirm.setText(awarded ? "领取" : "确定");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (awarded && receiveListener != null) {
                    receiveListener.onClick(v);
                }
                Map<String, String> params = new HashMap<>();
                // The event records the button label, which separates receive clicks from plain
                // confirmations.
                params.put("type", btnConfirm.getText().toString());
                StatsUtils.dispatchEvent("click_free_read_award_dialog_button", "reader", params);
                dismiss();
            }
        });
        tvMsg.setText(msg);
    }

    public void setReceiveAwardListener(View.OnClickListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    @Override
    public void show() {
        // Stretches the dialog window to the full screen width after showing; the exposure event
        // is sent on every show call.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int screenWidth = DisplayUtil.getScreenWidth(activity);
        params.width = screenWidth;
        window.setAttributes(params);
        StatsUtils.dispatchEvent("free_read_award_dialog_exposed", "reader", (Map<String, String>) null);
    }
}
