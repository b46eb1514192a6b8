/*
 * A text button whose state is a progress value plus a label. Values of 0 to 100 fill that share
 * of the width behind the text; -1 draws no fill. Each show method sets progress and text and
 * makes the button visible. hide() clears the progress and removes the button from layout.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.lanrera.zxbook.R;

/**
 * The download button of a book cell: "download", then the progress filling the button with the
 * percentage, then "read" once the book is there.
 */
public class DownloadButton extends AppCompatTextView {

    /**
     * -1 means no fill; otherwise it holds 0..100.
     */
    private int progress = -1;
    private final Paint progressPaint = new Paint();

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        progressPaint.setColor(getResources().getColor(R.color.zx_download_button_progress));
        showDownloadIcon();
    }

    public void showDownloadIcon() {
        setState(-1, R.string.zx_download_button_download);
    }

    /**
     * @param progress 0..100
     */
    public void showProgress(int progress) {
        setVisibility(View.VISIBLE);
        // Out-of-range input is clamped: 130 gives 100, and -5 gives 0.
        this.progress = Math.max(0, Math.min(100, progress));
        setText(this.progress + "%");
        invalidate();
    }

    /**
     * Shows "read"; the first time a book shows it (shown == false) the button blinks in.
     */
    public void showRead(boolean shown) {
        setState(-1, R.string.zx_download_button_read);
        if (!shown) {
            // Fades in from transparent over 300 ms.
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
    }

    public void showReadIcon() {
        setState(-1, R.string.zx_download_button_read);
    }

    /**
     * Back to "read" after a download finished.
     */
    public void resetToRead() {
        setState(-1, R.string.zx_download_button_read);
    }

    public void hide() {
        progress = -1;
        setVisibility(View.GONE);
    }

    /**
     * Every label state clears the fill and makes the button visible.
     */
    private void setState(int progress, int textId) {
        this.progress = progress;
        setVisibility(View.VISIBLE);
        setText(textId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 0) {
            // Drawn before super.onDraw so the text stays on top. For example, 40% of a 200 px
            // button fills 80 px.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
