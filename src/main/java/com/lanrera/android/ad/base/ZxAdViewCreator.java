/*
 * Turns one ad network's raw ad object into an Android view. A subclass converts the raw object to
 * a unified ZxViewAdData in the constructor. The view type is either already on the IAdConfig or,
 * when customAdType returns false, derived from the ad position by setAdViewType. getView then
 * inflates the layout for that type once, fills text and images, lets bindData attach
 * network-specific behavior, and caches the result. Protected hooks let subclasses adjust each
 * step, and tags on the inflated root record which child groups hold the ad and its media for
 * later lookup.
 */
package com.lanrera.android.ad.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.ad.base.banner.DislikeDialog;
import com.lanrera.android.ad.base.banner.ZXBannerAdListener;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.util.BlurBitmapTransformation;
import com.lanrera.android.ad.base.util.ImageUtils;
import com.lanrera.android.ad.base.util.RoundTransform;
import com.lanrera.android.ad.base.util.ViewLayoutUtils;
import com.lanrera.android.ad.base.view.FeedVideoView;
import com.lanrera.android.ad.base.view.WebPImageView;
import com.lanrera.android.logger.Logger;

import java.util.List;

/**
 * 广告视图构建
 * @param <T> 原始广告数据类型
 */
public abstract class ZxAdViewCreator<T> {
    /**
     * Copied from the config on the first successful getView call; setTheme switches on it, so it
     * stays null until getView has run.
     */
    private ZxAdViewType mAdViewType;
    /**
     * Supplies the position code, orientation, listener, context and chosen view type; several
     * builders cast it to FeedAdConfig, so the feed-style types need that subclass.
     */
    protected IAdConfig mAdConfig;
    /**
     * 统一广告数据
     */
    private ZxViewAdData mZxViewAdData;

    /**
     * Cached result of getView; once non-null, later getView calls return it without inflating
     * again, and setTheme edits it in place.
     */
    protected View mAdView;

    public ZxAdViewCreator(IAdConfig adConfig, T adData) {
        mAdConfig=adConfig;
        // The abstract converter runs here, before any subclass field initializers, so an override
        // can rely only on its argument and on mAdConfig, which is set just above.
        mZxViewAdData = convert2ZXFeedAdData(adData);
        // With the default customAdType of true this step is skipped, and the view type already
        // stored on adConfig is used as is.
        if(!customAdType()) {
            setAdViewType(adConfig, adData);
        }
    }
    /**
     * Picks a view type from the position code and stores it on the config, because getView reads
     * the type back from mAdConfig rather than from this class.
     */
    protected void setAdViewType(IAdConfig adConfig, T adData) {
        // Any position code not named below keeps this default; for example, a position outside
        // the three groups ends with AD_VIEW_BIG_PIC written to adConfig.
        ZxAdViewType type = ZxAdViewType.AD_VIEW_BIG_PIC;
        switch (adConfig.getPositionCode()) {
            // Interstitial and feed-like positions: a video ad gets the video feed layout, and a
            // picture ad is chosen by orientation, for example isHorizontal true gives
            // AD_VIEW_SMALL_PIC and false gives AD_VIEW_BIG_PIC.
            case interstitial: case chapter_end_interstitial: case permanent_free_feed:case permanent_free_feed_page:
                if (isVideo(adData)) {
                    // Marks the event bean's material type as video; only the two video branches
                    // write this field, so picture ads leave whatever value it already had.
                    adConfig.getEventBean().adMaterialType = "video";
                    type = ZxAdViewType.AD_VIEW_VIDEO_FEED;
                } else {
                    type = adConfig.isHorizontal() ? ZxAdViewType.AD_VIEW_SMALL_PIC : ZxAdViewType.AD_VIEW_BIG_PIC;
                }
                break;
            // Dialog and task positions: video ads use the dialog video layout, all others the
            // feed dialog picture layout.
            case ad_float_dialog:case ad_task:case ad_task_reward:
                if (isVideo(adData)) {
                    adConfig.getEventBean().adMaterialType = "video";
                    type = ZxAdViewType.AD_VIEW_VIDEO;
                }else{
                    type = ZxAdViewType.AD_VIEW_FEED_DIALOG;
                }
                break;
            // The bookshelf top banner always uses the big text banner and never asks isVideo.
            case ad_bookshelf_top_banner: type = ZxAdViewType.AD_VIEW_BANNER_BIG_TEXT;
                break;
        }
        adConfig.setAdViewType(type);
    }

