/*
 * Drives the reading screen on top of BaseReader: it picks the local or online processors that
 * prepare, load, paginate and extract text from a book, and it reacts to page turns, menu shows,
 * back presses and lifecycle callbacks. Online paid books get an extra purchase flow.
 * PurchaseViewHelper shows the buy panel, and its callbacks come back here to buy chapters, whole
 * books, coupons or welfare packages on Schedulers.io() before returning to the main thread to
 * reload the book. Shared state includes the current book from getBook(), the purchase helper, the
 * exit dialog controller and the purchaseEnabled flag, which updatePurchaseView recomputes and
 * passes to the exit controller. The constructor registers this object with ReadingConfig,
 * TtsSpeechPlayer and BookShelfManager, and onDestroy removes those registrations, so the two must
 * stay paired. setMenuView, setPurchaseView and setFreeReadAwardView must run before the callbacks
 * that use those views.
 */
package com.lanrera.zxbook.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.RecommendDialogHost;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.cp.dangdang.DangDownloadException;
import com.lanrera.zxbook.reader.animation.PageView;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.NightTheme2;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardView;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.reader.entrance.ReadAwardDialog;
import com.lanrera.zxbook.reader.exception.BookPrepareException;
import com.lanrera.zxbook.reader.exception.ChapterPrepareException;
import com.lanrera.zxbook.reader.exception.NoCopyrightException;
import com.lanrera.zxbook.reader.exit.AddBookShelfDialog;
import com.lanrera.zxbook.reader.exit.ExitDialogView;
import com.lanrera.zxbook.reader.exit.ExitPresenterDelegate;
import com.lanrera.zxbook.reader.menu.MenuView;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.textmodel.CoverBook;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalTextReadState;
import com.lanrera.zxbook.reader.model.text.BaseOnlineBook;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.reader.page.ReadRecommendActivity;
import com.lanrera.zxbook.reader.paint.PageIndex;
import com.lanrera.zxbook.reader.paint.ReaderPageView;
import com.lanrera.zxbook.reader.paint.ReaderPaintManager;
import com.lanrera.zxbook.reader.processor.local.LocalBookProcessor;
import com.lanrera.zxbook.reader.processor.local.LocalChapterProcessor;
import com.lanrera.zxbook.reader.processor.dispatch.CBookProcessor;
import com.lanrera.zxbook.reader.processor.dispatch.ChapterDispatcher;
import com.lanrera.zxbook.reader.purchase.BuyBookDialogActivity;
import com.lanrera.zxbook.reader.purchase.PurchaseActionListener;
import com.lanrera.zxbook.reader.purchase.PurchaseCoinRewardHelper;
import com.lanrera.zxbook.reader.purchase.PurchaseConfirmData;
import com.lanrera.zxbook.reader.purchase.PurchaseView;
import com.lanrera.zxbook.reader.purchase.PurchaseViewConfirmDialog;
import com.lanrera.zxbook.reader.purchase.PurchaseViewHelper;
import com.lanrera.zxbook.reader.stats.ReadTrackManager;
import com.lanrera.zxbook.reader.tts.TtsSpeechPlayer;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.user.purchase.PurchaseException;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.DialogActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.BookShelfRecordHandler;
import com.lanrera.zxbook.user.shelf.sync.SyncManager;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.FeatureFlags;
import com.lanrera.zxbook.utils.NumberFormatUtil;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogHelper;
import com.lanrera.zxbook.view.widget.LoadingDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;
import com.lanrera.zxbook.view.widget.CommonDialog.CommonDialogBuilder;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 控制流程类，负责页面跳转和菜单逻辑的处理
 */
