/*
 * Measures the size ad views actually take once laid out. track attaches one global layout
 * listener per view. The first layout with a height above 10 stores width and height, detaches the
 * listener and notifies the SizeChangeListener. The stored size is shared by all tracked views, so
 * the last one measured wins, and AdPrefetcher reads it to size later ad requests.
 */
package com.lanrera.zxbook.reader.ad.interstitial;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class AdViewLayoutTracker {
    /**
     * Keyed by view, so a listener can be removed from the view's observer later and is reused if
     * the same view is tracked again.
     */
    private Map<View, ViewTreeObserver.OnGlobalLayoutListener> listeners = new HashMap<>();
    private SizeChangeListener sizeListener;
    /**
     * Both stay 0 until some tracked view passes the height check.
     */
    private int width;
    private int height;

    AdViewLayoutTracker(SizeChangeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    void track(View adView) {
        addListener(adView);
    }

    void untrack(View adView) {
        removeListener(adView);
    }

    void untrackAll() {
        removeAllListeners();
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    private void addListener(View view) {
        ViewTreeObserver.OnGlobalLayoutListener listener = listeners.get(view);
        if (null == listener) {
            listener = new ViewSizeListener(view);
            listeners.put(view, listener);
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    private void removeListener(View view) {
        ViewTreeObserver.OnGlobalLayoutListener listener = listeners.get(view);
        if (listener == null) {
            return;
        }
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        listeners.remove(view);
    }

    private void removeAllListeners() {
        Set<Map.Entry<View, ViewTreeObserver.OnGlobalLayoutListener>> entrySet = listeners.entrySet();
        Iterator<Map.Entry<View, ViewTreeObserver.OnGlobalLayoutListener>> it = entrySet.iterator();
        // The map is cleared once after the loop, instead of calling removeListener, which would
        // modify the map while it is being iterated.
        while (it.hasNext()) {
            Map.Entry<View, ViewTreeObserver.OnGlobalLayoutListener> entry = it.next();
            View view = entry.getKey();
            ViewTreeObserver.OnGlobalLayoutListener listener = entry.getValue();
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
        listeners.clear();
    }

    private class ViewSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private View targetView;

        private ViewSizeListener(View view) {
            targetView = view;
        }

        @Override
        public void onGlobalLayout() {
            //只在view高度大于10时记录尺寸并停止监听
            int viewHeight = targetView.getHeight();
            // Otherwise the listener stays attached and the check repeats on the next layout pass.
            if (viewHeight > 10) {
                width = targetView.getWidth();
                height = viewHeight;
                removeListener(targetView);
                if (sizeListener != null) {
                    sizeListener.onSizeChanged(width, height);
                }
            }
        }
    }

    interface SizeChangeListener {
        void onSizeChanged(int width, int height);
    }
}
