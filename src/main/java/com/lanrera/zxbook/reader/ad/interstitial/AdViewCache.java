/*
 * Holds the reader's ad views in two stages: one prefetched slot each for page and chapter-end
 * ads, filled by AdPrefetcher, and a sparse map from page index to the view assigned to that page.
 * getAdView with a kind moves the waiting slot view into the map at that index and starts size
 * tracking for it. Each view carries its AdRequest as its tag, and every release path frees the
 * request through that tag. Each new assignment keeps only the current index and its nearest older
 * and newer neighbours.
 */
package com.lanrera.zxbook.reader.ad.interstitial;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.zxbook.reader.ad.strategy.AdStrategyLogger;

class AdViewCache {
    private final AdViewLayoutTracker layoutTracker;
    private View chapterAdView;
    private View pageAdView;
    /**
     * Sentinel stored for an index that had no prefetched view ready, so the index is remembered
     * as ad-free. getAdView turns it into null, so callers never receive it.
     */
    private View emptyView;
    private SparseArray<View> adViewsByIndex = new SparseArray<>(); // 这个缓存的key是广告所在原书页，有可能是插页或章末广告

    AdViewCache(AdViewLayoutTracker layoutTracker, Activity activity) {
        this.layoutTracker = layoutTracker;
        emptyView = new View(activity.getApplicationContext());
    }

    /**
     * A view still waiting in the slot is released before it is replaced, so only the newest
     * prefetched page ad is kept.
     */
    void addPrefetchPageAdView(View adView, AdRequest request) {
        if (pageAdView != null) {
            AdStrategyLogger.error("addPrefetchPageAdView while adView is not null, release!");
            releaseViewAdRequest(pageAdView);
        }
        pageAdView = adView;
        pageAdView.setTag(request);
    }

    void addPrefetchChapterAdView(View adView, AdRequest request) {
        if (chapterAdView != null) {
            AdStrategyLogger.error("addPrefetchChapterAdView while adView is not null, release!");
            releaseViewAdRequest(chapterAdView);
        }
        chapterAdView = adView;
        chapterAdView.setTag(request);
    }

    void destroy() {
        emptyView = null;
        releaseAllViews();
    }

    /**
     * Tags are compared by identity across the index map and both slots; a null request always
     * gives false.
     */
    boolean hasAdRequest(AdRequest adRequest) {
        boolean result = false;
        if (adRequest != null) {
            int size = adViewsByIndex.size();
            for (int i = 0; i < size; i++) {
                int key = adViewsByIndex.keyAt(i);
                View adView = adViewsByIndex.get(key);
                if (adView != null && adView.getTag() == adRequest) {
                    return true;
                }
            }
            boolean hasPageAdRequest = pageAdView != null && pageAdView.getTag() == adRequest;
            boolean hasChapterAdRequest = chapterAdView != null && chapterAdView.getTag() == adRequest;
            result = hasPageAdRequest || hasChapterAdRequest;
        }
        return result;
    }

    /**
     * Frees the requests of every indexed view, stops all size tracking, then frees and empties
     * both slots.
     */
    void releaseAllViews() {
        int size = adViewsByIndex.size();
        for (int i = 0; i < size; i++) {
            int key = adViewsByIndex.keyAt(i);
            View adView = adViewsByIndex.get(key);
            releaseViewAdRequest(adView);
        }
        adViewsByIndex.clear();
        layoutTracker.untrackAll();
        releaseViewAdRequest(pageAdView);
        pageAdView = null;
        releaseViewAdRequest(chapterAdView);
        chapterAdView = null;
    }

    void releasePageAdView() {
        releaseViewAdRequest(pageAdView);
        pageAdView = null;
    }

    void releaseChapterAdView() {
        releaseViewAdRequest(chapterAdView);
        chapterAdView = null;
    }

    View getAdView(int index) {
        return getAdView(index, null);
    }

    /**
     * With isChapter null this is only a lookup. Otherwise a miss takes the matching slot view and
     * empties the slot, or stores the sentinel when the slot is empty. Once an entry is stored,
     * later calls for that index return the same result, so a view prefetched later is never moved
     * onto a page already marked ad-free.
     */
    View getAdView(int index, Boolean isChapter) {
        View adView = adViewsByIndex.get(index);
        if (adView == null && isChapter != null) {
            boolean usePrefetched;
            if (isChapter) {
                if (chapterAdView != null) {
                    adView = chapterAdView;
                    chapterAdView = null;
                    usePrefetched = true;
                } else {
                    adView = emptyView;
                    usePrefetched = false;
                }
            } else {
                if (pageAdView != null) {
                    adView = pageAdView;
                    pageAdView = null;
                    usePrefetched = true;
                } else {
                    adView = emptyView;
                    usePrefetched = false;
                }
            }
            adViewsByIndex.put(index, adView);

            // Only real views are size-tracked and trigger eviction; sentinel entries still count
            // toward the map size checked there.
            if (usePrefetched) {
                layoutTracker.track(adView);
                evictDistantViews(index);
            }
        }
        return adView == emptyView ? null : adView;
    }

    /**
     * 删除与当前页index相距过远的广告页
     *
     * @param index 当前页
     */
    private void evictDistantViews(int index) {
        // For keys 2, 5, 9 and 14 with index 9, the nearest older key is 5 and the nearest newer
        // is 14, so only key 2 is released and removed.
        int size = adViewsByIndex.size();
        // With fewer than three entries there is nothing beyond the index and its two neighbours
        // to drop.
        if (size < 3) {
            return;
        }

        int newerAdIndex = -1;
        int olderAdIndex = -1;
        for (int i = 0; i < size; i++) {
            int key = adViewsByIndex.keyAt(i);
            if (key > index) {
                if (newerAdIndex == -1) {
                    newerAdIndex = key;
                } else {
                    newerAdIndex = Math.min(newerAdIndex, key);
                }
            } else if (key < index) {
                if (olderAdIndex == -1) {
                    olderAdIndex = key;
                } else {
                    olderAdIndex = Math.max(olderAdIndex, key);
                }
            }
        }
        // 倒序遍历，删除元素不会影响尚未访问的下标
        for (int i = size - 1; i >= 0; i--) {
            int key = adViewsByIndex.keyAt(i);
            if (key != index && key != olderAdIndex && key != newerAdIndex) {
                View adView = adViewsByIndex.get(key);
                layoutTracker.untrack(adView);
                releaseViewAdRequest(adView);
                adViewsByIndex.remove(key);
            }
        }
    }

    private void releaseViewAdRequest(View adView) {
        if (adView == null) {
            return;
        }

        // The sentinel and other views without an AdRequest tag are skipped.
        if (adView.getTag() instanceof AdRequest) {
            AdRequest adRequest = (AdRequest) adView.getTag();
            AdStrategyLogger.info("releaseViewAdRequest adRequest : " + adRequest);
            adRequest.release();
        }
    }
}