public class ReaderPresenter extends BaseReader implements RecommendDialogHost,
        ReadingConfig.ThemeListener, ReadingConfig.WakeLockListener, MenuView.OnDismissListener,
        MenuView.OnShowListener, PurchaseActionListener, BookShelfRecordHandler {

    private static final String TAG = "Reader";
    /**
     * Thirty minutes in milliseconds (30 × 60 × 1000 = 1,800,000). onResume compares the time
     * since onPause against it to decide whether an online book's info is refreshed.
     */
    private static final long EXPIRED_INTERVAL = 30 * 60 * 1000L;
    /**
     * Set through setFreeReadAwardView. showReadAward dereferences it, so it must be set before
     * any award state arrives.
     */
    private FreeReadAwardView freeReadAwardView;

    /**
     * Drives the purchase panel and is replaced by setPurchaseView. updatePurchaseView and most
     * purchase callbacks use it without a null check, so it must exist before a book position
     * loads or the reader starts.
     */
    private PurchaseViewHelper purchasePresenter;
    /**
     * Recomputed by updatePurchaseView. It is true unless the current chapter is
     * discount-applicable and the cached balance is below the demand. onClose sets it to false,
     * and showPurchaseExitDialog passes it to the exit controller.
     */
    private boolean purchaseEnabled;
    private MenuView menuView;
    private StateLayout stateLayout2;
    private LocalBookProcessor localBookProcessor;
    private LocalChapterProcessor localChapterProcessor;
    private CBookProcessor onlineBookProcessor;
    private ChapterDispatcher onlineChapterProcessor;
    private AddBookShelfDialog addBookShelfDialog;
    /**
     * Receives the current book, the balance state and the recharge-window flag. onBackPressed and
     * showPurchaseExitDialog ask it whether to show its dialog.
     */
    private ExitDialogView exitController;
    // 下载失败对话框
    private Dialog downloadErrorDialog;
    /**
     * Keeps one random sync id per local file path. Repeated sync taps for the same file during
     * this presenter's life reuse the same id instead of making a new one.
     */
    private HashMap<String, String> syncIds = new HashMap<>();
    /**
     * Holds only the award-expiry timers and is kept apart from addDisposable. clearAwardTimers
     * can then cancel those timers without disposing of any other subscription.
     */
    CompositeDisposable disposables2 = new CompositeDisposable();
    /**
     * Elapsed-realtime stamp written in onPause. Zero means there is no pause to measure, and
     * onResume puts it back to zero after acting on a pause that was too long.
     */
    private long pausedAt = 0;
    /**
     * Set in onRecommendDiscountShown and cleared by dismissConfirmAndReopen.
     * onRecommendDiscountCharged updates it only while it is showing.
     */
    private PurchaseViewConfirmDialog purchaseConfirmDialog;
    private RecommendDialogHelper recommendDialog;
    /**
     * Set true in onStart and false in onStop. isHostAlive reports it to the recommend-dialog
     * helper.
     */
    private boolean visible = false;

    /**
     * The parent constructor runs first. The presenter then keeps its own reference to the state
     * layout so onThemeChanged can switch its theme later.
     */
    public ReaderPresenter(ReaderActivity activity, PageView pageView, StateLayout stateLayout) {
        super(activity, pageView, stateLayout);
        this.activity = activity;
        exitController = new ExitPresenterDelegate(activity, this);
        stateLayout2 = stateLayout;
        // The initial state layout theme follows the current reading theme: NightTheme2 gives the
        // dark layout and every other theme the light one. onThemeChanged repeats the same choice.
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        if (theme instanceof NightTheme2) {
            stateLayout2.setDarkTheme();
        } else {
            stateLayout2.setLightTheme();
        }
        //解析器
        localBookProcessor = new LocalBookProcessor();
        localChapterProcessor = new LocalChapterProcessor();
        onlineBookProcessor = new CBookProcessor();
        onlineChapterProcessor = new ChapterDispatcher();
        //主题切换监听
        ReadingConfig.getInstance().addOnThemeChangedListener(this);
        //屏幕常亮时间监听
        ReadingConfig.getInstance().addOnWakeLockTimeChangedListener(this);
        // Each registration made here is removed in onDestroy. A listener added here needs a
        // matching removal there, or these singletons keep referencing this presenter after the
        // screen is gone.
        ReadingConfig.getInstance().addOnAutoReadChangedListener(this);
        ReadingConfig.getInstance().addSpeechListener(this);
        TtsSpeechPlayer.getInstance().setTextProvider(this);
        TtsSpeechPlayer.getInstance().addProgressListener(this);
        //书架列表监听
        BookShelfManager.getInstance().addListener(this);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void showReadAward(final ReadAwardBean bean, final int state) {
        // In offline mode the award entrance is left exactly as it was, with neither state nor
        // listener changed.
        if (FeatureFlags.isOfflineMode()) {
            return;
        }
        freeReadAwardView.setState(state);
        // setState runs for every state, but state 0 installs no click listener, while any other
        // state opens the award dialog on click. A listener installed by an earlier non-zero state
        // stays attached after a later 0.
        if (state != 0) {
            freeReadAwardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFreeReadAward(bean);
                    StatsUtils.trackEventOnPage("click_free_read_award_entrance", "reader");
                }
            });
        }
    }

    private void openFreeReadAward(ReadAwardBean bean) {
        // The dialog is built with the total read time from readEntranceLite, and its receive
        // button calls receiveAward on that same object. Each call creates a new dialog.
        ReadAwardDialog readAwardDialog = new ReadAwardDialog(activity, bean, readEntranceLite.getTotalReadTime());
        readAwardDialog.setReceiveAwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readEntranceLite.receiveAward();
            }
        });
        readAwardDialog.show();
    }

    @Override
    protected void loadUserData(long uid, final Book2 book) {
        // The coin refresh and the user info refresh start independently, and neither finishes
        // before this method returns.
        flushReadingStats(uid);
        UserManager.getInstance().refreshUserInfo(uid);
    }

    /**
     * Despite taking only a uid, this does no stats work itself. It fetches the user's coin
     * balance through PurchaseManager.getCoins on getScheduler(), bracketed by debug logs.
     * buyChapter and buyChapterAtDiscount call it when no purchase is needed.
     */
    private void flushReadingStats(final long uid) {
        // Single.just only supplies a trigger. The coin fetch happens in doOnSuccess on
        // getScheduler(), and the subscription has no callbacks, so the log lines are the only
        // trace of progress.
        addDisposable(Single.just(true)
                .subscribeOn(getScheduler())
                .doOnSuccess(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger.d(TAG, "update credits start");
                        PurchaseManager.getInstance().getCoins(uid);
                        Logger.d(TAG, "update credits success");
                    }
                }).subscribe());
    }

    public void setFreeReadAwardView(FreeReadAwardView freeReadAwardView) {
        this.freeReadAwardView = freeReadAwardView;
    }

    public void setMenuView(MenuView menuView) {
        this.menuView = menuView;
        // The menu gets this presenter as its reader and reports show and dismiss events back to
        // onShow and onDismiss.
        menuView.setReader(this);
        menuView.setOnShowListener(this);
        menuView.setOnDismissListener(this);
    }

    public void setPurchaseView(PurchaseView purchaseView) {
        // The previous helper is released before the new one is built, so only one helper stays
        // bound to a purchase view and this presenter.
        if (purchasePresenter != null) {
            purchasePresenter.release();
        }
        purchasePresenter = new PurchaseViewHelper(purchaseView, this);
    }

    @Override
    protected void onBookPrepared(Book2 book) {
        // Every prepared book is recorded for tracking. The purchase-related refreshes below apply
        // only to PaidOnlineBook instances.
        ReadTrackManager.getInstance().recordReading(book);
        boolean limitedFree = false;
        boolean isLocal = book instanceof LocalBook;
        if (book instanceof PaidOnlineBook) {
            PaidOnlineBook onlineBook = (PaidOnlineBook) book;
            // EPUB_DANG books skip the purchase-status sync and the info refresh. They still get
            // the limited-free flag, the award refresh and the VIP reading state.
            if (book.getBookType() != BookType.EPUB_DANG) {
                syncPurchaseStatus(onlineBook);
                refreshBookInfo(onlineBook);
            }
            limitedFree = onlineBook.isLimitedFree();
            refreshAwardInfoIfNeed(book);
            readEntranceLite.setReading(onlineBook.isVip());
        }
        // isLocal and limitedFree go into the open-book event. A book that is neither local nor
        // paid reports both as false.
        StatsUtils.trackOpenBook(isLocal, limitedFree);
    }

    private void refreshBookInfo(final PaidOnlineBook book) {
        // Runs onlineBookProcessor.refreshBookInfo on getScheduler(). The boolean result or the
        // error is only logged, on the main thread.
        addDisposable(Observable.just(book)
                .map(new Function<PaidOnlineBook, Boolean>() {
                    @Override
                    public Boolean apply(PaidOnlineBook paidOnlineBook) throws Exception {
                        Logger.d(TAG, "refreshBookInfo: book = " + paidOnlineBook);
                        return onlineBookProcessor.refreshBookInfo(paidOnlineBook);
                    }
                })
                .subscribeOn(getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger.d(TAG, "refreshBookInfo complete: book = " + book + ", success = " + aBoolean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "refreshBookInfo error: book = " + book, throwable);
                    }
                }));
    }

    private void syncPurchaseStatus(final PaidOnlineBook book) {
        // fetchPurchaseInfo runs on getScheduler() with getProgress() as its first argument, and
        // its return value is ignored here. downloadCurrentBook calls this again when it gets no
        // purchase info.
        addDisposable(Single.just(book)
                .doOnSuccess(new Consumer<PaidOnlineBook>() {
                    @Override
                    public void accept(PaidOnlineBook book) throws Exception {
                        syncPurchase(book);
                    }

                    private void syncPurchase(PaidOnlineBook book) throws Exception {
                        PurchaseManager.fetchPurchaseInfo(getProgress(), book.getBookId());
                    }
                })
                .subscribeOn(getScheduler())
                .subscribe());
    }


    @Override
    protected void onPositionLoaded() {
        // After a position loads, three things refresh in order: the purchase panel, then the
        // free-expiry toast, then the progress menu. The menu may not be set yet, hence the null
        // check.
        updatePurchaseView();
        showFreeExpiredIfNeeded();
        if (menuView != null) {
            menuView.refreshProgressMenu();
        }
    }

    private void showFreeExpiredIfNeeded() {
        Book2 book = getBook();
        if (book == null) {
            return;
        }
        if (book instanceof PaidOnlineBook) {
            PaidOnlineBook onlineBook = (PaidOnlineBook) book;
            long bookId = onlineBook.getBookId();
            // needShowExpired gates the toast and markExpiredShown records that it was shown, so
            // later calls for the same book skip it while needShowExpired reports false.
            if (BookManager.getInstance().needShowExpired(bookId)) {
                ToastUtil.showShort(R.string.zx_free_expired);
                StatsUtils.trackFreeExpired(bookId);
                BookManager.getInstance().markExpiredShown(bookId);
            }
        }
    }

    private void clearAwardTimers() {
        disposables2.clear();
    }

    private void scheduleAwardTimeout(final AdAwardBean bean) {
        // Clearing first keeps at most one pending expiry timer, whatever the outcome below.
        clearAwardTimers();
        long now = ElapsedTimeUtil.getElapsedTime();
        // A null bean, a missing deadline or an expired award returns after the clear. Such a call
        // still cancels any older timer.
        if (bean == null || bean.deadline == null || bean.hasExpired()) {
            return;
        }

        // The delay is the deadline minus the ElapsedTimeUtil clock read above. For a deadline
        // 5,000 ms ahead of now, the expiry toast fires 5,000 ms later on the main thread.
        Disposable disposable = Observable.timer(bean.deadline - now, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        onAwardTimeout(aLong);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onAwardTimeoutError(throwable);
                    }
                });
        // Stored in disposables2 so that onStop and the next call to this method cancel it.
        disposables2.add(disposable);
    }

    private void onAwardTimeout(Long aLong) throws Exception {
        // The Long emitted by the timer is not used; only the firing matters.
        showFreeTimeExpired();
    }

    private void onAwardTimeoutError(Throwable throwable) throws Exception {
        Logger.w(TAG, "postTimeOverAction: ", throwable);
    }

    private void showFreeTimeExpired() {
        // Unlike showFreeExpiredIfNeeded, this shows the toast without asking needShowExpired
        // first. It then records the toast with the same markExpiredShown call.
        Book2 book = getBook();
        if (book == null) {
            return;
        }
        if (book instanceof PaidOnlineBook) {
            PaidOnlineBook onlineBook = (PaidOnlineBook) book;
            long bookId = onlineBook.getBookId();
            ToastUtil.showShort(R.string.zx_free_time_expired);
            StatsUtils.trackFreeExpired(bookId);
            BookManager.getInstance().markExpiredShown(bookId);
        }
    }

    @Override
    protected boolean handleBookPrepareError(Book2 book, ReadPosition destination, BookPrepareException e) {
        if (e instanceof NoCopyrightException) {
            if (!(book instanceof BaseOnlineBook)) {
                throw new IllegalStateException("no copyright for book: " + book);
            }
            BaseOnlineBook paidOnlineBook = (BaseOnlineBook) book;
            long bookId = paidOnlineBook.getBookId();
            String bookName = paidOnlineBook.getName();
            ReadRecommendActivity.startNoCopyright(activity, bookId, bookName);
            activity.finish();
            return true;
        } else if (e instanceof DangDownloadException) {
            DangDownloadException downloadException = (DangDownloadException) e;
            if (book instanceof PaidOnlineBook) {
                // showDownloadError returns false when it showed a dialog, so the negation gives
                // true for codes 1, 4 and 5 and false for any other code. Non-paid books with this
                // error fall through to false.
                return !showDownloadError(downloadException, (PaidOnlineBook) book, destination);
            }
        }
        return false;
    }

    /**
     * Only codes 1, 4 and 5 produce a dialog. The dialog's buttons are handled by
     * onDownloadErrorClick, which retries or leaves the reader.
     */
    private boolean showDownloadError(DangDownloadException exception, final PaidOnlineBook book, final ReadPosition destination) {
        int code = exception.getCode();
        // Code 5 uses the file-error message, while codes 1 and 4 share the download message. The
        // dialog cannot be cancelled, so the user must pick confirm or cancel.
        if (code == 1 || code == 4 || code == 5) {
            int resId = code == 5 ? R.string.zx_file_error_hint : R.string.zx_download_hint;
            // Kept in a field so onDestroy can dismiss it if the activity goes away while it is
            // open.
            downloadErrorDialog = new CommonDialogBuilder(activity)
                    .setMessage(resId)
                    .setCancelable(false)
                    .setPositiveText(R.string.zx_confirm)
                    .setNegativeText(R.string.zx_cancel)
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDownloadErrorClick(book, destination, dialog, which);
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    private void onDownloadErrorClick(final PaidOnlineBook book, ReadPosition destination, DialogInterface dialog, int which) {
        switch (which) {
            // Confirm allows a forced download and reopens the same book at the same destination
            // through setBook, which runs preparation again.
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                book.setCanForceDownload(true);
                setBook(book, destination);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancel closes the reader. The dialog is dismissed after finish is requested.
                activity.finish();
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void resetBook(Book2 book) {
        // Only chapters that are both loaded and subscribed are marked unloaded, so the next load
        // prepares them again. Unloaded or unsubscribed chapters keep their state, and non-paid
        // books are untouched.
        if (book instanceof PaidOnlineBook) {
            PaidOnlineBook onlineBook = (PaidOnlineBook) book;
            for (Chapter chapter : onlineBook.getChapters()) {
                if (chapter instanceof PricedBook) {
                    PricedBook priced = (PricedBook) chapter;
                    if (priced.isLoaded() && priced.isSubscribed()) {
                        priced.setLoaded(false);
                    }
                }
            }
        }
    }

    @Override
    protected void prepareBookData(long uid, Book2 book) throws BookPrepareException {
        // The exit controller gets the book before any processing, even for book types that
        // neither branch handles.
        exitController.setBook(book);
        if (book instanceof LocalBook) {
            // Local books set speech to pending and online paid books set it to not pending. Other
            // book types leave the flag as it was.
            ReadingConfig.getInstance().setSpeechPending(true);
            LocalBook localBook = (LocalBook) book;
            localBookProcessor.processBook(uid, localBook);
        } else if (book instanceof PaidOnlineBook) {
            ReadingConfig.getInstance().setSpeechPending(false);
            PaidOnlineBook onlineBook = (PaidOnlineBook) book;
            onlineBookProcessor.process(uid, onlineBook);
            // The exit dialog is prepared only for online paid books, after the processor has run.
            // An exception from the processor skips it.
            exitController.prepareDialog();
        }
    }

    @Override
    protected boolean checkChapter(long uid, Book2 book, Chapter readState, boolean forceReload) {
        // An expired priced chapter gives true whatever the forceReload flag says.
        if (readState instanceof PricedBook && ((PricedBook) readState).isExpired()) {
            return true;
        }
        // On a forced reload of a paid book, the result is whether the user has an auto-buy record
        // for it. Every other case returns false.
        if (forceReload && book instanceof PaidOnlineBook) {
            PaidOnlineBook onlineBook = (PaidOnlineBook) book;
            return AutoBuyRecordManager.getInstance().hasRecords(onlineBook.getBookId(), uid);
        }
        return false;
    }

    @Override
    protected void loadChapter(long uid, Book2 book, Chapter chapter, boolean forceReload) throws ChapterPrepareException {
        if (book instanceof LocalBook) {
            LocalBook localBook = (LocalBook) book;
            if (chapter instanceof LocalTextReadState) {
                LocalTextReadState localTextReadState = (LocalTextReadState) chapter;
                localChapterProcessor.processChapter(uid, localBook, localTextReadState);
            }
        } else if (book instanceof PaidOnlineBook) {
            PaidOnlineBook onlineBook = (PaidOnlineBook) book;
            if (chapter instanceof PricedBook) {
                PricedBook chapter2 = (PricedBook) chapter;
                // On a forced reload, auto-buy runs before prepareChapter, so any purchase it
                // makes has already happened when the chapter is prepared.
                if (forceReload) {
                    autoBuyChapter(uid, onlineBook, chapter2);
                }
                onlineChapterProcessor.prepareChapter(uid, onlineBook, chapter2);
            }
        }
    }

    @Override
    protected void layoutChapter(long uid, Book2 book, Chapter chapter) {
        // The paginator is chosen by chapter type. The casts assume local chapters belong to a
        // LocalBook and priced chapters to a PaidOnlineBook.
        if (chapter instanceof LocalTextReadState) {
            LocalTextReadState localTextReadState = (LocalTextReadState) chapter;
            localChapterProcessor.refreshChapter(uid, (LocalBook) book, localTextReadState);
        } else if (chapter instanceof PricedBook) {
            PricedBook textReadState = (PricedBook) chapter;
            onlineChapterProcessor.paginateChapter(uid, (PaidOnlineBook) book, textReadState);
        }
    }

    @Override
    public void onUserChanged(User newUser) {
        super.onUserChanged(newUser);
        // After the base class handles the user change, the exit dialog content is rebuilt for the
        // new user.
        exitController.prepareDialog();
    }

    private void autoBuyChapter(long uid, PaidOnlineBook book, PricedBook chapter) {
        try {
            // Auto-buy happens only when an auto-buy record exists and buying is not disabled. The
            // price is the book's discounted price for that chapter.
            boolean subscribed = AutoBuyRecordManager.getInstance().hasRecords(book.getBookId(), uid);
            if (!subscribed) {
                return;
            }
            if (book.isBuyDisable()) {
                return;
            }
            int currentPrice = book.getDiscountedPrice(chapter);
            buyChapter(uid, book, chapter, currentPrice, true);
        } catch (PurchaseException e) {
            Logger.e(TAG, "buyChapter: ", e);
        }
    }

    public void refreshPurchaseView() {
        updatePurchaseView();
    }

    private void updatePurchaseView() {
        // Rebinds the purchase panel from the current book, chapter and page, and recomputes
        // purchaseEnabled along the way.
        PaidOnlineBook book = null;
        PricedBook chapter = null;
        Book2 realBook = getBook();
        if (realBook instanceof PaidOnlineBook) {
            book = (PaidOnlineBook) realBook;
        }
        if (realBook != null) {
            Chapter realChapter = realBook.currentChapter();
            if (realChapter instanceof PricedBook) {
                chapter = (PricedBook) realChapter;
            }
        }
        // An empty current page drops the chapter. The price then stays 0 and the panel is bound
        // with no chapter.
        if (getCurrentPage().isEmpty()) {
            chapter = null;
        }
        int currentPrice = 0;
        // The price is computed only for a subscribed chapter; an unsubscribed chapter counts as
        // free in this method.
        if (book != null && chapter != null && chapter.isSubscribed()) {
            currentPrice = book.getDiscountedPrice(chapter);
        }
        boolean landscape = ReadingConfig.getInstance().isReaderLandscape();
        boolean free = currentPrice == 0;
        // The panel fills the width unless the reader is landscape and the chapter costs
        // something. Landscape at price 30 gives false; portrait, or any orientation at price 0,
        // gives true.
        boolean matchParent = !landscape || free;
        Logger.d(TAG, "setupPurchaseView: matchParent: " + matchParent + ", landscape: " + landscape + ", free: " + free + ", chapter: " + chapter);
        ReadingConfig.getInstance().updatePaddingRight(matchParent);

        // For a discount-applicable chapter, the demand is the whole book's total price when the
        // book is sold as a whole, otherwise the chapter price. With a cached balance of 100, a
        // 30-coin chapter enables purchase but a by-book total of 500 does not. No cached coins
        // counts as a balance of 0.
        if (book != null && chapter != null && chapter.isDiscountApplicable()) {
            CreditsBean creditBean = PurchaseManager.getInstance().getCachedCoins(getProgress());
            long totalAssets = creditBean == null ? 0 : creditBean.totalAmount;
            long demand = book.isByBook() ? book.getTotalPrice() : currentPrice;
            purchaseEnabled = totalAssets >= demand;
        } else {
            purchaseEnabled = true;
        }

        // The exit controller and the purchase helper both receive the latest state.
        // purchasePresenter must already be set.
        exitController.setBalanceEnough(purchaseEnabled);
        purchasePresenter.bindChapter(book, chapter, currentPrice, getProgress());
    }

    @Override
    public void onPageChange() {
        // Content is redrawn before the purchase panel is rebound for the new page.
        super.refreshContent();
        updatePurchaseView();
    }

    @Override
    public void setSelectionEnabled(boolean reachedEnd) {
        super.setSelectionEnabled(reachedEnd);
        // The exit controller is always told about the flag, and false also hides the menu.
        // menuView must be set.
        exitController.onChargeFinished(reachedEnd);
        if (!reachedEnd) {
            menuView.hide();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back handling runs in order and stops at the first step that consumes it: the base
        // reader, the open menu, the exit controller's dialog, then the add-to-shelf prompt. A
        // missing book, or a book already on the shelf, lets the activity handle back.
        if (super.onBackPressed()) {
            menuView.hide();
            return true;
        }
        if (menuView.hide()) {
            return true;
        }
        if (exitController.checkAndShow()) {
            return true;
        }
        Book2 book = getBook();
        if (book == null) {
            return false;
        }
        if (book.isInBookShelf()) {
            return false;
        }
        // Only online books get the prompt; local books not on the shelf fall through to false.
        // Both buttons finish the activity, and confirm first adds the book with the source
        // "reader_dialog".
        if (book instanceof BaseOnlineBook) {
            final BaseOnlineBook onlineBook = (BaseOnlineBook) book;
            String bookName = onlineBook.getName();
            String cover = onlineBook.getCover();
            Chapter chapter = onlineBook.currentChapter();
            String chapterName = chapter != null ? chapter.getChapterName() : "";
            // The dialog is kept in a field so onDestroy can dismiss it. It is shown through the
            // activity's support fragment manager.
            addBookShelfDialog = AddBookShelfDialog.newInstance(activity.getSupportFragmentManager(), bookName, chapterName, cover);
            addBookShelfDialog.setOnClickListener(new AddBookShelfDialog.AddBookShelfListener() {
                @Override
                public void onCancel() {
                    StatsUtils.trackAddBookShelfCancel();
                    activity.finish();
                }

                @Override
                public void onConfirm() {
                    addToShelf("reader_dialog");
                    activity.finish();
                }
            });
            StatsUtils.trackAddBookShelfExposed();
            return true;
        }

        return false;
    }

    @Override
    public void addToShelf(String source) {
        // Local books are recorded by file path with type 0. Everything else is recorded by book
        // id and cover with type 1, so a book that is neither local nor online stores id 0 and an
        // empty cover.
        Book2 book = getBook();
        if (book == null) {
            return;
        }
        long bookId = 0;
        String path = "";
        String cover = "";
        int bookType;
        if (book instanceof LocalBook) {
            LocalBook localBook = (LocalBook) book;
            path = localBook.getBookFilePath();
            bookType = 0;
        } else {
            if (book instanceof BaseOnlineBook) {
                BaseOnlineBook baseOnlineBook = (BaseOnlineBook) book;
                bookId = baseOnlineBook.getBookId();
                cover = baseOnlineBook.getCover();
            }
            bookType = 1;
        }
        // The stored chapter index comes from the book's last chapter, not the current one, and is
        // 0 unless that chapter is priced. The chapter list must hold at least one chapter.
        List<Chapter> chapters = book.getChapters();
        Chapter chapter = chapters.get(chapters.size() - 1);
        int chapterIndex = 0;
        if (chapter instanceof PricedBook) {
            chapterIndex = ((PricedBook) chapter).getIndex();
        }
        String bookName = book.getName();
        BookShelfRecord shelfRecord = new BookShelfRecord(bookId, bookName, path, cover, bookType, chapterIndex);
        // The record is added with getProgress() as the user, then the book is flagged as on the
        // shelf, which makes onBackPressed stop prompting.
        BookShelfManager.getInstance().addRecord(shelfRecord, getProgress());
        StatsUtils.trackAddBookShelfClick(shelfRecord.bookId, shelfRecord.bookName, source, "reader");
        book.setInBookShelf(true);
        // Only the bottom menu and the exit dialog sources show a toast. Purchase sources such as
        // "buy_by_chapter" add silently.
        if ("reader_menu_bottom".equals(source) || "reader_dialog".equals(source)) {
            ToastUtil.showShort("");
        }
    }

    @Override
    public void onPageStart(PageIndex pageIndex) {
        super.onPageStart(pageIndex);
        // A backward turn that reaches the book start shows the first-page tip, and a forward turn
        // that reaches the end opens the recommendation page. Both are skipped during auto-read.
        switch (pageIndex) {
            case PREVIOUS:
                if (isBookStart()) {
                    if (!ReadingConfig.getInstance().isAutoRead()) {
                        showFirstPageTip();
                    }
                }
                break;
            case NEXT:
                if (isBookEnd()) {
                    if (!ReadingConfig.getInstance().isAutoRead()) {
                        openNextRecommend();
                    }
                }
                break;
            default:
                break;
        }

    }

    private void showFirstPageTip() {
        Book2 book = getBook();
        if (book == null) {
            return;
        }
        ToastUtil.showShort(R.string.zx_reader_first_page_tips);
    }

    private void openNextRecommend() {
        Book2 book = getBook();
        if (book == null) {
            return;
        }
        long bookId = 0;
        // Books that are not online report id 0 and finished as true to the recommendation page.
        boolean finished = true;
        if (book instanceof BaseOnlineBook) {
            BaseOnlineBook onlineBook = (BaseOnlineBook) book;
            bookId = onlineBook.getBookId();
            finished = onlineBook.isFinished();
        }
        String bookName = book.getName();
        ReadRecommendActivity.start(activity, bookId, finished, bookName);
    }

    @Override
    public boolean isPageReady(PageIndex pageIndex) {
        // Returns false when there is no book or the book is not paid. For a paid book it returns
        // true when the current chapter is paid, or when the turn leaves a chapter edge toward a
        // paid neighbour: backward from the first page into a paid previous chapter, or forward
        // from the last page into a paid next chapter.
        Book2 book = getBook();
        if (book == null) {
            return false;
        }
        if (!(book instanceof PaidOnlineBook)) {
            return false;
        }
        ReaderPageView cpv = getCurrentPage();
        Chapter currentChapter = book.currentChapter();
        //购买页单独处理
        if (isPaidChapter(currentChapter)) {
            return true;
        }
        switch (pageIndex) {
            case PREVIOUS:
                Chapter chapter2 = book.previousChapter();
                //章节第一页且上一章是付费章节，则拦截翻页
                return currentChapter.isOnFirstPage(cpv.getCurrentPosition()) && chapter2 != null && isPaidChapter(chapter2);
            case NEXT:
                Chapter chapter = book.nextChapter();
                //章节最后一页且下一章是付费章节，则拦截翻页
                return currentChapter.isOnLastPage(cpv.getCurrentPosition()) && chapter != null && isPaidChapter(chapter);
            default:
                return false;
        }
    }

    /**
     * A chapter counts as paid when it is priced and isDiscountApplicable is true. Null and
     * non-priced chapters are not paid.
     */
    private boolean isPaidChapter(Chapter next) {
        if (next == null) {
            return false;
        }
        if (!(next instanceof PricedBook)) {
            return false;
        }
        return ((PricedBook) next).isDiscountApplicable();
    }

    @Override
    public void recyclePage(PageIndex pageIndex) {
        // Works only for paid online books and moves across the chapter boundary itself. Backward
        // goes to the previous chapter's end position and forward to the next chapter's start.
        // With no neighbour, it shows the first-page tip or opens the recommendation page instead.
        Book2 book = getBook();
        if (book == null) {
            return;
        }
        if (!(book instanceof PaidOnlineBook)) {
            return;
        }

        switch (pageIndex) {
            case PREVIOUS:
                //没有上一章，提示已是第一页
                Chapter lastChapter = book.previousChapter();
                if (lastChapter == null) {
                    showFirstPageTip();
                } else {
                    gotoPosition(lastChapter.getEndPosition());
                }
                break;
            case NEXT:
                //最后一章，显示推荐页
                Chapter nextChapter = book.nextChapter();
                if (nextChapter == null) {
                    openNextRecommend();
                } else {
                    gotoPosition(nextChapter.getStartPosition());
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onChapterChanged(Chapter lastChapter, Chapter currentChapter) {
        // Each chapter change rechecks the free-expiry toast and counts one more read chapter.
        // When ReaderJumpHelper says the jump prompt is due, the padding is recomputed (full width
        // unless landscape), the purchase view redraws, and the prompt is marked shown so it does
        // not repeat.
        showFreeExpiredIfNeeded();
        ReaderJumpHelper.increaseReadChapterCount();
        if (ReaderJumpHelper.isNeedShowChapterJump()) {
            boolean in = ReadingConfig.getInstance().isReaderLandscape();
            ReadingConfig.getInstance().updatePaddingRight(!in);
            purchasePresenter.refreshView();
            ReaderJumpHelper.markReadJumpShown();
        }
    }

    @Override
    public void showMenu() {
        menuView.show();
    }

    @Override
    public void onStart() {
        // The award refresh and the panel update start before visible is set, so isHostAlive still
        // reports false while they begin.
        Book2 book = getBook();
        refreshAwardInfoIfNeed(book);
        updatePurchaseView();
        visible = true;
    }

    private void refreshAwardInfoIfNeed(Book2 book) {
        // With rewards disabled, nothing is reset or fetched. Otherwise the helper's ad award is
        // reset for every book, and only paid books with taskAward fetch fresh award info.
        if (!PurchaseCoinRewardHelper.isEnabled()) {
            return;
        }
        purchasePresenter.resetAdAward();
        if (!(book instanceof PaidOnlineBook)) {
            return;
        }
        if (((PaidOnlineBook) book).taskAward) {
            // loadAwardInfo runs on Schedulers.io(), and the expiry timer is scheduled from that
            // same thread in doOnNext before the result reaches the main thread. In RxJava 2, a
            // null from the callable arrives at onAwardInfoError as an error.
            addDisposable(Observable.fromCallable(new Callable<AdAwardBean>() {
                @Override
                public AdAwardBean call() throws Exception {
                    return fetchAwardInfo();
                }
            }).subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<AdAwardBean>() {
                        @Override
                        public void accept(AdAwardBean bean) throws Exception {
                            scheduleAwardTimeout(bean);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AdAwardBean>() {
                        @Override
                        public void accept(AdAwardBean bean) throws Exception {
                            onAwardInfoLoaded(bean);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onAwardInfoError(throwable);
                        }
                    }));
        }
    }

    private AdAwardBean fetchAwardInfo() throws Exception {
        return purchasePresenter.loadAwardInfo();
    }

    private void onAwardInfoLoaded(AdAwardBean bean) throws Exception {
        // The panel is rebuilt only when the helper now holds an award and the fresh bean can be
        // received.
        if (purchasePresenter.getAdAward() != null && bean.canReceive) {//刷新数据
            updatePurchaseView();
        }
    }


    private void onAwardInfoError(Throwable throwable) throws Exception {
        Logger.w(TAG, "refreshAwardInfoIfNeed: ", throwable);
    }

    @Override
    public void onStop() {
        // Stopping cancels any pending expiry timer; onStart schedules a new one through the award
        // refresh.
        clearAwardTimers();
        visible = false;
    }


    @Override
    public void onResume() {
        // Acts only after a pause longer than EXPIRED_INTERVAL. A pause at 1,000,000 ms and a
        // resume at 2,900,000 ms give 1,900,000 ms, over 1,800,000, so the book is marked
        // downloadable and trial and its info is refreshed. After a shorter pause, pausedAt stays
        // until the next onPause overwrites it.
        if (pausedAt != 0 && SystemClock.elapsedRealtime() - pausedAt > EXPIRED_INTERVAL) {
            pausedAt = 0;
            Book2 book = getBook();
            if (book == null) {
                return;
            }
            if (!(book instanceof PaidOnlineBook)) {
                return;
            }
            final PaidOnlineBook onlineBook = (PaidOnlineBook) book;
            onlineBook.setDownloadable(true);
            onlineBook.setTrial(true);
            refreshBookInfo(onlineBook);
        }
    }


    @Override
    public void onPause() {
        // elapsedRealtime keeps counting while the device sleeps, so sleep time counts toward the
        // thirty-minute limit.
        pausedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onClose() {
        // purchaseEnabled is set to false and the helper is reset; a null helper is skipped.
        purchaseEnabled = false;
        if (purchasePresenter != null) {
            purchasePresenter.reset();
        }
    }

    @Override
    public void onDestroy() {
        Book2 book = getBook();
        // Local books save their reading progress before any resources are released.
        if (book instanceof LocalBook) {
            LocalBook localBook = (LocalBook) book;
            localBook.saveProgress();
        }
        // Open dialogs are dismissed and their fields cleared so they do not outlive the activity.
        if (addBookShelfDialog != null) {
            addBookShelfDialog.dismiss();
            addBookShelfDialog = null;
        }
        if (downloadErrorDialog != null) {
            downloadErrorDialog.dismiss();
            downloadErrorDialog = null;
        }
        //回收在线书资源
        onlineBookProcessor.shutdownExecutor();
        //播放器回收
        TtsSpeechPlayer.getInstance().removeProgressListener(this);
        TtsSpeechPlayer.getInstance().release();
        TtsSpeechPlayer.getInstance().setTextProvider(null);
        // Each listener registered in the constructor is removed here, along with the speech
        // player's text provider.
        ReadingConfig.getInstance().removeOnThemeChangedListener(this);
        ReadingConfig.getInstance().removeOnWakeLockTimeChangedListener(this);
        ReadingConfig.getInstance().removeOnAutoReadChangedListener(this);
        ReadingConfig.getInstance().removeSpeechListener(this);
        BookShelfManager.getInstance().removeListener(this);
        if (purchasePresenter != null) {
            purchasePresenter.release();
        }
        // readEntrance and readEntranceLite are shut down, and the recommend helper's
        // subscriptions are disposed only if it was ever created.
        readEntrance.stop();
        readEntranceLite.release();
        if (recommendDialog != null) {
            recommendDialog.disposeAll();
        }
    }


    @Override
    public void onShow(final MenuView menu) {
        // In auto-read mode, showing the menu prepares the page turn and onDismiss commits it, so
        // the two callbacks form a pair.
        if (ReadingConfig.getInstance().isAutoRead()) {
            getReaderView().prepareTurn();
        }
        Book2 book = getBook();
        if (book == null) {
            return;
        }
        if (book instanceof PaidOnlineBook) {
            final PaidOnlineBook onlineBook = (PaidOnlineBook) book;
            // isWholeBookPurchased runs on Schedulers.io(); the decision about the download button
            // happens on the main thread.
            addDisposable(Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return onlineBook.isWholeBookPurchased();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    showDownloadButtonIfNeeded(aBoolean);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.e(TAG, "onShow: ", throwable);
                }
            }));
        } else if (book instanceof LocalBook) {
            LocalBook localBook = (LocalBook) book;
            // For local books, the sync button state is refreshed. The top-bar score action is set
            // only when readEntrance says to notify; otherwise it is cleared with nulls.
            onSyncClick(localBook.getBookFilePath());
            if (readEntrance.shouldShowNotify()) {
                menu.setTopBarMenuAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onScoreClick(view);
                    }
                }, readEntrance.getStatParams());
            } else {
                menu.setTopBarMenuAction(null, null);
            }
        }
        // The menu ad action is refreshed for every book, including types that neither branch
        // handles, but not when there is no book.
        refreshMenuAd();
    }

    private void onScoreClick(View view) {
        StatsUtils.dispatchEvent("click_score_entrance_menu", "reader", readEntrance.getStatParams());
        //检测用户登录状态
        UserManager.getInstance().loginOrRun(activity, new Runnable() {
            @Override
            public void run() {
                openScorePage();
            }
        }).subscribe();
    }

    private void openScorePage() {
        readEntrance.jumpFromNotify(activity);
    }

    private void onMenuItemClick(View view) {
        adManager.onFreeFeedClicked();
    }

    @Override
    public void refreshMenuAd() {
        // hasAdContent decides whether the top-bar action is active, and a click goes to
        // adManager.
        menuView.setTopBarAction(adManager.hasAdContent(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemClick(view);
            }
        });
    }

    private void onSyncClick(String bookPath) {
        SyncManager manager = SyncManager.getInstance();
        // The checks run in order: a remote copy wins over an upload in progress, which wins over
        // the limit-or-needs-sync case. That case gets state 4 with no click handler, and
        // everything else gets state 1 with a sync handler.
        if (manager.hasRemoteCopy(bookPath)) {
            showSyncButton(3, bookPath);
        } else if (manager.isUploading(bookPath)) {
            showSyncButton(2, bookPath);
        } else if (manager.isSyncLimitReached() || manager.needsSync(bookPath)) {
            menuView.setTopNotifyAction(4, null);
        } else {
            showSyncButton(1, bookPath);
        }
    }

    private void showSyncButton(int state, final String bookPath) {
        menuView.setTopNotifyAction(state, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncBook(bookPath, v);
            }
        });
    }

    private void syncBook(final String bookPath, View v) {
        UserManager.getInstance().loginOrRun(activity, new Runnable() {
            @Override
            public void run() {
                // After login, an empty Observable triggers doSyncBook from doOnComplete,
                // subscribed on the main thread.
                Observable.empty().doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        doSyncBook(bookPath);
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
            }
        }).subscribe();
    }

    private void doSyncBook(final String bookPath) {
        // When offline, a network toast appears and nothing else happens, so the button keeps its
        // state.
        if (!NetworkUtils.isOnline(menuView.getContext())) {
            ToastUtil.showShort(R.string.zx_net_exception_toast);
            return;
        }
        StatsUtils.dispatchEvent("click_reader_sync_local", "reader", (Map) null);
        // The id is created once per path and then reused. A first tap on a file stores a new
        // UUID, and a retry after a failure uploads with that same UUID.
        String syncId = syncIds.get(bookPath);
        if (syncId == null) {
            syncId = UUID.randomUUID().toString();
            syncIds.put(bookPath, syncId);
        }
        ToastUtil.showShort("");
        // The button switches to state 2 before the upload starts. onSyncFinished recomputes it
        // from SyncManager afterwards.
        menuView.setTopNotifyAction(2, null);
        final String finalId = syncId;
        // uploadBook runs on Schedulers.io(), and the result is handled in doOnNext on the main
        // thread.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return syncBookShelf(finalId, bookPath);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                onSyncFinished(bookPath, result);
            }
        }).subscribe();
    }

    private static Boolean syncBookShelf(String id, String bookPath) throws Exception {
        return SyncManager.getInstance().uploadBook(id, bookPath);
    }

    private void onSyncFinished(String path, Boolean result) throws Exception {
        // A failed upload also triggers refreshAsync. In both cases onSyncClick then recomputes
        // the button from the manager's state.
        if (result) {
            ToastUtil.showShort("");
        } else {
            ToastUtil.showShort("");
            SyncManager.getInstance().refreshAsync(getProgress());
        }
        onSyncClick(path);
    }

    @Override
    public void onDismiss(MenuView menu) {
        // The turn prepared when the menu opened is committed when it closes, in auto-read mode
        // only.
        if (ReadingConfig.getInstance().isAutoRead()) {
            getReaderView().commitTurn();
        }
    }

    private void showDownloadButtonIfNeeded(boolean wholeBookPurchased) {
        // The download button appears only when the whole book is not purchased, a book exists, it
        // is not EPUB_DANG and its page index is 0.
        if (wholeBookPurchased) {
            return;
        }
        if (getBook() == null) {
            return;
        }

        if (getBook().getBookType() == BookType.EPUB_DANG) {
            return;
        }

        if (getBook().getPageIndex() != 0) {
            return;
        }
        menuView.showDownloadButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadClick(view);
            }
        });
    }
    private void onDownloadClick(View view) {
        downloadCurrentBook();
    }


    private void downloadCurrentBook() {
        Book2 book = getBook();
        if (book == null) {
            return;
        }
        if (book instanceof PaidOnlineBook) {
            PaidOnlineBook onlineBook = (PaidOnlineBook) book;
            AdAwardBean bean = purchasePresenter.getAdAward();
            // No purchase is needed when the book is free or limited free, its page index is not
            // 0, or a task award is active and unexpired. In those cases the book is only added to
            // the shelf.
            if (onlineBook.isFree() || onlineBook.isLimitedFree() || onlineBook.getPageIndex() != 0 || (onlineBook.taskAward && bean != null && !bean.hasExpired())) {
                //无需购买，直接添加书架，不弹窗
                addRecordToShelf(onlineBook);
            } else if (onlineBook.isByChapter()) {
                //按章节购买，从当前章开始下载
                downloadChapterInternal(onlineBook, onlineBook.currentChapter() != null ? onlineBook.currentChapter().getChapterId() : -1L, 2);
            } else if (onlineBook.isByBook()) {
                //按本购买，且未购买整本书
                PurchaseInfo purchaseInfo = PurchaseManager.fetchPurchaseInfo(getProgress(), onlineBook.getBookId());
                // By-chapter books go to downloadChapterInternal with the current chapter id, or
                // -1 when there is none, and mode 2. For by-book sales, fetchPurchaseInfo runs
                // here on the calling thread. With no info, the status is synced in the background
                // and nothing else happens; a whole-book purchase only adds to the shelf;
                // otherwise the buy-book dialog opens after login.
                if (purchaseInfo == null) {
                    Logger.w(TAG, "download: purchaseInfo == null");
                    syncPurchaseStatus(onlineBook);
                } else {
                    if (purchaseInfo.isWholeBuy()) {
                        addRecordToShelf(onlineBook);
                    } else {
                        startPurchaseActivity(activity, onlineBook.getName(), onlineBook.getTotalPrice(), onlineBook.getBookId(), onlineBook.getLastChapterIdx(), onlineBook.getCover(), onlineBook.isBuyDisable());
                    }
                }
            }
        }
    }

    private void addRecordToShelf(PaidOnlineBook book) {
        // The chapter list must be non-empty. The last chapter's index is stored with type 1 and
        // an empty path, the same shape addToShelf builds for online books.
        List<Chapter> chapters = book.getChapters();
        Chapter last = chapters.get(chapters.size() - 1);
        final BookShelfRecord record = new BookShelfRecord(book.getBookId(), book.getName(), "", book.getCover(),
                1, last.getIndex());
        // Login comes first; the record is then saved on the main thread with getProgress() as the
        // user.
        addDisposable(UserManager.getInstance().loginForUserId(activity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                saveShelfRecord(record, aLong);
            }
        }));
    }

    private void saveShelfRecord(BookShelfRecord record, Long aLong) throws Exception {
        long uid = getProgress();
        BookManager.getInstance().addBookToShelf(uid, record);
    }

    private void startPurchaseActivity(final Activity target, final String bookName, final int price, final long bookId, final int maxMoneyChapterIdx, final String bookCover, final boolean buyDisable) {
        addDisposable(UserManager.getInstance().loginForUserId(target).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // An id of -1 from login skips the dialog. Otherwise it opens with the book's
                // total price, last chapter index and buy-disabled flag, plus the fixed values 999
                // and 2; buyBook passes 3 in the last place.
                if (aLong != -1) {
                    BuyBookDialogActivity.start(target, bookName, price, bookId, maxMoneyChapterIdx, bookCover, buyDisable, 999, 2);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(TAG, "startPurchaseActivity: ", throwable);
            }
        }));
    }


    private void downloadChapter() {
        // Needs a book, a current chapter and a paid online book, checked in that order. It then
        // downloads from the current chapter with mode 3.
        Book2 book = getBook();
        if (book == null) {
            return;
        }
        Chapter currentChapter = book.currentChapter();
        if (currentChapter == null) {
            return;
        }
        if (!(book instanceof PaidOnlineBook)) {
            return;
        }
        downloadChapterInternal((PaidOnlineBook) book, currentChapter.getChapterId(), 3);
    }

    private void downloadChapterInternal(PaidOnlineBook book, long chapterId, int mode) {
        AdAwardBean bean = purchasePresenter.getAdAward();
        // An active, unexpired task award downloads the whole book directly through BookManager.
        // Otherwise DownloadActivity opens, if the user is logged in, starting at chapterId.
        if (book.taskAward && bean != null && !bean.hasExpired()) {
            BookManager.getInstance().downloadBook(getProgress(), book.getBookId(), book.getName());
        } else {
            DownloadActivity.startActivityIfLoggedIn(activity, book.getBookId(), chapterId, mode);
        }
    }

    private void buyBook() {
        Book2 book = getBook();
        if (!(book instanceof PaidOnlineBook)) {
            return;
        }
        PaidOnlineBook onlineBook = (PaidOnlineBook) book;
        // The buy dialog opens and the book is added to the shelf immediately. getCoins then runs
        // on the calling thread, and if the balance (0 when unknown) is below the total price, the
        // exit controller is told to offer recharge.
        BuyBookDialogActivity.start(activity, onlineBook.getName(), onlineBook.getTotalPrice(), onlineBook.getBookId(), onlineBook.getLastChapterIdx(), onlineBook.getCover(), onlineBook.isBuyDisable(), 999, 3);
        addToShelf("buy_by_book");
        CreditsBean creditsBean = PurchaseManager.getInstance().getCoins(getProgress());
        long availableCredits = creditsBean != null ? creditsBean.totalAmount : 0;
        if (availableCredits < onlineBook.getTotalPrice()) {
            exitController.enableRechargeWindow();
        }
    }

    private void buyCurrentChapter(final boolean autoBuy, final int price) {
        // Buying needs a paid online book whose current chapter is priced. A book with buying
        // disabled shows the configured tip and records the event instead.
        final Book2 book = getBook();
        if (!(book instanceof PaidOnlineBook)) {
            return;
        }
        final PaidOnlineBook onlineBook = (PaidOnlineBook) book;
        Chapter currentChapter = onlineBook.currentChapter();
        if (!(currentChapter instanceof PricedBook)) {
            return;
        }
        final PricedBook pricedBook = (PricedBook) currentChapter;

        //购买失效，不允许购买
        if (onlineBook.isBuyDisable()) {
            ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
            StatsUtils.trackBuyDisable(onlineBook.getBookId());
            return;
        }
        // The purchase and the auto-buy bookkeeping run on Schedulers.io() while
        // LoadingTransformer shows a purchasing dialog. Success and failure are handled back on
        // the main thread.
        addDisposable(Observable.just(true).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                doBuy(aBoolean);
            }

            private void doBuy(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                long uid = getProgress();
                buyChapter(uid, onlineBook, pricedBook, price, false);
                // After buying, the auto-buy record is made to match the checkbox: checked with no
                // record adds one, unchecked with a record deletes it, and matching states are
                // left alone. An exception from buyChapter skips this step.
                boolean subscribed = AutoBuyRecordManager.getInstance().hasRecords(onlineBook.getBookId(), getProgress());
                if (autoBuy && !subscribed) {
                    AutoBuyRecordManager.getInstance().addRecord(onlineBook.getBookId(), getProgress(), onlineBook.getName());
                } else if (!autoBuy && subscribed) {
                    AutoBuyRecordManager.getInstance().deleteRecords(onlineBook.getBookId(), getProgress());
                }
            }
        }).compose(new LoadingTransformer<Boolean>(new LoadingTransformer.LoadingViewFactory() {
            @Override
            public LoadingTransformer.LoadingView createLoadingView() {
                return new LoadingDialog(activity, activity.getString(R.string.zx_purchasing));
            }
        }, 100L))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        onBought(aBoolean);
                    }

                    private void onBought(Boolean aBoolean) throws Exception {
                        // The chapter is marked unloaded, the panel rebinds, and the book is
                        // reopened with a null destination so the bought chapter is prepared
                        // again.
                        onChapterBought(pricedBook, book);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    private void onError(Throwable throwable) throws Exception {
                        Logger.e(TAG, "buyCurrentChapter: ", throwable);
                        // The panel refreshes first. A 1002 failure whose server price is non-zero
                        // and differs from the sent price then rebinds the panel at the server
                        // price: sent 30 with server 35 rebinds at 35 and asks the user to buy
                        // again. Other failures show the generic toast.
                        updatePurchaseView();
                        if (throwable instanceof PurchaseException) {
                            PurchaseException exception = (PurchaseException) throwable;
                            if (exception.code == 1002
                                    && exception.result != null && exception.result.serverPrice != 0
                                    && price != exception.result.serverPrice) {
                                purchasePresenter.bindChapter(onlineBook, pricedBook, exception.result.serverPrice, getProgress());
                                ToastUtil.showShort("价格已更新，需要重新购买");
                                return;
                            }
                        }
                        ToastUtil.showShort("");
                    }
                }));
    }

    public void dismissConfirmAndReopen() {
        // The confirm dialog is dismissed and its field cleared before the book reloads, so
        // onRecommendDiscountCharged no longer updates it.
        if (purchaseConfirmDialog != null) {
            purchaseConfirmDialog.dismiss();
            purchaseConfirmDialog = null;
        }
        reloadBook();
    }

    private void onChapterBought(PricedBook chapter, Book2 book) {
        chapter.setLoaded(false);
        updatePurchaseView();
        setBook(book, null);
    }

    private void buyChapter(long uid, PaidOnlineBook book, PricedBook chapter, int currentPrice, boolean autoBuy) throws PurchaseException {
        // When PurchaseManager says the chapter needs no purchase, only the coin balance is
        // refreshed and the method returns without error.
        if (!PurchaseManager.getInstance().needBuyChapter(uid, book.getBookId(), chapter.getChapterId())) {
            flushReadingStats(uid);
            return;
        }
        // These properties go with both the success event and the failure event; the failure path
        // adds the exception message and stack trace.
        Map<String, String> properties = new HashMap<>();
        properties.put("total_price", String.valueOf(currentPrice));
        properties.put("book_id", String.valueOf(book.getBookId()));
        properties.put("chapter_id", String.valueOf(chapter.getChapterId()));
        properties.put("book_name", String.valueOf(book.getName()));
        properties.put("auto_buy", String.valueOf(autoBuy));

        try {
            //余额不足，需要充值
            CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCoins(uid);
            // The cached balance is used only if it covers the price; otherwise a fresh balance is
            // fetched. A cached 50 against price 80 triggers a fetch. A fresh 60 throws code 1004,
            // a fresh 100 proceeds, and a null fetch also proceeds.
            if (creditsBean == null || creditsBean.totalAmount < currentPrice) {
                CreditsBean bean = PurchaseManager.getInstance().fetchUserCoins(uid);
                if (bean != null && bean.totalAmount < currentPrice) {
                    throw new PurchaseException(1004);
                }
            }
            PurchaseResult purchaseResult = PurchaseManager.buyChapters(book.getBookId(), new long[]{chapter.getChapterId()}, currentPrice, autoBuy);
            // The book is added to the shelf and the returned remaining credits are saved before
            // success is checked. The stored balance therefore follows the server's reply even
            // when the purchase fails with code 1002.
            addToShelf("buy_by_chapter");
            PurchaseManager.getInstance().saveUserCoins(purchaseResult.remainingCredits, uid);
            if (!purchaseResult.success) {
                throw new PurchaseException(1002, purchaseResult);
            }
            // Only a successful purchase marks the chapter bought in the helper and sends the
            // success event.
            purchasePresenter.markChapterBought(chapter);
            Logger.i(TAG, "buyChapter: " + chapter + " success!");
            StatsUtils.dispatchEventValue("calc_buy_single_chapter_success", "reader", properties, currentPrice);
        } catch (PurchaseException e) {
            Logger.e(TAG, "buyChapter: " + chapter + " error!", e);
            properties.put("exception_message", e.getMessage());
            properties.put("exception_stacktrace", Log.getStackTraceString(e));
            StatsUtils.dispatchEventValue("calc_buy_single_chapter_fail", "reader", properties, currentPrice);
            // Every PurchaseException is logged and reported, then rethrown to the caller.
            throw e;
        }
    }

    /**
     * Follows the same flow as buyChapter, but for the set of chapters, price and auto-buy flag
     * carried by the confirm data. It does not mark chapters bought in the helper; the caller
     * reloads the book instead.
     */
    private void buyChapterAtDiscount(long uid, PaidOnlineBook book, PricedBook chapter, PurchaseConfirmData dialogData) throws PurchaseException {
        // needBuyChapters checks the whole chapter set. If nothing needs buying, only the balance
        // is refreshed.
        if (!PurchaseManager.getInstance().needBuyChapters(uid, book.getBookId(), dialogData.d())) {
            flushReadingStats(uid);
            return;
        }
        Map<String, String> properties = new HashMap<>();
        properties.put("total_price", String.valueOf(dialogData.c()));
        properties.put("book_id", String.valueOf(book.getBookId()));
        properties.put("chapter_id", String.valueOf(chapter.getChapterId()));
        properties.put("book_name", String.valueOf(book.getName()));
        properties.put("auto_buy", String.valueOf(dialogData.e()));

        int currentPrice = dialogData.c();
        boolean autoBuy = dialogData.e();

        try {
            //余额不足，需要充值
            CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCoins(uid);
            // Uses the same balance check as buyChapter: the cached balance first, a fresh fetch
            // only when it falls short, and code 1004 only when the fresh balance is known and too
            // low.
            if (creditsBean == null || creditsBean.totalAmount < currentPrice) {
                CreditsBean bean = PurchaseManager.getInstance().fetchUserCoins(uid);
                if (bean != null && bean.totalAmount < currentPrice) {
                    throw new PurchaseException(1004);
                }
            }
            PurchaseResult purchaseResult = PurchaseManager.buyChapters(book.getBookId(), dialogData.d(), currentPrice, autoBuy);
            addToShelf("buy_by_chapter");
            PurchaseManager.getInstance().saveUserCoins(purchaseResult.remainingCredits, uid);
            if (!purchaseResult.success) {
                throw new PurchaseException(1002, purchaseResult);
            }
            Logger.i(TAG, "buyChapter: " + chapter + " success!");
            StatsUtils.dispatchEventValue("calc_buy_single_chapter_success", "reader", properties, currentPrice);
        } catch (PurchaseException e) {
            Logger.e(TAG, "buyChapter: " + chapter + " error!", e);
            properties.put("exception_message", e.getMessage());
            properties.put("exception_stacktrace", Log.getStackTraceString(e));
            StatsUtils.dispatchEventValue("calc_buy_single_chapter_fail", "reader", properties, currentPrice);
            throw e;
        }
    }

    private void runAfterLoginCheck(final Runnable runnable) {
        // isLoggedIn runs on Schedulers.io(), and the decision runs on the main thread.
        addDisposable(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return checkLogin();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isLogin) throws Exception {
                onLoginChecked(runnable, isLogin);
            }
        }).subscribe());
    }

    private static Boolean checkLogin() throws Exception {
        return UserManager.getInstance().isLoggedIn();
    }

    private void onLoginChecked(Runnable runnable, Boolean isLogin) throws Exception {
        // A logged-in user runs the action, and a null action does nothing. A logged-out user gets
        // the recommend dialog instead of the action.
        if (isLogin) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            showRecommendDialog();
        }
    }

    private void showRecommendDialog() {
        // The helper is created once and reused; onDestroy disposes of it if it exists.
        if (recommendDialog == null) {
            recommendDialog = new RecommendDialogHelper(this);
        }
        recommendDialog.requestDialog();
    }

    private void buyBookInternal() {
        buyBook();
    }

    @Override
    public void onBuyClick() {
        // Buy and download taps go through the login check, so a logged-out tap shows the
        // recommend dialog instead.
        runAfterLoginCheck(new Runnable() {
            @Override
            public void run() {
                buyBookInternal();
            }
        });
    }

    private void downloadChapterInternalEntry() {
        downloadChapter();
    }

    @Override
    public void onDownloadChapterClick() {
        runAfterLoginCheck(new Runnable() {
            @Override
            public void run() {
                downloadChapterInternalEntry();
            }
        });
    }

    @Override
    public void onBuy() {
        // onBuy and onNewBuy both need an exclusive welfare from the helper and only log when it
        // is missing. onBuy goes through the checks in buyWelfareChapter, while onNewBuy goes
        // straight to the recharge dialog.
        ExclusiveWelfare welfare = purchasePresenter.getExclusiveWelfare();
        if (welfare != null) {
            buyWelfareChapter(welfare);
        } else {
            Logger.e(TAG, "onBuyWelfare: welfare null!");
        }
    }

    @Override
    public void onNewBuy() {
        ExclusiveWelfare welfare = purchasePresenter.getExclusiveWelfare();
        if (welfare != null) {
            rechargeWelfare(welfare);
        } else {
            Logger.e(TAG, "onRechargeWelfare: welfare null!");
        }
    }

    @Override
    public void onCouponBuy() {
        if (purchasePresenter.getExclusiveWelfare() != null) {
            buyCoupon();
        } else {
            Logger.e(TAG, "onBuyWelfare: welfare null!");
        }
    }

    /** The coupon welfare's buy button with a balance below the coupon amount: recharge first. */
    @Override
    public void onCouponInsufficient() {
        onRecharge();
    }

    /** The welfare panel's skip button: the chapter's own buy panel shows in its place. */
    @Override
    public void onSkip() {
        purchasePresenter.skipWelfare();
    }

    @Override
    public void onRecharge() {
        // Opens the recharge plan and marks the exit controller so its recharge window can appear.
        RechargePlanActivity.startFromActivity(activity, 1, "reader");
        exitController.enableRechargeWindow();
    }

    private void rechargeWelfare(ExclusiveWelfare welfare) {
        // Opens the recharge dialog from the welfare's package with the code 3004 and no book
        // checks. buyWelfareChapter makes the same call with 3003.
        RechargePlanBean.PackagesBean rechargePackageVo = welfare.rechargePackageVo;
                /*-----打开充值页面-----*/
        DialogActivity.startRecharge(activity,
                rechargePackageVo.money,
                rechargePackageVo.planId,
                rechargePackageVo.id,
                rechargePackageVo.credits,
                rechargePackageVo.creditsGift,
                3004);
        exitController.enableRechargeWindow();
    }

    /**
     * Unlike rechargeWelfare, this first requires a paid book with a priced current chapter,
     * buying not disabled and a non-null package before the recharge dialog opens.
     */
    private void buyWelfareChapter(ExclusiveWelfare welfare) {
        Book2 book = getBook();
        if (!(book instanceof PaidOnlineBook)) {
            return;
        }

        final PaidOnlineBook onlineBook = (PaidOnlineBook) book;
        Chapter currentChapter = onlineBook.currentChapter();
        if (!(currentChapter instanceof PricedBook)) {
            return;
        }

        //购买失效，不允许购买
        if (onlineBook.isBuyDisable()) {
            StatsUtils.trackBuyDisable(onlineBook.getBookId());
            ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }

        final RechargePlanBean.PackagesBean rechargePackageVo = welfare.rechargePackageVo;
        if (rechargePackageVo == null) {
            Logger.e(TAG, "buyWelfare: pkg null!");
            return;
        }
        /*-----打开充值页面------*/
        DialogActivity.startRecharge(activity, rechargePackageVo.money,
                rechargePackageVo.planId,
                rechargePackageVo.id,
                rechargePackageVo.credits,
                rechargePackageVo.creditsGift,
                3003);
        exitController.enableRechargeWindow();
    }

    /**
     * Requires the welfare to be present; onCouponBuy checks this before calling. The coupon
     * purchase runs on Schedulers.io(), and onCouponResult turns an unsuccessful result into a
     * PurchaseException so that it reaches the retry dialog.
     */
    public void buyCoupon() {
        Book2 book = getBook();
        if (!(book instanceof PaidOnlineBook)) {
            return;
        }

        final PaidOnlineBook onlineBook = (PaidOnlineBook) book;
        Chapter currentChapter = onlineBook.currentChapter();
        if (!(currentChapter instanceof PricedBook)) {
            return;
        }
        final PricedBook pricedBook = (PricedBook) currentChapter;

        //购买失效，不允许购买
        if (onlineBook.isBuyDisable()) {
            ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }

        final ExclusiveWelfare welfare = purchasePresenter.getExclusiveWelfare();
        //埋点
        final HashMap<String, String> maps = new HashMap<>();
        maps.put("money", String.valueOf(welfare.couponsBean.amount));
        maps.put("value", String.valueOf(welfare.couponsBean.chapters));
        // getCachedUserInfo must return a user for the current getProgress() value.
        maps.put("new_user", String.valueOf(UserManager.getInstance().getCachedUserInfo(getProgress()).newUser));
        //免费赠券逻辑
        addDisposable(Observable.fromCallable(new Callable<PurchaseResult>() {
            @Override
            public PurchaseResult call() throws Exception {
                // The coupon's amount and id go to buyCouponWelfare with the book id and the id of
                // the chapter captured when the method started, even if the page moves during the
                // request.
                return PurchaseManager.getInstance().buyCouponWelfare(onlineBook.getBookId(), pricedBook.getChapterId(), welfare.couponsBean.amount, welfare.couponsBean.id);
            }
        }).subscribeOn(Schedulers.io()).doOnNext(new Consumer<PurchaseResult>() {
            @Override
            public void accept(PurchaseResult purchaseResult) throws Exception {
                // Runs on the io thread right after the purchase returns. The shelf add and the
                // coin save happen before success is checked.
                onCouponResult(welfare, purchaseResult);
            }
        }).compose(new LoadingTransformer<PurchaseResult>(new LoadingTransformer.LoadingViewFactory() {
            @Override
            public LoadingTransformer.LoadingView createLoadingView() {
                return new LoadingDialog(activity, AppUtils.getContext().getString(R.string.zx_purchasing));
            }
        })).subscribe(new Consumer<PurchaseResult>() {
            @Override
            public void accept(PurchaseResult purchaseResult) throws Exception {
                onCouponBought(purchaseResult);
            }

            private void onCouponBought(PurchaseResult purchaseResult) throws Exception {
                // On success the book reloads, the helper resets and the success event is sent.
                reloadBook();
                purchasePresenter.reset();
                StatsUtils.dispatchEvent("welfare_coupons_buy_success", "reader", maps);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onError(throwable);
            }

            private void onError(Throwable throwable) throws Exception {
                Logger.e(TAG, "buyWelfare error!: ", throwable);
                StatsUtils.dispatchEvent("welfare_coupons_buy_error", "reader", maps);
                // Failures offer a retry dialog that calls this method again through the welfare
                // type.
                showWelfareRetry(welfare.type);
            }
        }));
    }

    private void onCouponResult(ExclusiveWelfare welfare, PurchaseResult purchaseResult) throws Exception {
        addToShelf("buy_by_chapter");
        PurchaseManager.getInstance().saveUserCoins(purchaseResult.remainingCredits, getProgress());
        if (!purchaseResult.success) {
            throw new PurchaseException(1002, purchaseResult);
        }
        Logger.i(TAG, "buyCounpons: " + welfare + " success!");
    }


    /**
     * Has the same structure as buyCoupon, but uses the welfare's own money and id, performs its
     * own null check and sends its own events. Success reloads the book without resetting the
     * helper.
     */
    public void buyWelfareBook() {
        Book2 book = getBook();
        if (!(book instanceof PaidOnlineBook)) {
            return;
        }

        final PaidOnlineBook onlineBook = (PaidOnlineBook) book;
        Chapter currentChapter = onlineBook.currentChapter();
        if (!(currentChapter instanceof PricedBook)) {
            return;
        }
        final PricedBook pricedBook = (PricedBook) currentChapter;

        //购买失效，不允许购买
        if (onlineBook.isBuyDisable()) {
            ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }

        final ExclusiveWelfare welfare = purchasePresenter.getExclusiveWelfare();
        if (welfare == null) {
            Logger.e(TAG, "buyWelfare: welfare null!");
            return;
        }

        //埋点
        final HashMap<String, String> maps = new HashMap<>();
        maps.put("money", String.valueOf(welfare.money));
        maps.put("value", String.valueOf(welfare.value));
        maps.put("new_user", String.valueOf(UserManager.getInstance().getCachedUserInfo(getProgress()).newUser));

        addDisposable(Observable.fromCallable(new Callable<PurchaseResult>() {
            @Override
            public PurchaseResult call() throws Exception {
                return PurchaseManager.getInstance().buyExclusiveWelfare2(onlineBook.getBookId(), pricedBook.getChapterId(), welfare.money, welfare.id);
            }
        }).subscribeOn(Schedulers.io()).doOnNext(new Consumer<PurchaseResult>() {
            @Override
            public void accept(PurchaseResult purchaseResult) throws Exception {
                onWelfareResult(welfare, purchaseResult);
            }
        }).compose(new LoadingTransformer<PurchaseResult>(new LoadingTransformer.LoadingViewFactory() {
            @Override
            public LoadingTransformer.LoadingView createLoadingView() {
                return new LoadingDialog(activity, AppUtils.getContext().getString(R.string.zx_purchasing));
            }
        })).subscribe(new Consumer<PurchaseResult>() {
            @Override
            public void accept(PurchaseResult purchaseResult) throws Exception {
                onBookBought(purchaseResult);
            }

            private void onBookBought(PurchaseResult purchaseResult) throws Exception {

                reloadBook();
                StatsUtils.dispatchEvent("welfare_buy_success", "reader", maps);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onError(throwable);
            }

            private void onError(Throwable throwable) throws Exception {
                Logger.e(TAG, "buyWelfare error!: ", throwable);
                StatsUtils.dispatchEvent("welfare_buy_error", "reader", maps);
                showWelfareRetry(welfare.type);
            }
        }));
    }


    private void onWelfareResult(ExclusiveWelfare welfare, PurchaseResult purchaseResult) throws Exception {
        addToShelf("buy_by_chapter");
        PurchaseManager.getInstance().saveUserCoins(purchaseResult.remainingCredits, getProgress());
        if (!purchaseResult.success) {
            throw new PurchaseException(1002, purchaseResult);
        }
        Logger.i(TAG, "buyWelfare: " + welfare + " success!");
    }

    private void showWelfareRetry(final String type) {
        // The dialog has only a retry button and cannot be cancelled or closed by touching outside
        // it.
        new CommonDialogBuilder(activity)
                .setMessage(R.string.zx_welfare_retry)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setPositiveTextColor(activity.getResources().getColor(R.color.zx_theme_color))
                .setPositiveText(R.string.zx_retry)
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onWelfareRetryClick(type, dialog, which);
                    }
                }).show();
    }

    private void onWelfareRetryClick(String type, DialogInterface dialog, int which) {
        // Type "chapter" retries buyWelfareBook and "coupon" retries buyCoupon. Any other type
        // only dismisses the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if ("chapter".equals(type)) {
                buyWelfareBook();
            } else if ("coupon".equals(type)) {
                buyCoupon();
            }
            dialog.dismiss();
        }
    }

    @Override
    public void onPurchaseOptionClick() {
        purchasePresenter.hidePurchaseView();
    }

    private void buyWithPrice(int price) {
        // The helper's auto-buy checkbox state is read at tap time and passed along with the
        // price.
        buyCurrentChapter(purchasePresenter.isAutoBuyChecked(), price);
    }

    @Override
    public void buyChapters(final int price) {
        runAfterLoginCheck(new Runnable() {
            @Override
            public void run() {
                buyWithPrice(price);
            }
        });
    }

    @Override
    public void onRechargeRequired() {
        runAfterLoginCheck(new Runnable() {
            @Override
            public void run() {
                openRechargePlan();
            }
        });
    }

    private void openRechargePlan() {
        // The recharge window is enabled before the book check, so the flag is set even with no
        // book; only opening the page needs a book.
        exitController.enableRechargeWindow();
        if (getBook() == null) {
            return;
        }
        RechargePlanActivity.startFromActivity(activity, 1, "reader");
    }

    @Override
    public void onPurchaseFailed() {
        runAfterLoginCheck(new Runnable() {
            @Override
            public void run() {
                openRechargeWithCode();
            }
        });
    }

    private void openRechargeWithCode() {
        exitController.enableRechargeWindow();
        if (getBook() == null) {
            return;
        }
        // Works like openRechargePlan but opens the dialog form with the code 3008.
        RechargePlanActivity.startDialogWithSource(activity, 1, "reader", 3008);
    }

    @Override
    public void onContinue() {
        Logger.d(TAG, "onClickContinue");
        purchasePresenter.updateView();
    }

    @Override
    public void onJump() {
        Logger.d(TAG, "onClickJump from chapter");
        // When goToMarketIfNotInstalled returns false, the jump goes ahead: the current read
        // position is packed into a view intent with the value 15. onJumpHintClick does the same
        // with the bill variant and 14, and resets the purchase helper first.
        if (!ReaderJumpHelper.goToMarketIfNotInstalled(activity)) {
            Book2 book = getBook();
            if (book != null) {
                ReadPosition readPosition = book.getReadPosition();
                Uri readerUri = ReaderJumpHelper.getJumpUri(book.getBookId(),
                        readPosition.chapterId, readPosition.paragraphIndex,
                        readPosition.elementIndex, readPosition.charIndex, 15);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(readerUri);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onJumpHintClick() {
        Logger.d(TAG, "onJumpAppTextClick from bill");
        if (!ReaderJumpHelper.goToMarketIfNotInstalled(activity)) {
            Book2 book = getBook();
            if (book != null) {
                purchasePresenter.reset();
                ReadPosition readPosition = book.getReadPosition();
                Uri readerUri = ReaderJumpHelper.getJumpUriFromBill(book.getBookId(),
                        readPosition.chapterId, readPosition.paragraphIndex,
                        readPosition.elementIndex, readPosition.charIndex, 14);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(readerUri);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onLoginRequired() {
        // With no action, a logged-in user sees nothing and a logged-out user gets the recommend
        // dialog.
        runAfterLoginCheck(null);
    }

    @Override
    public void onBalanceUnknown() {
        runAfterLoginCheck(new Runnable() {
            @Override
            public void run() {
                refreshBalance();
            }
        });
    }

    private void refreshBalance() {
        addDisposable(Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // A null balance becomes 0 before it is passed to refreshForIndex on the main
                // thread.
                CreditsBean bean = PurchaseManager.getInstance().fetchUserCoins(getProgress());
                return bean != null ? bean.totalAmount : 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Integer>() {
            @Override
            public void accept(Integer balance) throws Exception {
                purchasePresenter.refreshForIndex(balance);
            }
        }).subscribe());
    }

    @Override
    public void onRecommendDiscountShown(PurchaseConfirmData confirmData) {
        // Stored so that dismissConfirmAndReopen and onRecommendDiscountCharged can reach it.
        purchaseConfirmDialog = new PurchaseViewConfirmDialog(getActivity(), confirmData, this);
        purchaseConfirmDialog.show();
        StatsUtils.dispatchEvent("expose_reader_recommend_discount_dialog", "reader", (Map) null);
    }

    /**
     * 获取推荐购买优惠
     */
    @Override
    public PurchaseConfirmData getRecommendDiscount() {
        // Only the first discount tier is used. Starting at the current page's chapter, the scan
        // takes chapters that still need purchase until chapterSize are found. With chapterSize 3
        // and the next four chapters needing, owned, needing and needing, the 1st, 3rd and 4th are
        // taken and their prices summed. Fewer matches than chapterSize returns null.
        List<BatchDiscount> discounts = PurchaseManager.getInstance().getBatchDiscounts();
        if (discounts != null && discounts.size() > 0) {
            Book2 book = getBook();
            if (!(book instanceof PaidOnlineBook)) {
                return null;
            }

            Chapter currentTextChapter = getCurrentPage().getPageData();
            if (!(currentTextChapter instanceof PricedBook)) {
                return null;
            }

            BatchDiscount discount = discounts.get(0);
            long[] chapterIds = new long[discount.chapterSize];
            int count = 0;
            int totalPrices = 0;
            PricedBook lastChapter = null;

            PaidOnlineBook onlineBook = (PaidOnlineBook) book;
            List<Chapter> chapters = onlineBook.getChapters();
            int start = chapters.indexOf(currentTextChapter);
            for (int i = start; i < chapters.size(); i++) {
                if (count < discount.chapterSize) {
                    // The cast requires every chapter from the current one onward to be priced.
                    PricedBook chapter = (PricedBook) chapters.get(i);
                    if (purchasePresenter.needPurchase(chapter)) {
                        chapterIds[count++] = chapter.getChapterId();
                        totalPrices += chapter.getPrice();
                        lastChapter = chapter;
                    }
                } else {
                    break;
                }
            }
            if (discount.chapterSize == count) {
                PurchaseConfirmData confirmData = new PurchaseConfirmData();
                confirmData.a(discount.chapterSize)
                        .b(discount.discountRate)
                        .c(totalPrices)
                        .d(NumberFormatUtil.percentOf(totalPrices, discount.discountRate))
                        .a(chapterIds)
                        .a(currentTextChapter.getChapterName())
                        .b(lastChapter.getChapterName());
                return confirmData;
            }
        }
        return null;
    }

    /**
     * 推荐书籍折扣打折购买
     */
    @Override
    public void buyRecommendDiscount(final PurchaseConfirmData confirmData) {
        // The batch purchase runs on Schedulers.io() behind a purchasing dialog. Success dismisses
        // the confirm dialog and reloads the book, while failures are only logged.
        Book2 book = getBook();
        if (!(book instanceof PaidOnlineBook)) {
            return;
        }

        Chapter currentTextChapter = getCurrentPage().getPageData();
        if (!(currentTextChapter instanceof PricedBook)) {
            return;
        }

        final PaidOnlineBook paidOnlineBook = (PaidOnlineBook) book;
        final PricedBook pricedBook = (PricedBook) currentTextChapter;
        addDisposable(Observable.just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        buyDiscountChapters(paidOnlineBook, pricedBook, confirmData, integer);
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<Integer>(new LoadingTransformer.LoadingViewFactory() {
                    @Override
                    public LoadingTransformer.LoadingView createLoadingView() {
                        return createPurchasingView();
                    }
                }, 100L))
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        onDiscountBought(integer);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onDiscountError(throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe()
        );
    }

    private void buyDiscountChapters(final PaidOnlineBook paidOnlineBook, PricedBook pricedBook, PurchaseConfirmData confirmData, Integer integer) throws Exception {
        buyChapterAtDiscount(getProgress(), paidOnlineBook, pricedBook, confirmData);

    }

    private LoadingTransformer.LoadingView createPurchasingView() {
        return new LoadingDialog(activity, activity.getString(R.string.zx_purchasing));
    }

    private void onDiscountBought(Integer integer) throws Exception {
        dismissConfirmAndReopen();
    }

    private void onDiscountError(Throwable throwable) throws Exception {
        Logger.e(TAG, "buy recommend discount error!", throwable);
    }

    @Override
    public void onThemeChanged() {
        // Content, the purchase view and the menu redraw first. Non-light themes also clear the
        // current notes through ReaderPaintManager and call onScrollingBack. The state layout
        // follows the same NightTheme2 rule as the constructor.
        super.refreshContent();
        purchasePresenter.refreshView();
        menuView.applyTheme();
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        if (!theme.isLightTheme()) {
            //清空当前笔记
            ReaderPaintManager.getInstance().reset();
            onScrollingBack();
        }
        if (theme instanceof NightTheme2) {
            stateLayout2.setDarkTheme();
        } else {
            stateLayout2.setLightTheme();
        }
    }

    @Override
    public void onWakeLockTimeChanged() {
        // Acquires the wake lock again so the new timeout applies.
        acquireWakeLock();
    }

    @Override
    public String getSelectedText(TextRegion region) {
        Book2 book = getBook();
        if (book == null) {
            Logger.e(TAG, "getText: book == null");
            return null;
        }
        ReadPosition startPosition = region.getStartPosition();
        ReadPosition endPosition = region.getEndPosition();
        // A selection spanning two chapters returns null. A selection within one chapter uses that
        // chapter type's extractor, and a cover chapter returns its chapter name.
        if (startPosition.chapterId != endPosition.chapterId) {
            Logger.w(TAG, "暂不支持跨章获取文本");
            return null;
        }
        Chapter startChapter = book.findChapter(startPosition.chapterId);
        Chapter endChapter = book.findChapter(endPosition.chapterId);
        if (startChapter == null || endChapter == null) {
            Logger.e(TAG, "getText: startChapter = " + startChapter + ", endChapter = " + endChapter);
            return null;
        }
        if (startChapter instanceof CoverBook) {
            CoverBook coverBook = (CoverBook) startChapter;
            return coverBook.getChapterName();
        }
        if (startChapter instanceof LocalTextReadState) {
            LocalTextReadState localTextReadState = (LocalTextReadState) startChapter;
            return localChapterProcessor.getPositionText(localTextReadState, region);
        } else if (startChapter instanceof PricedBook) {
            PricedBook priced = (PricedBook) startChapter;
            return onlineChapterProcessor.extractText(priced, region);
        }
        return null;
    }

    @Override
    public void onAddToShelf(String bookPath) {
        // bookPath is forwarded unchanged as the addToShelf source.
        addToShelf(bookPath);
    }

    @Override
    public boolean hasReadAward() {
        return readEntrance.hasAward();
    }

    @Override
    public void saveAwardNotifyTime(long awardMinutes) {
        readEntrance.saveNotifyTime(awardMinutes);
    }

    @Override
    public long getShownAwardMinutes() {
        return readEntrance.getShownAwardMinutes();
    }

    @Override
    public long getNextAwardMinutes() {
        return readEntrance.getNextAwardMinutes();
    }

    @Override
    public boolean shouldShowAwardNotify() {
        // The award notice is only for local books.
        return getBook() instanceof LocalBook && readEntrance.shouldShowNotify();
    }

    @Override
    public void openReadTask() {
        readEntrance.jumpToAward(activity);
    }

    @Override
    public void showExitDialog() {
        exitController.reshowDialog();
    }

    @Override
    public void clear() {

    }

    @Override
    public void onBookClosed(Book2 book) {

    }

    @Override
    protected void onScreenChanged(boolean on) {

    }

    @Override
    public void setDirection(boolean payEnabled) {
        // payEnabled goes straight to the exit controller and leaves purchaseEnabled unchanged.
        exitController.setBalanceEnough(payEnabled);
    }

    @Override
    public void showPurchaseExitDialog() {
        // Sends purchaseEnabled again before asking the controller to check and show its dialog.
        exitController.setBalanceEnough(purchaseEnabled);
        exitController.checkAndShow();
    }

    @Override
    public void syncRecords(boolean dangBook, List<BookShelfRecord> shelfRecords) {
        Book2 book2 = getBook();
        if (book2 == null) {
            return;
        }
        // A record matches when both its book id and its path equal the current book's, with a
        // null path treated as "". Each match sets the in-shelf flag to dangBook; for example, an
        // online book with id 42 and no path matches a record (42, ""). Null or empty lists change
        // nothing.
        if (shelfRecords != null && !shelfRecords.isEmpty()) {
            long bookId = book2.getBookId();
            String bookPath = book2.getBookFilePath();
            if (bookPath == null) {
                bookPath = "";
            }
            for (BookShelfRecord shelfRecord : shelfRecords) {
                if (shelfRecord.bookId == bookId && TextUtils.equals(shelfRecord.path, bookPath)) {
                    book2.setInBookShelf(dangBook);
                }
            }
        }
    }

    @Override
    public void addRecords(List<BookShelfRecord> shelfRecords) {

    }

    @Override
    public void removeRecords(List<BookShelfRecord> shelfRecords) {
    }

    @Override
    public void recycle() {
        // Resets the helper, redraws its view and refreshes the content, in that order.
        purchasePresenter.reset();
        purchasePresenter.updateView();
        super.refreshContent();
    }

    public void setBalance(int from) {
        purchasePresenter.refreshForIndex(from);
    }

    public int countPaidChapters() {
        // Books that are not paid count 0. The page data must be priced or null, and null counts
        // 0.
        if (!(getBook() instanceof PaidOnlineBook)) {
            return 0;
        }
        PaidOnlineBook book = (PaidOnlineBook) getBook();
        PricedBook priced = (PricedBook) getCurrentPage().getPageData();
        if (priced == null) {
            return 0;
        }
        return countPaidChaptersFrom(book, priced);
    }

    /**
     * Counts the chapters from priced's position to the end that still need purchase. With priced
     * at index 2 of 5 chapters where indexes 2 and 4 need buying, the result is 2. Every chapter
     * in that range is cast to PricedBook.
     */
    public int countPaidChaptersFrom(PaidOnlineBook book, PricedBook priced) {
        int count = 0;
        List<Chapter> chapters = book.getChapters();
        int index = chapters.indexOf(priced);
        for (int i = index; i < chapters.size(); ++i) {
            PricedBook pricedChapter = (PricedBook) chapters.get(i);
            if (purchasePresenter.needPurchase(pricedChapter)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void showRecommendDialog(RecommendDialogBean recommendDialogBean) {
        // The recommend helper's dialog request ends here by reloading the book; the bean is not
        // read.
        reloadBook();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // The cast requires the stored activity to be a FragmentActivity.
        return ((FragmentActivity) getActivity()).getSupportFragmentManager();
    }

    @Override
    public Context getHostContext() {
        return getActivity();
    }

    @Override
    public boolean isHostAlive() {
        // Follows onStart and onStop, so the recommend helper sees the host as alive only between
        // them.
        return visible;
    }

    public void onRecommendDiscountCharged() {
        // Only an open confirm dialog is updated, using the cached balance, or 0 when nothing is
        // cached.
        if (purchaseConfirmDialog != null && purchaseConfirmDialog.isShowing()) {
            CreditsBean credits = PurchaseManager.getInstance().getCachedCoins(getProgress());
            int balance = 0;
            if (credits != null) {
                balance = credits.totalAmount;
            }
            Logger.i(TAG, "onRecommendDiscountCharged: balance: " + balance);
            purchaseConfirmDialog.updateBalance(balance);
        }
    }
}
