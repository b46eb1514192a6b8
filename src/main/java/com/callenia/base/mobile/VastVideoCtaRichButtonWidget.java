/*
 * Builds a bottom-anchored call-to-action bar for a video ad, with an icon at the left, a CTA
 * label at the right, and a title stacked over a description between them. The constructor sizes
 * the bar from the shorter screen side and adds the child views in a fixed order, because later
 * views anchor to the ids of earlier ones. The icon is fetched asynchronously through the shared
 * image loader. The playback notify methods, configuration changes and the constructor all funnel
 * into one method that derives visibility from the stored flags.
 */
package com.callenia.base.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callenia.base.common.logging.MobiLog;
import com.callenia.base.common.util.DeviceUtils;
import com.callenia.base.mobile.resource.CtaRichBackgroundDrawable;
import com.callenia.base.mobile.resource.CtaRichBorderDrawable;
import com.callenia.base.mobile.resource.CtaRichButtonDrawable;
import com.callenia.base.network.Networking;
import com.callenia.volley.VolleyError;
import com.callenia.volley.toolbox.ImageLoader;
import com.raldeto.export.Dips;
import com.raldeto.export.DrawableConstants;

/**
 * Children are positioned with RelativeLayout rules that refer to sibling ids, so each child gets
 * a generated id before any rule points at it.
 */
public class VastVideoCtaRichButtonWidget extends RelativeLayout {
    private final ImageLoader mImageLoader;
    private final Point mScreenPoint;

    /**
     * Both instances are built with identical size, margins and rules; only the landscape one is
     * ever applied in the shown code.
     */
    private final RelativeLayout.LayoutParams mLandscapeLayoutParams;
    private final RelativeLayout.LayoutParams mPortraitLayoutParams;

    private Context mContext;
    private CtaRichButtonDrawable mCtaButtonDrawable;
    private ImageView mImageView;
    private TextView mTitleView;
    private TextView mDescView;
    private TextView mCtaView;

    private VastCta mVastCta;

    /**
     * These four flags are the only inputs, besides the control object, to
     * updateLayoutAndVisibility.
     */
    private boolean mIsVideoSkippable;
    private boolean mIsVideoComplete;
    private boolean mHasCompanionAd;
    private boolean mHasClickthroughUrl;
    private VastControl mVastControl;

    public VastVideoCtaRichButtonWidget(final Context context, final int screenWidthDp,
            final boolean hasCompanionAd, final boolean hasClickthroughUrl, VastCta vastCta, VastControl vastControl) {
        super(context);
        mContext = context;
        mVastControl = vastControl;
        mImageLoader = Networking.getImageLoader(context);

        mVastCta = vastCta;
        mHasCompanionAd = hasCompanionAd;
        mHasClickthroughUrl = hasClickthroughUrl;

        setId(View.generateViewId());
        mScreenPoint = DeviceUtils.getRealScreenRelatedInformation(context);
        int screenWidth;
        // For a 1080 by 2400 screen in either orientation, the width comes out as 1080, so the bar
        // keeps the same width when rotated; -1 is the value of
        // ViewGroup.LayoutParams.MATCH_PARENT, so without screen data the bar fills its parent's
        // width.
        if (mScreenPoint != null){
            // use the shorter side of the screen as the widget width
            if (mScreenPoint.x < mScreenPoint.y) {
                screenWidth = mScreenPoint.x;
            } else {
                screenWidth = mScreenPoint.y;
            }
            Dips.dipsToIntPixels(1280, context);
        } else {
            screenWidth = -1;
        }

        final int ctaWidgetHeightDp = 80;
        final int ctaWidgetMarginDp = 25;
        // Sizes are given in dp and passed through Dips.dipsToIntPixels, because layout params
        // take pixels.
        final int heightPx = Dips.dipsToIntPixels(ctaWidgetHeightDp, context);
        final int marginPx = Dips.dipsToIntPixels(ctaWidgetMarginDp, context);

        mLandscapeLayoutParams = new RelativeLayout.LayoutParams(
                screenWidth, heightPx);
        mLandscapeLayoutParams.setMargins(marginPx, marginPx, marginPx, marginPx);
        mLandscapeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLandscapeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mPortraitLayoutParams = new RelativeLayout.LayoutParams(
                screenWidth, heightPx);
        mPortraitLayoutParams.setMargins(marginPx, marginPx, marginPx, marginPx);
        mPortraitLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPortraitLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Applying the landscape params regardless of orientation gives the same result as the
        // portrait params, since both hold the same values.
        setLayoutParams(mLandscapeLayoutParams);

        setBackground(new CtaRichBackgroundDrawable(context));

        // The image view must exist before the title and description, which use its id in RIGHT_OF
        // rules; it is created before the null check, so the icon slot is present even without CTA
        // data.
        createImageView();
        // On this path no CTA, title or description view is created, so those fields stay null and
        // only the visibility is set.
        if (vastCta == null) {
            MobiLog.log(MobiLog.ConsentLogEvent.CUSTOM, "vastCta:null");
            updateLayoutAndVisibility();
            return;
        } else {
            updateIcon(vastCta.getIcon());
        }
        // Order matters: the title and description read mCtaView's id for LEFT_OF, and the
        // description reads mTitleView's id for BELOW, so both must be created after the CTA view
        // and in this sequence.
        createCtaView(vastCta.getCtaText());
        createTitleView(vastCta.getTitle());
        createDescView(vastCta.getDesc());
        updateLayoutAndVisibility();
    }