    /**
     * 获取创建的view
     */
    public final View getView() {
        // Builds the view only once; if the switch yields no view, mAdView stays null and the next
        // call tries again.
        if (mAdView == null ) {
            // The config must hold a view type by now, since switching on a null enum value throws
            // NullPointerException.
            mAdViewType = mAdConfig.getAdViewType();
            Logger.d("ZxAdLogger", "ZxAdViewCreator getView view Type : " + mAdViewType);
            // Types not listed here leave mAdView null, and getView then returns null.
            switch (mAdViewType) {
                case AD_VIEW_BIG_PIC:
                    mAdView = getLargeAdView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_FEED_DIALOG:
                    mAdView = getFeedDialogView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_SMALL_PIC:
                    mAdView = getSmallAdView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BANNER_SMALL:
                    mAdView = getBannerAdView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BANNER_SMALL_CSJ:
                    mAdView = getCSJBannerAdView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_FLOAT_WIDGET:
                    mAdView = getFloatWidgetView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BANNER_BIG:
                    mAdView = getBigBannerAdView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BANNER_BIG_TEXT:
                    mAdView = getBigBannerTextAdView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_VIDEO:
                    mAdView = getVideoView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_VIDEO_FEED:
                    mAdView = getVideoFeedView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_FULLSCREEN_VIDEO_FEED:
                    mAdView = getFullScreenVideoFeedView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_INTERACTION:
                    mAdView = getInteractionView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BIG_PIC_ZX:
                    mAdView = getLargeAdViewZX(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BIG_PIC_VERTICAL:
                    mAdView = getLargeAdVerticalZxView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_SMALL_PIC_ZX:
                    mAdView = getSmallAdViewZX(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_BANNER_SMALL_ZX:
                    mAdView = getBannerSmallZXView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_FLOAT_DIALOG_ZX:
                    mAdView=getFloatDialogZXView(mZxViewAdData,mAdConfig.getListener(),mAdConfig.getContext());
                    break;
                case AD_VIEW_SPLASH:
                    mAdView = getSplashView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_SPLASH_FLOAT_DIALOG:
                    mAdView = getSplashDialogView(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_SPLASH_ZX:
                    mAdView = getSplashViewZX(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
                case AD_VIEW_SPLASH_FLOAT_DIALOG_ZX:
                    mAdView = getSplashDialogViewZX(mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());
                    break;
            }

            // Post-processing runs only on a built view: the ad label follows needAdCorner, then
            // the subclass may wrap the view.
            if (mAdView != null) {
                // findViewById searches the whole tree, so any descendant with this id is
                // affected; layouts without it are skipped.
                View  adTag=mAdView.findViewById(R.id.tv_ad);
                if(adTag!=null) {
                    adTag.setVisibility(needAdCorner() ? View.VISIBLE : View.GONE);
                }
                // The wrapper replaces the cached view, so later getView and setTheme calls work
                // on the wrapped view, while the container tags stay on the inner inflated root.
                mAdView = wrapperBaseView(mAdView, mZxViewAdData, mAdConfig.getListener(), mAdConfig.getContext());

            }

        }
        return mAdView;
    }
    /**
     * Splash dialog variant without a tagged container: in horizontal mode the splash image gets
     * the horizontal dialog size and the skip view the horizontal top and end margins; vertical
     * mode keeps the layout's own sizes.
     */
    protected View getSplashDialogViewZX(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView=LayoutInflater.from(context).inflate(R.layout.zx_splash_ad_view_dialog_zx, null);
        if(mAdConfig.isHorizontal()){
            ViewLayoutUtils.setSize(mAdView.findViewById(R.id.iv_splash),context.getResources()
                    .getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_width_horizontal)
            ,context.getResources()
                            .getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_height_horizontal));

            ViewLayoutUtils.setTopEndMargin(mAdView.findViewById(R.id.skip_view), context.getResources()
                            .getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_skip_view_margin_top_horizontal),
                    context.getResources()
                            .getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_skip_view_margin_end_horizontal));
        }
        // Binding runs after resizing, so the subclass receives a view whose sizes and margins are
        // already applied.
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        return mAdView;
    }
    /**
     * Same horizontal sizing as the ZX splash dialog, but applied to the ad container frame, which
     * is also tagged for getAdContainer.
     */
    protected View getSplashDialogView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView=LayoutInflater.from(context).inflate(R.layout.zx_splash_ad_view_dialog, null);
        FrameLayout adContainer=(FrameLayout)mAdView.findViewById(R.id.ad_container);

