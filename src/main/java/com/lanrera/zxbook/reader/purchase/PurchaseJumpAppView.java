/*
 * Shows a prompt that offers to open the app or keep reading, with its title read from a config
 * value at inflation. Its two buttons forward to a JumpAppCallback set through
 * setOnJumpAppViewClickListener, and clicks made before a callback is set are ignored. applyTheme
 * has to be called separately to color the prompt for the current reader theme.
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;

public class PurchaseJumpAppView extends FrameLayout {
    ViewGroup container;
    View topView;
    View bottomView;
    TextView titleView;
    TextView continueView;
    Button jumpButton;
    JumpAppCallback listener;

    public PurchaseJumpAppView(Context context) {
        super(context);
        initView(context);
    }

    public PurchaseJumpAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PurchaseJumpAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PurchaseJumpAppView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // View.inflate with a root attaches the layout to this view and returns that root, so
        // container is this view itself.
        container = (ViewGroup) inflate(context, R.layout.zx_view_jump_app, this);
        titleView = findViewById(R.id.title);
        continueView = findViewById(R.id.tv_continue);
        jumpButton = findViewById(R.id.jump);
        topView = findViewById(R.id.top_view);
        bottomView = findViewById(R.id.bottom_view);

        // The config value is read only here, so a later change to it does not reach an already
        // inflated prompt.
        titleView.setText(Config.CLIENT_READ_WAKE_APP_DESC.getValue());
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the prompt be clicked before a callback is set without
                // failing.
                if (listener != null) {
                    listener.onJump();
                }
            }
        });

        continueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });
    }

    /**
     * Colors the title and tints the button and both halves from the current theme. PurchaseView
     * calls it once, right after inflating this panel.
     */
    public void applyTheme() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        titleView.setTextColor(theme.getSecondaryIconColor());
        ImageUtils.setBackgroundTint(jumpButton, theme.getThemeColor());
        ImageUtils.setBackgroundTint(topView, theme.getPageBackgroundColor());
        ImageUtils.setBackgroundTint(bottomView, theme.getPageBackgroundColor());
    }

    /**
     * Replaces any earlier callback; passing null silences both buttons.
     */
    public void setOnJumpAppViewClickListener(JumpAppCallback listener) {
        this.listener = listener;
    }

    public interface JumpAppCallback {
        //唤起
        void onJump();
        //继续阅读
        void onContinue();
    }
}