    /**
     * The label is added even when the text is empty, so the title and description still have an
     * anchor on the right.
     */
    private void createCtaView(String text) {
        mCtaView = new TextView(getContext());
        mCtaView.setId(View.generateViewId());
        if (!TextUtils.isEmpty(text)) {
            mCtaView.setText(text);
        }
        final int ctaTextPadding = 10;
        final int ctaTextMargin = 10;
        final int ctaTextTextSize = 14;
        final int ctaTextPaddingPx = Dips.dipsToIntPixels(ctaTextPadding, mContext);
        final int ctaTextMarginPx = Dips.dipsToIntPixels(ctaTextMargin, mContext);

        final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, ctaTextMarginPx, 0);

        mCtaView.setPadding(ctaTextPaddingPx, ctaTextPaddingPx, ctaTextPaddingPx, ctaTextPaddingPx);
        mCtaView.setTextSize(ctaTextTextSize);
        // Reads mVastCta, so this method relies on the constructor having stored a non-null CTA
        // before calling it.
        mCtaView.setTextColor(mVastCta.getCtaColor());
        mCtaView.setBackground(new CtaRichBorderDrawable(mContext,0, 0));
        mCtaView.setGravity(Gravity.CENTER);
        addView(mCtaView, params);
    }

    /**
     * Creates a 50 dp square slot pinned to the left edge and centred vertically; it stays blank
     * until updateIcon delivers a bitmap.
     */
    private void createImageView() {
        mImageView = new ImageView(getContext());
        mImageView.setId(View.generateViewId());
        final int imageSize = 50;
        final int imageLeftMagin = 10;
        final int imageSizePx = Dips.dipsToIntPixels(imageSize, mContext);
        final int imageLeftMaginPx = Dips.dipsToIntPixels(imageLeftMagin, mContext);
        final LayoutParams params = new LayoutParams(imageSizePx, imageSizePx);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_LEFT);
        params.setMargins(imageLeftMaginPx, 0, 0, 0);
        addView(mImageView, params);
    }

    /**
     * The TextView and its id are always created so createDescView can reference them, but the
     * view is added to the layout only when the text is non-empty.
     */
    public void createTitleView(String text) {
        mTitleView = new TextView(getContext());
        mTitleView.setId(View.generateViewId());
        if (!TextUtils.isEmpty(text)) {
            mTitleView.setText(text);

            final int titleWidget_height = 40;
            final int titleWidget_left = 10;
            final int titleWidget_right = 5;
            final int titleWidget_bottom = 1;
            final int titleHeightPx = Dips.dipsToIntPixels(titleWidget_height, mContext);
            final int titleLeftPx = Dips.dipsToIntPixels(titleWidget_left, mContext);
            final int titleRightPx = Dips.dipsToIntPixels(titleWidget_right, mContext);
            final int titleBottomPx = Dips.dipsToIntPixels(titleWidget_bottom, mContext);

            // A MATCH_PARENT width bounded by LEFT_OF and RIGHT_OF makes the title fill exactly
            // the gap between the icon and the CTA label.
            final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    titleHeightPx);
            params.setMargins(titleLeftPx, 0, titleRightPx, titleBottomPx);
            params.addRule(LEFT_OF, mCtaView.getId());
            params.addRule(RIGHT_OF, mImageView.getId());

            mTitleView.setLines(1);
            mTitleView.setTextColor(Color.BLACK);
            mTitleView.setTextSize(14);
            // The 40 dp title and 40 dp description add up to the 80 dp bar height; bottom gravity
            // here and top gravity on the description make the two lines meet at the middle, 1 dp
            // apart on each side.
            mTitleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            addView(mTitleView, params);
        }
    }

    public void createDescView(String text) {
        mDescView = new TextView(getContext());
        mDescView.setId(View.generateViewId());
        if (!TextUtils.isEmpty(text)) {

            mDescView.setText(text);

            final int descWidget_height = 40;
            final int descWidget_left = 10;
            final int descWidget_right = 5;
            final int descWidget_top = 1;
            final int descHeightPx = Dips.dipsToIntPixels(descWidget_height, mContext);
            final int descLeftPx = Dips.dipsToIntPixels(descWidget_left, mContext);
            final int descRightPx = Dips.dipsToIntPixels(descWidget_right, mContext);
            final int descTopPx = Dips.dipsToIntPixels(descWidget_top, mContext);

            final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    descHeightPx);
            params.setMargins(descLeftPx, descTopPx, descRightPx, 0);
            params.addRule(LEFT_OF, mCtaView.getId());
            params.addRule(RIGHT_OF, mImageView.getId());
            // Stacks the description under the title, sharing the same horizontal bounds between
            // the icon and the CTA label.
            params.addRule(BELOW, mTitleView.getId());

            mDescView.setLines(1);
            mDescView.setEllipsize(TextUtils.TruncateAt.END);
            mDescView.setTextColor(DrawableConstants.CtaRichButton.DESC_COLOR);
            mDescView.setTextSize(14);
            mDescView.setGravity(Gravity.LEFT | Gravity.TOP);
            addView(mDescView, params);
        }
    }
    /**
     * A null or empty URL leaves the icon blank; otherwise the image loader calls back on success
     * or error, and a null bitmap is only logged, so the view keeps whatever it already shows.
     */
    public void updateIcon(final String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                final Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                } else {
                    MobiLog.log(MobiLog.SdkLogEvent.CUSTOM, String.format("%s returned null bitmap", imageUrl));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                MobiLog.log(MobiLog.SdkLogEvent.ERROR_WITH_THROWABLE, "Failed to load image.", error);
            }
        };
        mImageLoader.get(imageUrl, imageListener);
    }
    void updateCtaText(final String ctaText) {
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutAndVisibility();
    }

    /**
     * Marks the video as skippable and refreshes the visibility of the CTA widget.
     */
    void notifyVideoSkippable() {
        mIsVideoSkippable = true;
        updateLayoutAndVisibility();
    }

    /**
     * Marks the video as skippable and complete and refreshes the visibility of the CTA widget.
     */
    void notifyVideoComplete() {
        mIsVideoSkippable = true;
        mIsVideoComplete = true;
        updateLayoutAndVisibility();
    }

    /**
     * Sets only the completion flag, so if the video has not yet been marked skippable, the bar
     * stays INVISIBLE.
     */
    void notifyVideoClickable() {
        mIsVideoComplete = true;
        updateLayoutAndVisibility();
    }

    /**
     * Updates the layout and visibility of the CTA widget based on current state.
     */
    private void updateLayoutAndVisibility() {
        if (!mHasClickthroughUrl) {
            setVisibility(GONE);
        } else if (!mIsVideoSkippable) { // video not skippable
            setVisibility(INVISIBLE);
        } else if (!mIsVideoComplete || !mHasCompanionAd) { // video not complete or no companion ad
            setVisibility(VISIBLE);
        } else {
            // Only after completion with a companion ad does the control's play-end flag decide; a
            // missing control hides the bar.
            if (mVastControl != null && mVastControl.getPlayendShowCta()) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }
    }

    @Deprecated
    String getCtaText() {
        // Falls back to an empty string when no button drawable is set.
        return mCtaButtonDrawable != null ? mCtaButtonDrawable.getCtaText() : "";
    }

    @Deprecated
    boolean hasPortraitLayoutParams() {
        // ViewGroup.LayoutParams does not override equals, so this compares object identity with
        // the stored instance; since both stored instances hold equal values, only the reference
        // tells them apart.
        return getLayoutParams().equals(mPortraitLayoutParams);
    }

    @Deprecated
    boolean hasLandscapeLayoutParams() {
        return getLayoutParams().equals(mLandscapeLayoutParams);
    }
}
