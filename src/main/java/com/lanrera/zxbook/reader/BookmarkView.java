/*
 * Bookmark icon on the page that previews and then shows the bookmark state during a pull. It is
 * hidden at pull start and toggled at threshold changes only for a page already marked. On release
 * it follows isBookmarked(), and on reset it fades out.
 */
package com.lanrera.zxbook.reader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanrera.zxbook.reader.config.ReadingConfig;

public class BookmarkView extends ImageView implements ReaderContainerLayout.PullListener {
    private ReaderController reader;
    private ObjectAnimator fadeAnimator;

    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    public BookmarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPullProgress(PointF startPoint, PointF endPoint) {
    }

    @Override
    public void onPullStart() {
        if (fadeAnimator != null && fadeAnimator.isStarted()) {
            fadeAnimator.cancel();
        }
        setBackground(ReadingConfig.getInstance().getTheme().getBookmarkAddedDrawable());
        // Full alpha is restored here because onPullReset leaves it faded to 0.
        setAlpha(1);
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void onThresholdChanged(boolean isUp) {
        if (reader.isBookmarked()) {
            // For a marked page, passing the threshold hides the icon as a preview of removal;
            // dropping back below shows it again.
            setVisibility(isUp ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onPullRelease(boolean isUp) {
        // Visibility follows isBookmarked() as read when this listener is called.
        setVisibility(reader.isBookmarked() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onPullReset() {
        // Fades alpha from 1 to 0 over 400 ms whatever the current visibility.
        fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        fadeAnimator.setDuration(400);
        fadeAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fadeAnimator != null && fadeAnimator.isStarted()) {
            fadeAnimator.cancel();
        }
    }
}
