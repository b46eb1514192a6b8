/*
 * Wraps an AdReaderPopDialog as an AdDisplay for splash-style pop-up ads in the reader: the
 * constructor configures the dialog with the book, stage and strategy manager, prefetch may build
 * its ad container early, and show either displays it through the fragment manager or releases its
 * resources.
 */
package com.lanrera.zxbook.reader.ad.popup;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.zxbook.reader.ad.AdStrategyBean;
import com.lanrera.zxbook.reader.ad.AdStrategyManager;
import com.lanrera.zxbook.reader.ad.strategy.AdStrategyLogger;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.view.addialog.AdReaderPopDialog;

class SplashAdDisplay implements AdDisplay {
    private final AdReaderPopDialog dialog;

    SplashAdDisplay(Book2 book,
                    AdStrategyBean.Strategy.Stage stage, AdStrategyManager strategyManager) {
        dialog = new AdReaderPopDialog();
        dialog.setAdParams(book, stage, strategyManager, PositionCode.reader_pop_splash, "reader", null);
    }

    /**
     * Builds the dialog's ad container ahead of time; ReaderAdController calls it only when splash
     * prefetch is enabled in configuration.
     */
    public void prefetch(Activity activity) {
        dialog.initAdContainer(activity);
    }

    @Override
    public void show(FragmentActivity activity) {
        if (!dialog.isReadyToShow()) {
            dialog.show(activity.getSupportFragmentManager(), "ReaderSplashAdRes");
        } else {
            AdStrategyLogger.info("ReaderSplashAdRes show while isPrefetchErrorOrNotFinish = true, skip show");
            dialog.releaseResources();
        }
    }

    @Override
    public void dismiss() {
        dialog.releaseResources();
    }
}
