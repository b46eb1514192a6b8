/*
 * Image view that pauses a running animated WebpDrawable when its window loses focus, and starts
 * it again on regaining focus once it has been paused that way. On detach it stops the animation
 * and drops the drawable. Any other drawable is left alone.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;

public class WebPImageView extends AppCompatImageView {
    /**
     * 失去窗口焦点时是否暂停了正在播放的webp，获得焦点时据此恢复播放
     */
    private boolean wasPlaying = false;

    public WebPImageView(Context context) {
        this(context, null);
    }

    public WebPImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebPImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Drawable drawable = getDrawable();
        // Only WebpDrawable animations are managed; other drawables return early here and below.
        if (!(drawable instanceof WebpDrawable)) {
            return;
        }
        WebpDrawable webpDrawable = (WebpDrawable) drawable;
        webpDrawable.isRunning();
        if (hasWindowFocus) {
            if (wasPlaying) {
                //原来是播放状态，则恢复播放
                webpDrawable.start();
            }
        } else {
            if (webpDrawable.isRunning()) {
                //正在播放，则暂停播放
                webpDrawable.stop();
                //暂存webp的正在播放状态，便于后续恢复时使用
                wasPlaying = true;
            }
        }
    }

    /**
     * 从窗口移除时停止webp动画，以免持有webp中的bitmap过久
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Drawable drawable = getDrawable();
        if (!(drawable instanceof WebpDrawable)) {
            return;
        }
        WebpDrawable webpDrawable = (WebpDrawable) drawable;
        // After this, a view attached again shows no image until one is set again.
        webpDrawable.stop();
        //停止后手动置为null，去掉对图片的持有
        setImageDrawable(null);
    }
}