        if(mAdConfig.isHorizontal()){
            ViewLayoutUtils.setSize(adContainer,context.getResources()
                    .getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_width_horizontal)
            ,context.getResources()
                            .getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_height_horizontal));

            ViewLayoutUtils.setTopEndMargin(mAdView.findViewById(R.id.skip_view),context.getResources()
                            .getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_skip_view_margin_top_horizontal)
            ,context.getResources()
                            .getDimensionPixelOffset(R.dimen.zx_ad_base_splash_dialog_skip_view_margin_end_horizontal));
        }
        // Tagged before bindData so the subclass can find the container through getAdContainer
        // while binding.
        markAdContainer(mAdView,adContainer);
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        return mAdView;
    }
    /**
     * Inserts the ad view carried by the unified data into the container when there is one;
     * otherwise the container stays empty for bindData to use.
     */
    protected View getSplashView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView=LayoutInflater.from(context).inflate(R.layout.zx_splash_ad_view, null);
        FrameLayout adContainer=(FrameLayout)mAdView.findViewById(R.id.ad_container);
        if(mZxViewAdData.getAdView()!=null) {
            adContainer.addView(mZxViewAdData.getAdView());
        }
        markAdContainer(mAdView,adContainer);
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        return mAdView;
    }
    /**
     * Inflates the ZX splash layout and leaves all content to bindData.
     */
    protected View getSplashViewZX(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView=LayoutInflater.from(context).inflate(R.layout.zx_splash_ad_view_zx, null);
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        return mAdView;
    }
    /**
     * bindData runs before the image load here; the image is the first list entry and is not
     * loaded when the list is null or empty.
     */
    protected View getFloatDialogZXView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_ad_float_dialog_zx, null);
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        WebPImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        List<String> imgList = mZxViewAdData.getImageList();
        // Picks the first image or an empty string; for example, both a null list and an empty
        // list give an empty URL, which skips loading below.
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        if(!TextUtils.isEmpty(imgUrl)){
            // URLs that ImageUtils reports as WebP go to its own loader; all others go through
            // Glide with RoundTransform(4).
            if (ImageUtils.supportWebP(imgUrl)) {
                ImageUtils.loadWebp(imageView, imgUrl);
            } else {
                RoundTransform transform = new RoundTransform(4);
                RequestOptions options = new RequestOptions().transform(transform);
                loadImage(imageView, options, imgUrl);
            }
        }
        return mAdView;
    }
    /**
     * Small ZX banner whose close button opens the dislike dialog, which only acts when the
     * listener is a ZXBannerAdListener.
     */
    protected View getBannerSmallZXView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_banner_ad_pic_zx, null);
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        ImageView btnClose=mAdView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(view -> {
            showDislikeDialog(listener, context);
        });
        WebPImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        if(!TextUtils.isEmpty(imgUrl)){
            if (ImageUtils.supportWebP(imgUrl)) {
                ImageUtils.loadWebp(imageView, imgUrl);
            } else {
                RoundTransform transform = new RoundTransform(4);
                RequestOptions options = new RequestOptions().transform(transform);
                loadImage(imageView, options, imgUrl);
            }
        }
        return mAdView;
    }
    /**
     * Requires a FeedAdConfig and a ZXFeedAdListener; any other config or listener type makes the
     * casts below throw ClassCastException.
     */
    protected View getSmallAdViewZX(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_small_pic_zx, null);
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        ImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        TextView adFreeText = mAdView.findViewById(R.id.ad_free_entrance);
        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        // A custom tip replaces the layout's default text only when it is non-empty.
        String freeText = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(freeText)) {
            adFreeText.setText(freeText);
        }
        adFreeText.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        boolean showAdFree = ((FeedAdConfig) mAdConfig).isShowAdFreeBtn();
        ZXFeedAdListener zxFeedAdListener = (ZXFeedAdListener) listener;
        adFreeText.setVisibility(showAdFree ? View.VISIBLE : View.GONE);
        // Clicks on the free-ad entry go to the feed listener; while the entry is GONE it receives
        // no clicks.
        adFreeText.setOnClickListener(v -> {
            zxFeedAdListener.onAdFreeClicked();
        });

        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        RoundTransform transform = new RoundTransform(4);
        RequestOptions options = new RequestOptions().transform(transform);
        // No WebP branch here; every image goes through Glide, and loadImage itself returns early
        // on an empty URL.
        loadImage(imageView, options, imgUrl);
        return mAdView;
    }
    /**
     * Same free-ad entry as the small ZX view, but a WebP image goes through ImageUtils instead of
     * Glide.
     */
    protected View getLargeAdViewZX(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_large_pic_zx, null);
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        WebPImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        TextView adFreeText = mAdView.findViewById(R.id.ad_free_entrance);
        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        String freeText = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(freeText)) {
            adFreeText.setText(freeText);
        }
        adFreeText.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        boolean showAdFree = ((FeedAdConfig) mAdConfig).isShowAdFreeBtn();
        ZXFeedAdListener zxFeedAdListener = (ZXFeedAdListener) listener;
        adFreeText.setVisibility(showAdFree ? View.VISIBLE : View.GONE);
        adFreeText.setOnClickListener(v -> {
            zxFeedAdListener.onAdFreeClicked();
        });
        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        if(!TextUtils.isEmpty(imgUrl)){
            if (ImageUtils.supportWebP(imgUrl)) {
                ImageUtils.loadWebp(imageView, imgUrl);
            } else {
                RoundTransform transform = new RoundTransform(4);
                RequestOptions options = new RequestOptions().transform(transform);
                loadImage(imageView, options, imgUrl);
            }
        }
        return mAdView;
    }
    /**
     * Title, description and free-ad entry are filled before bindData, so a subclass can overwrite
     * them while binding.
     */
    protected View getSmallAdView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_small_pic_all, null);

        TextView title = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_desc);
        title.setText(mZxViewAdData.getTitle());
        desc.setText(mZxViewAdData.getDesc());

        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        TextView adFreeText = mAdView.findViewById(R.id.ad_free_entrance);
        String freeText = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(freeText)) {
            adFreeText.setText(freeText);
        }
        adFreeText.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        ZXFeedAdListener zxFeedAdListener = (ZXFeedAdListener) listener;
        adFreeText.setOnClickListener(v -> {
            zxFeedAdListener.onAdFreeClicked();
        });

        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        ImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        RoundTransform transform = new RoundTransform(4);
        RequestOptions options = new RequestOptions().transform(transform);
        loadImage(imageView, options, imgUrl);
        return mAdView;
    }

    /**
     * Dialog video layout: the media frame is tagged before bindData so the subclass can find it,
     * then the ad's own video view is inserted.
     */
    protected View getVideoView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_large_video_dialog, null);

        TextView title = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_desc);
        title.setText(mZxViewAdData.getTitle());
        desc.setText(mZxViewAdData.getDesc());
        FrameLayout videoFrame = mAdView.findViewById(R.id.iv_listitem_video);
        markMediaContainer(mAdView,videoFrame);
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        if (videoFrame != null) {
            View videoView = mZxViewAdData.getAdView();
            // Adds the video view only when it is detached, since Android refuses to add a view
            // that already has a parent; removeAllViews first clears anything the layout or
            // bindData put in the frame.
            if (videoView != null && videoView.getParent() == null) {
                videoFrame.removeAllViews();
                videoFrame.addView(videoView);
            }
        }
        return mAdView;
    }

    /**
     * Full-screen video feed: tags the ad and media containers, fills text and the free-ad entry,
     * loads a sharp and a blurred copy of the cover image, binds, then attaches the video view.
     */
    protected View getFullScreenVideoFeedView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_fullscreen_video, null);
        TextView title = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_desc);
        RelativeLayout bottomLayout = (RelativeLayout) mAdView.findViewById(R.id.rl_bottom);
        // When both title and description are empty, the whole bottom bar is hidden instead of
        // showing blank text.
        if (TextUtils.isEmpty(mZxViewAdData.getTitle()) && TextUtils.isEmpty(mZxViewAdData.getDesc())) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            title.setText(mZxViewAdData.getTitle());
            desc.setText(mZxViewAdData.getDesc());
        }

        FeedVideoView feedVideoView = (FeedVideoView) mAdView.findViewById(R.id.feed_video_view);
        // The video container inside FeedVideoView is tagged as the media container, and
        // rl_ad_container as the ad container.
        FrameLayout videoFrame=feedVideoView.getVideoContainer();
        ViewGroup adContainer=(ViewGroup) mAdView.findViewById(R.id.rl_ad_container);
        markAdContainer(mAdView,adContainer);
        markMediaContainer(mAdView,videoFrame);

        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        TextView adFreeText = mAdView.findViewById(R.id.ad_free_entrance);
        String freeText = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(freeText)) {
            adFreeText.setText(freeText);
        }
        adFreeText.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        ZXFeedAdListener zxFeedAdListener = (ZXFeedAdListener) listener;
        adFreeText.setOnClickListener(v -> {
            zxFeedAdListener.onAdFreeClicked();
        });

        ImageView imageView = feedVideoView.getImageView();
        ImageView imageViewBack = feedVideoView.getImageViewBack();
        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        // The same first image feeds two targets: the front view with RoundTransform(4) and the
        // back view with BlurBitmapTransformation(90); both are skipped when there is no URL.
        if (!TextUtils.isEmpty(imgUrl)) {
            RoundTransform transform = new RoundTransform(4);
            RequestOptions options = new RequestOptions().transform(transform);
            loadImage(imageView, options, imgUrl);
            RequestOptions optionsBack = new RequestOptions().transform(new BlurBitmapTransformation(90));
            loadImage(imageViewBack, optionsBack, imgUrl);
        }
        // bindData runs before the video view is attached, so the container still holds only what
        // the layout put there.
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);

        View videoView = mZxViewAdData.getAdView();
        // A video view that already has a parent is left in place and nothing is attached; unlike
        // getVideoView, the container is not cleared first.
        if (videoView != null && videoView.getParent() == null) {
            feedVideoView.getVideoContainer().addView(videoView);
        }
        return mAdView;
    }

    /**
     * Built like the full-screen variant, except title and description are always set and no bar
     * is ever hidden.
     */
    protected View getVideoFeedView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_large_video, null);

        TextView title = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_desc);
        title.setText(mZxViewAdData.getTitle());
        desc.setText(mZxViewAdData.getDesc());
        FeedVideoView feedVideoView = (FeedVideoView) mAdView.findViewById(R.id.iv_listitem_video);

        ViewGroup adContainer=(ViewGroup) mAdView.findViewById(R.id.rl_ad_container);
        markAdContainer(mAdView,adContainer);
        markMediaContainer(mAdView,feedVideoView.getVideoContainer());

        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        TextView adFreeText = mAdView.findViewById(R.id.ad_free_entrance);
        String freeText = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(freeText)) {
            adFreeText.setText(freeText);
        }
        adFreeText.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        ZXFeedAdListener zxFeedAdListener = (ZXFeedAdListener) listener;
        adFreeText.setOnClickListener(v -> {
            zxFeedAdListener.onAdFreeClicked();
        });

        ImageView imageView = feedVideoView.getImageView();
        ImageView imageViewBack = feedVideoView.getImageViewBack();
        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        if (!TextUtils.isEmpty(imgUrl)) {
            RoundTransform transform = new RoundTransform(4);
            RequestOptions options = new RequestOptions().transform(transform);
            loadImage(imageView, options, imgUrl);
            RequestOptions optionsBack = new RequestOptions().transform(new BlurBitmapTransformation(90));
            loadImage(imageViewBack, optionsBack, imgUrl);
        }
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);

        View videoView = mZxViewAdData.getAdView();
        if (videoView != null && videoView.getParent() == null) {
            feedVideoView.getVideoContainer().addView(videoView);
        }
        return mAdView;
    }

    /**
     * Expects the unified data to carry an ad view; it is added to the container without a null or
     * parent check, then bindData runs.
     */
    protected View getInteractionView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_interaction_ad_dialog, null);
        FrameLayout videoFrame = mAdView.findViewById(R.id.ad_container);
        videoFrame.addView(mZxViewAdData.getAdView());
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        return mAdView;
    }

    /**
     * Banner with a close button and an action label from the button text; the image goes through
     * Glide only, with no WebP branch.
     */
    protected View getCSJBannerAdView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_banner_ad_csj, null);
        TextView title = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_desc);
        title.setText(mZxViewAdData.getTitle());
        desc.setText(mZxViewAdData.getDesc());
        ImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        ImageView btnClose=mAdView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(view -> {
            showDislikeDialog(listener, context);
        });
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);

        TextView btnText=mAdView.findViewById(R.id.tv_action);
        // The button text is set as is, so an empty value leaves a blank label rather than hiding
        // it.
        btnText.setText(mZxViewAdData.getButtonText());

        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        RoundTransform transform = new RoundTransform(4);
        RequestOptions options = new RequestOptions().transform(transform);
        loadImage(imageView, options, imgUrl);
        return mAdView;
    }

    /**
     * Image-only widget: no text is set here, and bindData runs before the image starts loading.
     */
    protected View getFloatWidgetView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_ad_pic_float_widget, null);
        WebPImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        if(!TextUtils.isEmpty(imgUrl)){
            if (ImageUtils.supportWebP(imgUrl)) {
                ImageUtils.loadWebp(imageView, imgUrl);
            } else {
                RoundTransform transform = new RoundTransform(4);
                RequestOptions options = new RequestOptions().transform(transform);
                loadImage(imageView, options, imgUrl);
            }
        }
        return mAdView;

    }

    /**
     * Big picture banner built like the float widget: no text, bindData first, then the WebP or
     * Glide image load.
     */
    protected View getBigBannerAdView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_banner_ad_pic_big, null);
        WebPImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        if(!TextUtils.isEmpty(imgUrl)){
            if (ImageUtils.supportWebP(imgUrl)) {
                ImageUtils.loadWebp(imageView, imgUrl);
            } else {
                RoundTransform transform = new RoundTransform(4);
                RequestOptions options = new RequestOptions().transform(transform);
                loadImage(imageView, options, imgUrl);
            }
        }
        return mAdView;
    }

    /**
     * Dialog picture layout: title and description are set before bindData, then the first image
     * loads through WebP or Glide.
     */
    protected View getFeedDialogView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_large_pic_dialog, null);
        TextView title = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_desc);
        WebPImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        title.setText(mZxViewAdData.getTitle());
        desc.setText(mZxViewAdData.getDesc());
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        if(!TextUtils.isEmpty(imgUrl)){
            if (ImageUtils.supportWebP(imgUrl)) {
                ImageUtils.loadWebp(imageView, imgUrl);
            } else {
                RoundTransform transform = new RoundTransform(4);
                RequestOptions options = new RequestOptions().transform(transform);
                loadImage(imageView, options, imgUrl);
            }
        }
        return mAdView;
    }

    /**
     * Large feed picture: tags the ad container, fills text and the free-ad entry, binds, then
     * loads a front image and a blurred back image.
     */
    protected View getLargeAdView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_large_pic_all, null);

        TextView title = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_desc);
        WebPImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        ImageView iv_backView=(ImageView)mAdView.findViewById(R.id.iv_listitem_image_back);
        View tvAd=mAdView.findViewById(R.id.tv_ad);
        // Set here and again in getView, both from needAdCorner, so the two results always agree.
        tvAd.setVisibility(needAdCorner()? View.VISIBLE : View.GONE);
        ViewGroup adContainer=(ViewGroup) mAdView.findViewById(R.id.rl_ad_container);
        // Tagged before bindData so the subclass can reach the container through getAdContainer
        // during binding.
        markAdContainer(mAdView,adContainer);

        title.setText(mZxViewAdData.getTitle());
        desc.setText(mZxViewAdData.getDesc());

        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        TextView adFreeText = mAdView.findViewById(R.id.ad_free_entrance);
        String freeText = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(freeText)) {
            adFreeText.setText(freeText);
        }
        adFreeText.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        ZXFeedAdListener zxFeedAdListener = (ZXFeedAdListener) listener;
        adFreeText.setOnClickListener(v -> {
            zxFeedAdListener.onAdFreeClicked();
        });
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);

        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        // The blurred back image is loaded for both WebP and other URLs, always through Glide, and
        // only when a URL exists.
        if(!TextUtils.isEmpty(imgUrl)){
            if (ImageUtils.supportWebP(imgUrl)) {
                ImageUtils.loadWebp(imageView, imgUrl);
            } else {
                RoundTransform transform = new RoundTransform(4);
                RequestOptions options = new RequestOptions().transform(transform);
                loadImage(imageView, options, imgUrl);
            }
            RequestOptions backOptions = new RequestOptions().transform(new BlurBitmapTransformation(90));
            loadImage(iv_backView, backOptions, imgUrl);
        }
        return mAdView;
    }

    /**
     * Vertical ZX large picture: text, free-ad entry and an optional download label are filled
     * before bindData, then the image loads.
     */
    protected View getLargeAdVerticalZxView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_feed_ad_large_pic_vertical_zx, null);

        TextView title = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_desc);
        TextView downloadText = (TextView) mAdView.findViewById(R.id.tv_download);
        WebPImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        title.setText(mZxViewAdData.getTitle());
        desc.setText(mZxViewAdData.getDesc());
        FeedAdConfig feedAdConfig = (FeedAdConfig) mAdConfig;
        TextView adFreeText = mAdView.findViewById(R.id.ad_free_entrance);
        String freeText = feedAdConfig.getAdFreeTip();
        if (!TextUtils.isEmpty(freeText)) {
            adFreeText.setText(freeText);
        }
        adFreeText.setVisibility(feedAdConfig.isShowAdFreeBtn() ? View.VISIBLE : View.GONE);
        ZXFeedAdListener zxFeedAdListener = (ZXFeedAdListener) listener;
        adFreeText.setOnClickListener(v -> {
            zxFeedAdListener.onAdFreeClicked();
        });
        // The download label becomes visible only for non-empty button text; otherwise it keeps
        // the visibility the layout gives it.
        if (!TextUtils.isEmpty(mZxViewAdData.getButtonText())) {
            downloadText.setText(mZxViewAdData.getButtonText());
            downloadText.setVisibility(View.VISIBLE);
        }
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);

        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        if(!TextUtils.isEmpty(imgUrl)){
            if (ImageUtils.supportWebP(imgUrl)) {
                ImageUtils.loadWebp(imageView, imgUrl);
            } else {
                RoundTransform transform = new RoundTransform(4);
                RequestOptions options = new RequestOptions().transform(transform);
                loadImage(imageView, options, imgUrl);
            }
        }
        return mAdView;
    }

    /**
     * Text banner: title, description and a Glide image with RoundTransform(4); no close button
     * and no free-ad entry.
     */
    protected View getBigBannerTextAdView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_banner_banner_big_text, null);
        TextView title = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_desc);
        title.setText(mZxViewAdData.getTitle());
        desc.setText(mZxViewAdData.getDesc());
        ImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        RoundTransform transform = new RoundTransform(4);
        RequestOptions options = new RequestOptions().transform(transform);
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        loadImage(imageView, options, imgUrl);
        return mAdView;
    }

    /**
     * Small banner with title, description and a close button that opens the dislike dialog; the
     * image goes through Glide only.
     */
    protected View getBannerAdView(ZxViewAdData mZxViewAdData, AdListener listener, Context context) {
        View mAdView = LayoutInflater.from(context).inflate(R.layout.zx_banner_ad_pic, null);
        TextView title = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_title);
        TextView desc = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_desc);
        title.setText(mZxViewAdData.getTitle());
        desc.setText(mZxViewAdData.getDesc());
        ImageView imageView = mAdView.findViewById(R.id.iv_listitem_image);
        ImageView btnClose=mAdView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(view -> {
            showDislikeDialog(listener, context);
        });
        bindData(mAdView, (T) mZxViewAdData.getOriginData(), listener);
        List<String> imgList = mZxViewAdData.getImageList();
        String imgUrl = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);
        RoundTransform transform = new RoundTransform(4);
        RequestOptions options = new RequestOptions().transform(transform);
        loadImage(imageView, options, imgUrl);
        return mAdView;
    }

    /**
     * Loads a URL with Glide into the ImageView, which also ties the request to that view's
     * lifecycle; an empty or null URL returns at once and leaves the current image.
     */
    protected void loadImage(ImageView imageView, RequestOptions options, String imgUrl) {
        if(TextUtils.isEmpty(imgUrl)){
            return;
        }
        // The raw SimpleTarget receives an Object that is cast to Drawable, matching the Drawable
        // type Glide loads by default through load(String).
        Glide.with(imageView).load(imgUrl).apply(options).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                setDrawable((Drawable) resource, transition);
            }

            public void setDrawable(Drawable glideDrawable, Transition<? super Drawable> transition) {
                imageView.setImageDrawable(glideDrawable);
            }
        });
    }

    /**
     * Hook run once per built view after the ad label is set; the default returns the view
     * unchanged, and whatever is returned is what getView caches.
     */
    protected View wrapperBaseView(View adView, ZxViewAdData zxViewAdData, AdListener listener, Context context) {
        return adView;
    }

    /**
     * Hook every builder calls with the inflated root and the raw ad object; the default does
     * nothing. Builders that tag containers always do so before calling it.
     */
    protected void bindData(View adView, T adData, AdListener listener) {}


    /**
     * Consulted only by setAdViewType; the default false sends every ad to the picture layouts.
     */
    public  boolean isVideo(T type){
        return false;
    }


    /**
     * Drives the tv_ad label in getView and getLargeAdView; the default true keeps it visible.
     */
    public  boolean needAdCorner(){
        return true;
    }

    /**
     * 解析数据
     */
    protected abstract ZxViewAdData convert2ZXFeedAdData(T t);

    /**
     * 返回false时由setAdViewType根据广告位决定视图类型
     */
    protected boolean customAdType() {
        // A subclass must override this to return false to get position-based typing; otherwise
        // the config must already hold a view type.
        return true;
    }

    /**
     * Does nothing unless the listener is a ZXBannerAdListener; confirm dismisses the dialog and
     * then notifies the listener, cancel only dismisses.
     */
    protected void showDislikeDialog(AdListener listener, Context context) {
        if (!(listener instanceof ZXBannerAdListener)) {
            return;
        }
        ZXBannerAdListener zxBannerAdListener = (ZXBannerAdListener) listener;
        DislikeDialog dislikeDialog = new DislikeDialog(context);
        dislikeDialog.setListener(new DislikeDialog.DislikeListener() {
            @Override
            public void onConfirm() {
                dislikeDialog.dismiss();
                zxBannerAdListener.onDislikeConfirmClick();
            }

            @Override
            public void onCancel() {
                dislikeDialog.dismiss();
            }
        });
        dislikeDialog.show();
    }

    /**
     * 切换主题
     */
    public  void setTheme(boolean isDark){
        // getView runs first so mAdView and mAdViewType are set; if no view can be built,
        // mAdView.getContext() throws NullPointerException.
        getView();
        Context context = mAdView.getContext();
        // Only the three small banner types are restyled; every other type is left unchanged.
        // Example: isDark true gives title and description zx_ad_color_gray_666, false gives
        // zx_ad_color_black_1A.
        switch (mAdViewType) {
            case AD_VIEW_BANNER_SMALL:
                TextView titleView = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_title);
                TextView contentView = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_desc);
                titleView.setTextColor(context.getResources().getColor(isDark ? R.color.zx_ad_color_gray_666 : R.color.zx_ad_color_black_1A));
                contentView.setTextColor(context.getResources().getColor(isDark ? R.color.zx_ad_color_gray_666 : R.color.zx_ad_color_black_1A));
                ImageView btnClose=mAdView.findViewById(R.id.btn_close);
                // The close button is themed through its selected state rather than a color,
                // selected in dark mode.
                btnClose.setSelected(isDark);
                break;
            case AD_VIEW_BANNER_SMALL_CSJ:
                TextView csjTitleView = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_title);
                TextView csjContentView = (TextView) mAdView.findViewById(R.id.tv_listitem_ad_desc);
                TextView actionView = (TextView) mAdView.findViewById(R.id.tv_action);
                TextView tvAd = (TextView) mAdView.findViewById(R.id.tv_ad);
                // The action label and ad tag use the white color resources, unlike the title and
                // description.
                actionView.setTextColor(context.getResources().getColor(isDark ? R.color.zx_ad_color_white_40 : R.color.zx_ad_color_white_100));
                tvAd.setTextColor(context.getResources().getColor(isDark ? R.color.zx_ad_color_white_40 : R.color.zx_ad_color_white_100));
                csjTitleView.setTextColor(context.getResources().getColor(isDark ? R.color.zx_ad_color_gray_666 : R.color.zx_ad_color_black_1A));
                csjContentView.setTextColor(context.getResources().getColor(isDark ? R.color.zx_ad_color_gray_666 : R.color.zx_ad_color_black_1A));
                ImageView csjBtnClose=mAdView.findViewById(R.id.btn_close);
                csjBtnClose.setSelected(isDark);
                break;
            case AD_VIEW_BANNER_SMALL_ZX:
                ImageView zxBtnClose=mAdView.findViewById(R.id.btn_close);
                zxBtnClose.setSelected(isDark);
                break;
        }
    }

    /**
     * Stores the group on the root view under a tag id, so it can later be fetched from the same
     * view through getAdContainer.
     */
    private void markAdContainer(View adView,ViewGroup adContainer){
        adView.setTag(R.id.tag_ad_container_mark,adContainer);
    }
    private void markMediaContainer(View adView,ViewGroup mediaContainer){
        adView.setTag(R.id.tag_ad_media_mark,mediaContainer);
    }

    /**
     * Returns null when the view was never tagged, for example the small picture layouts; the tag
     * sits on the inflated root, not on a wrapper returned by wrapperBaseView.
     */
    public ViewGroup  getAdContainer(View adView){
        return  (ViewGroup)adView.getTag(R.id.tag_ad_container_mark);
    }
    /**
     * Only getVideoView, getFullScreenVideoFeedView and getVideoFeedView set this tag, so every
     * other layout returns null.
     */
    public ViewGroup  getMediaContainer(View adView){
        return  (ViewGroup)adView.getTag(R.id.tag_ad_media_mark);
    }
}
