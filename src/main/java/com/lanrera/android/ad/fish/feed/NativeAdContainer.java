/*
 * Lets a view that the creator marks as the ad container become the clickable part of a native ad
 * wrapped in ATNativeAdView. attachAdContainer takes that view out of its parent, remembering the
 * parent, index, id and layout params, and returns it to be rendered. attachAdView then puts the
 * ATNativeAdView into that slot with the same id and params and returns the outer container. When
 * no view is marked, the whole container is rendered and the ATNativeAdView itself is returned.
 */
package com.lanrera.android.ad.fish.feed;

import android.view.View;
import android.view.ViewGroup;

import com.anythink.nativead.api.ATNativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来处理 Native 广告的 View 的容器问题
 */
class NativeAdContainer {

    private ViewGroup container;
    private View containerView;

    /**
     * 是否有容器
     */
    private boolean hasContainer;
    private int originalId;
    private ViewGroup originalParent;
    private ViewGroup.LayoutParams originalParams;
    private int originalIndex;
    private View adView;

    /**
     * 附加广告容器
     */
    View attachAdContainer(FishNativeAdViewCreator creator, ViewGroup container) {
        this.container = container;
        this.containerView = creator.getAdContainer(container);
        if (containerView != null) {
            // Set only on this branch; attachAdView reads it to choose between putting the ad view
            // back into the old slot and returning it as is.
            hasContainer = true;
            originalParent = (ViewGroup) containerView.getParent();
            originalParams = containerView.getLayoutParams();
            originalIndex = originalParent.indexOfChild(containerView);
            originalId = containerView.getId();
            // removeViewInLayout removes the view without requesting a new layout pass from the
            // parent.
            originalParent.removeViewInLayout(containerView);
            // Once taken out, the view is made to fill whatever it is rendered into.
            containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            containerView = container;
        }
        return containerView;
    }

    View attachAdView(ATNativeAdView adView) {
        // Only the first call does any work; later calls return the cached view and ignore their
        // argument.
        if (this.adView == null) {
            if (hasContainer) {
                adView.setId(originalId);
                // Adding at the saved index with the saved params and id puts the ad view exactly
                // where the container view was.
                originalParent.addView(adView, originalIndex, originalParams);
                this.adView = container;
            } else {
                this.adView = adView;
            }
        }
        return this.adView;
    }

    List<View> getViews(ATNativeAdView adView) {
        List<View> clickViews = new ArrayList<>();
        // A one-item list: the marked container view, or the whole container when none was marked,
        // is the only view registered for clicks.
        clickViews.add(containerView);
        return clickViews;
    }
}
