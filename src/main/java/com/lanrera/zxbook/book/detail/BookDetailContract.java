/*
 * Defines the callbacks a book detail screen implements so a presenter can push results to it:
 * VIP-aware loading state, bookshelf membership, charge info, read and ad awards, try-read text,
 * catalog, two recommendation lists and whole-buy status. It also exposes a sink for subscriptions
 * and the loading state view.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.view.widget.LoadingTransformer.LoadingView;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface BookDetailContract {

    interface BookDetailView {
        void showLoading(boolean isVip);

        void addDisposable(Disposable disposable);

        void showInBookshelf(boolean result);

        void showChargeInfo(BookDetailChargeBean bookDetailChargeBean);

        void showReadAward(ReadAwardBean bean);

        void showTryRead(String title, String content, long chapterId);

        void showAdAward(final AdAwardBean awardBean, boolean readAdAward);

        void showCatalog(List<CatalogBean.ChapterBean> chapters);

        void showRecommend(List<ListItem> recommends);

        void showSameAuthor(List<ListItem> recommends);

        void showWholeBuy(boolean result);

        LoadingView getStateView();
    }
}
