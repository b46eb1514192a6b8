/*
 * Hosts a cover image, a back cover image and a video container, inflated from one of two layouts
 * picked by the fullScreenVideo attribute, and hands them to callers that fill them. In the normal
 * layout, onLayout forces the cover and the video container to a height of width*9/16 and then
 * lays out again; the full-screen layout keeps its own sizes. hideVideo and showVideo change only
 * the container's visibility, and getDrawingCache uses them to keep the video out of a captured
 * bitmap.
 */
package com.lanrera.android.ad.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.ad.base.R;

public class FeedVideoView extends FrameLayout {
    private ImageView imageCover;
    private ImageView imageCoverBack;
    private FrameLayout videoContainer;
    /**
     * Read once at construction; it picks the inflated layout and switches off the 16:9 sizing in
     * onLayout.
     */
    private boolean fullScreenVideo;

    public FeedVideoView(Context context) {
        // A null AttributeSet leaves fullScreenVideo at its default of false, so this constructor
        // always gets the normal layout.
        this(context, null);
    }

    public FeedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedVideoView, defStyleAttr, 0);
        fullScreenVideo = typedArray.getBoolean(R.styleable.FeedVideoView_fullScreenVideo, false);
        if (fullScreenVideo) {
            LayoutInflater.from(context).inflate(R.layout.zx_feed_full_screen_video_view, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.zx_feed_video_view, this);
        }
        // The boolean is read before recycle, because a TypedArray must not be read after it is
        // recycled.
        typedArray.recycle();
        // onLayout, hideVideo and showVideo use imageCover and videoContainer without null checks,
        // so both layouts must contain image_cover and fl_video.
        imageCover = findViewById(R.id.image_cover);
        imageCoverBack = findViewById(R.id.image_cover_back);
        videoContainer = findViewById(R.id.fl_video);
    }

    public ImageView getImageView() {
        return imageCover;
    }

    public ImageView getImageViewBack() {
        return imageCoverBack;
    }

    public FrameLayout getVideoContainer() {
        return videoContainer;
    }

    public void hideVideo() {
        // INVISIBLE keeps the container's space, so hiding the video does not shift the cover or
        // resize the view.
        videoContainer.setVisibility(INVISIBLE);
    }

    public void showVideo() {
        videoContainer.setVisibility(VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        int coverHeight = imageCover.getHeight();
        // Zero sizes on an early pass, before the cover is measured, are skipped so the ratio is
        // never computed from an empty width.
        if (width > 0 && height > 0 && coverHeight > 0 && !fullScreenVideo) {
            // keep a 16:9 aspect ratio for the cover and the video container
            int calculateHeight = width * 9 / 16;
            // Example: width 1080 gives 9720 / 16 = 607, since integer division drops the .5. Work
            // is done only when the cover height differs, so once the adjusted pass gives 607 no
            // further layout is posted.
            if (coverHeight != calculateHeight) {
                // The layout params are changed in place; the new height takes effect only on the
                // layout pass requested below.
                imageCover.getLayoutParams().height = calculateHeight;
                videoContainer.getLayoutParams().height = calculateHeight;
                // Posted instead of called directly, so the new layout pass runs after the current
                // one has finished.
                post(this::requestLayout);
            }
        }
    }

    @Override
    public Bitmap getDrawingCache(boolean autoScale) {
        // The container is hidden before super builds the bitmap, so the returned bitmap is drawn
        // without the video; the posted showVideo makes it visible again on the next main-thread
        // message.
        hideVideo();
        post(this::showVideo);
        return super.getDrawingCache(autoScale);
    }
}
