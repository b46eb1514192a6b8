/*
 * Bottom-anchored, full-width exit prompt shown in one of two modes: a recommend-window mode built
 * from a RecommendDialogBean, or a score mode built from a score string. onCreate needs the
 * ExitManager config. With it, the message is chosen and the receive and exit buttons are wired to
 * log a stats event, dismiss and call the ExitListener. An optional switch writes ExitManager's
 * shown-today flag. Message text comes from the config's ext JSON when present and falls back to
 * string resources.
 */
package com.lanrera.zxbook.main.exit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import java.util.Map;

import org.json.JSONObject;

public class ExitDialog extends Dialog {

    private ExitListener callback;
    /**
     * 1 for the recommend-bean constructor, 0 for the score constructor; it selects both the
     * message and the receive callback.
     */
    private int dialogType;
    private String scoreText;
    private TextView messageView;
    private RecommendDialogBean recommendBean;

    public ExitDialog(Context context, RecommendDialogBean recommendBean) {
        super(context, R.style.Zx_CommonDialogTheme);
        this.recommendBean = recommendBean;
        dialogType = 1;
    }

    public ExitDialog(Context context, String scoreText) {
        super(context, R.style.Zx_CommonDialogTheme);
        this.scoreText = scoreText;
        dialogType = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zx_dialog_exit);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = DisplayUtil.getScreenWidth(getContext());
            window.setAttributes(params);
        }

        ExitDialogConfig config = ExitManager.getInstance().loadConfig();
        // Without a config the dialog dismisses before any view is wired, so neither the buttons
        // nor the message are set up.
        if (config == null) {
            dismiss();
            Log.d("ExitDialog", "onCreate: config ==null");
            return;
        }

        messageView = findViewById(R.id.tv_msg);
        refreshMessage();

        findViewById(R.id.tv_received).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsUtils.dispatchEvent("click_exit_dialog_receive", "", (Map<String, String>) null);
                // In recommend mode, window type WINDOW_TYPE_1 ends in onReceive as score mode
                // does; any other window type hands the bean to onWindowReceive.
                if (dialogType == 1) {
                    dismiss();
                    if (callback != null) {
                        if (recommendBean.windowContent.windowType == ExitManager.WINDOW_TYPE_1) {
                            callback.onReceive();
                        } else {
                            callback.onWindowReceive(recommendBean);
                        }
                    }
                } else {
                    dismiss();
                    if (callback != null) {
                        callback.onReceive();
                    }
                }

            }
        });
        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StatsUtils.dispatchEvent("click_exit_dialog_exit", "", (Map<String, String>) null);

                if (callback != null) {
                    callback.onExit();
                }
            }
        });


        boolean hastTip = config.hasShowTip();
        int visibility = hastTip ? View.VISIBLE : View.GONE;
        LinearLayout tipSettingLayout = findViewById(R.id.ll_tip_setting);
        CheckBox btnSwitch = findViewById(R.id.btn_switch);
        tipSettingLayout.setVisibility(visibility);

        tipSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the box, which then routes through the
                // checked-change listener below.
                btnSwitch.setChecked(!btnSwitch.isChecked());
            }
        });

        btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Inverted: a checked box passes false, an unchecked one passes true.
                ExitManager.getInstance().setTodayHasShown(!isChecked);
            }

        });

    }

    /**
     * Each mode reads its own ext key ("newUser", "newUserFree" or "score") and falls back to a
     * string resource when that key yields null or empty.
     */
    private void refreshMessage() {
        String message;
        if (dialogType == 1) {
            if (recommendBean.windowContent.windowType == ExitManager.WINDOW_TYPE_1) {
                message = getConfigMessage("newUser");
                if (TextUtils.isEmpty(message)) {
                    message = ResourceUtil.getFormattedString(R.string.zx_exit_new_user_msg, recommendBean.windowContent.canReceiveCreditsGift);
                }
            } else {
                message = getConfigMessage("newUserFree");
                if (TextUtils.isEmpty(message)) {
                    message = ResourceUtil.getString2(R.string.zx_exit_user_free_msg);
                }
            }
        } else {
            message = getConfigMessage("score");
            if (TextUtils.isEmpty(message)) {
                message = ResourceUtil.getFormattedString(R.string.zx_exit_can_received_score, scoreText);
            }
        }

        messageView.setText(message);
    }

    private String getConfigMessage(String key) {
        String message = null;
        try {
            ExitDialogConfig config = ExitManager.getInstance().loadConfig();
            JSONObject jsonObject = new JSONObject(config.ext);
            // optString returns an empty string for a missing key, which refreshMessage treats as
            // absent.
            message = jsonObject.optString(key);
            // Literal placeholders are swapped in: with ext {"score":"Get score points"} and
            // scoreText "50", the message becomes "Get 50 points".
            if (message.contains("credit")) {
                message = message.replace("credit", recommendBean.windowContent.canReceiveCreditsGift);
            }
            if (message.contains("score")) {
                message = message.replace("score", scoreText);
            }
        } catch (Exception e) {
            // Any failure, such as a null config or malformed JSON, is only logged; the value read
            // so far is returned, which is null if parsing failed.
            Log.d("ExitDialog", "getConfigMsg: " + e);
        }
        return message;

    }

    public void setCallback(ExitListener callback) {
        this.callback = callback;
    }


}
