/*
 * Callbacks the reader drives into its ad logic: page changes with the prefetch distance, plus
 * activity lifecycle events.
 */
package com.lanrera.zxbook.reader.ad.strategy;

import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.paint.ReaderPageView;

/**
 * 阅读器入口
 *
 * 页面变化时调用 onPageChanged
 */
public interface ReaderAdListener {
    void onPageChanged(Book2 readerModel, ReaderPageView pagePainter, int prefetchDistance);

    void onResume();

    void onPause();

    void onDestroy();

    void onStop();
}
