/*
 * Header shown above the page while the reader is pulled down, telling the user whether releasing
 * will add or remove a bookmark. The container drives it through PullListener. onPullStart sets
 * text and icon from the current bookmark state, and onPullProgress slides the content down with
 * the finger. onThresholdChanged flips the arrow, text and icon, onPullRelease toggles the
 * bookmark, and onPullReset hides the content again.
 */
package com.lanrera.zxbook.reader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.utils.ResourceUtil;

public class BookmarkLayout extends FrameLayout implements ReaderContainerLayout.PullListener {
    private View contentView;
    private ImageView arrowView;
    private TextView descText;
    private ImageView bookmarkIcon;

    /**
     * Distance the content is moved up while hidden, from the zx_distance_32 dimension.
     */
    private float hiddenOffset;
    private ReaderController reader;
    private ObjectAnimator arrowAnimator;

    public BookmarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.zx_bookmark_view_container, this);
        contentView = findViewById(R.id.bookmark_content);
        arrowView = findViewById(R.id.iv_arrow);
        descText = findViewById(R.id.tv_desc);
        bookmarkIcon = findViewById(R.id.iv_bookmark);

        hiddenOffset = ResourceUtil.getDimension2(R.dimen.zx_distance_32);
        contentView.setTranslationY(-hiddenOffset);
    }

    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    @Override
    public void onPullStart() {
        if (arrowAnimator != null && arrowAnimator.isStarted()) {
            arrowAnimator.cancel();
        }
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        // The theme is read again on each pull, so a theme change applies to the next pull.
        setBackgroundColor(theme.getInvertedTextColor());
        // isBookmarked() is used here as "page already has a bookmark"; it decides between the add
        // and remove texts and icons.
        boolean isMarked = reader.isBookmarked();
        // Clears any rotation left by an earlier pull that ended past the threshold.
        arrowView.setRotation(0);
        descText.setText(isMarked ? "下拉删除书签" : "下拉添加书签");
        bookmarkIcon.setBackground(isMarked ? theme.getBookmarkAddedDrawable() : theme.getBookmarkRemovedDrawable());
        bookmarkIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPullProgress(PointF startPoint, PointF endPoint) {
        float dy = endPoint.y - startPoint.y;
        // Translation is dy - hiddenOffset, capped at 0. Example with hiddenOffset 96 px: dy 40
        // gives -56, still partly hidden; dy 150 gives 54, capped to 0, fully shown.
        contentView.setTranslationY(dy - hiddenOffset > 0 ? 0 : dy - hiddenOffset);
    }

    @Override
    public void onThresholdChanged(boolean isUp) {
        if (arrowAnimator != null && arrowAnimator.isStarted()) {
            arrowAnimator.cancel();
        }
        // Turns 0 to 180 when the pull passes the threshold and 180 back to 0 when it drops below,
        // over 400 ms; a running rotation is cancelled first so two never overlap.
        arrowAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", isUp ? 0 : 180, isUp ? 180 : 0);
        arrowAnimator.setDuration(400);
        arrowAnimator.start();

        boolean isMarked = reader.isBookmarked();
        if (isMarked) {
            descText.setText(isUp ? "松手删除书签" : "下拉删除书签");
        } else {
            descText.setText(isUp ? "松手添加书签" : "下拉添加书签");
        }

        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        if (isMarked) {//已经添加过书签了，需要提示删除
            // Past the threshold the icon shows the state the page will have after release.
            bookmarkIcon.setBackground(isUp ? theme.getBookmarkRemovedDrawable() : theme.getBookmarkAddedDrawable());
        } else {//未添加过书签，需要提示添加
            bookmarkIcon.setBackground(isUp ? theme.getBookmarkAddedDrawable() : theme.getBookmarkRemovedDrawable());
        }
    }

    @Override
    public void onPullRelease(boolean isUp) {
        // State is read before toggling: a marked page gets removeBookmark(), an unmarked one
        // addBookmark(); below the threshold nothing changes.
        boolean isMarked = reader.isBookmarked();
        if (isUp) {
            if (isMarked) {
                reader.removeBookmark();
            } else {
                reader.addBookmark();
                // The icon is hidden only after an add, not after a removal.
                bookmarkIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPullReset() {
        // Moves the content back up by hiddenOffset, as after inflation.
        contentView.setTranslationY(-hiddenOffset);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running rotation so it does not keep animating a detached view.
        if (arrowAnimator != null && arrowAnimator.isStarted()) {
            arrowAnimator.cancel();
        }
    }
}
