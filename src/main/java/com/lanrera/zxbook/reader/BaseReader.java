/*
 * Opens a book on a worker executor and shows it through page views that hold read positions: the
 * previous, current and next page, plus a scratch page for drawing ahead. Open, goto and layout
 * work runs on a cached-thread scheduler and reports back on the Android main thread, while
 * chapter prefetches run one at a time on RxJava's single scheduler. A chapter is locked while it
 * is loaded or laid out. Page turns rotate the three visible slots and write each new position
 * into the book's reading record, which also drives chapter timing, statistics and speech.
 * Subclasses supply book-specific loading through the abstract hooks, and the activity drives the
 * lifecycle through the perform methods. closeBook saves statistics and the shelf record before
 * resetting state.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.reader.dread.jni.DangConfig;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ThreadUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.reader.ad.ReaderAdHelper;
import com.lanrera.zxbook.reader.animation.PageView;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.bookmark.BookmarkRecord;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.SpeechDuration;
import com.lanrera.zxbook.reader.config.theme.DayTheme;
import com.lanrera.zxbook.reader.config.theme.NightTheme2;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.image.CoverImageManager;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardManager;
import com.lanrera.zxbook.reader.entrance.ReadAwardManager;
import com.lanrera.zxbook.reader.exception.BookPrepareException;
import com.lanrera.zxbook.reader.exception.ChapterExpireException;
import com.lanrera.zxbook.reader.exception.ChapterPrepareException;
import com.lanrera.zxbook.reader.menu.SelectionMenu;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.text.BaseOnlineBook;
import com.lanrera.zxbook.reader.model.text.OnlineBookRoot;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.note.NoteListDialogActivity;
import com.lanrera.zxbook.reader.paint.AutoRefreshTimer;
import com.lanrera.zxbook.reader.paint.EmptyReadPage;
import com.lanrera.zxbook.reader.paint.PageIndex;
import com.lanrera.zxbook.reader.paint.ReaderPageView;
import com.lanrera.zxbook.reader.paint.ReaderPaintManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.reader.selection.SelectionHelper;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.reader.tts.TtsSpeechPlayer;
import com.lanrera.zxbook.smarttouch.SmartTouchController;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.BatteryBroadcastReceiver;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.FileUtils;
import com.lanrera.zxbook.utils.MemoryUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers with the config, user, note and bookmark managers in the constructor and prepareBook;
 * performDestroy removes each of those registrations again.
 */
public abstract class BaseReader implements BookmarkManager.BookmarkChangeListener, ReaderController,
        ReadingConfig.AutoReadListener, ReadingConfig.ConfigListener, ReadingConfig.SpeechListener,
        TtsSpeechPlayer.SpeechProgressListener, UserChangeListener, LoadingTransformer.LoadingView {

    protected final String logTag = "Reader";
    protected ReaderActivity activity;
    protected final ReadAwardManager readEntrance;
    protected final FreeReadAwardManager readEntranceLite;
    protected ReaderAdHelper adManager;

    private Book2 book;
    /**
     * Id of the user the open book was prepared for. It is -1 before any open and after closeBook,
     * so the next openInternal always treats the user as changed and reloads user data.
     */
    private long userId = -1L;
    /**
     * Slots start as EmptyReadPage placeholders until prepareBook asks the book for real painters;
     * closeBook puts placeholders back into the three visible slots.
     */
    private ReaderPageView prevPage = new EmptyReadPage();
    private ReaderPageView currentPage = new EmptyReadPage();
    private ReaderPageView nextPage = new EmptyReadPage();
    /**
     * Scratch page used only by preDraw, so drawing a page ahead never moves the positions held by
     * nextPage or prevPage.
     */
    private ReaderPageView prePaintPage = new EmptyReadPage();

    private PowerManager.WakeLock wakeLock;
    private AutoRefreshTimer pagePainter;
    private SmartTouchController screenController;
    /**
     * All open, goto and layout work runs on this scheduler, which wraps a cached thread pool that
     * performDestroy shuts down.
     */
    private ExecutorService executor;
    private Scheduler scheduler;

    private StateLayout stateLayout;
    /**
     * Position saved by saveState and consumed once by restoreState; null means nothing is
     * saved.
     */
    private ReadPosition pendingPosition;
    /**
     * Set when a config change arrives while no book is open; openInternal applies it once the
     * book is prepared.
     */
    private boolean configPending = false;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the running open or goto; each new request disposes the previous one, so only the
     * latest request reaches the main-thread callbacks.
     */
    private Disposable openDisposable;
    private Disposable configDisposable;
    private Disposable ttsDisposable;
    /**
     * True from the start of setBook or gotoPosition until its success or error handling runs;
     * canTurnPage refuses turns while it is set.
     */
    private boolean loading;
    /**
     * Whether loadUserData has run for the current userId; openInternal clears it when the user id
     * changes.
     */
    private boolean userDataLoaded;

    private PageView readerView;
    private SelectionHelper selectionHelper;
    /**
     * Keeps the open book's note list and the chapters' page anchors in step with note-manager
     * events, then redraws for additions and removals.
     */
    private BookNoteManager.BookNoteChangedListener noteListener = new BookNoteManager.BookNoteChangedListener() {
    @Override
    public void onNoteAdded(BookNoteModel... notes) {
        Book2 book2 = getBook();
        if (book2 == null) {
            return;
        }

        // Every added note joins the book's list, but only notes for which isNote is true also get
        // a page anchor.
        book2.getNotes().addAll(Arrays.asList(notes));
        for (BookNoteModel note : notes) {
            if (note.isNote()) {
                Chapter chapter = book2.currentChapter();
                if (chapter.matchesChapterId(note.alignChapterId)) {
                    chapter = book2.findChapter(note.alignChapterId);
                }
                // The anchor copies the note's align fields so it can be compared with other
                // ReadPosition values; it goes into the page anchors of the chapter chosen just
                // above.
                ReadPosition position = new ReadPosition();
                position.chapterId = note.alignChapterId;
                position.paragraphIndex = note.alignParagraphIndex;
                position.elementIndex = note.alignElementIndex;
                position.charIndex = note.alignCharIndex;
                chapter.getPageAnchors().add(position);
            }
        }

        refreshContent();
    }

    @Override
    public void onNoteUpdated(BookNoteModel... notes) {
        if (book == null) {
            return;
        }

        // Only notes whose mark flag is false are dropped, and every entry with the same id is
        // removed. The scan runs backwards so a removal never shifts an index still to be visited.
        // This handler does not redraw.
        for (BookNoteModel note : notes)
            if (!note.mark) {
                List<BookNoteModel> list = book.getNotes();
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).id == note.id) {
                        list.remove(i);
                    }
                }
            }
    }

    @Override
    public void onNoteRemoved(BookNoteModel... notes) {
        Book2 book2 = getBook();
        if (book2 == null) {
            return;
        }

        for (BookNoteModel note : notes) {
            if (note.isNote()) {
                Chapter chapter = book2.currentChapter();
                if (chapter.matchesChapterId(note.alignChapterId)) {
                    chapter = book2.findChapter(note.alignChapterId);
                }
                // The anchor is built exactly as in onNoteAdded, so the remove call can match the
                // anchor added there.
                ReadPosition position = new ReadPosition();
                position.chapterId = note.alignChapterId;
                position.paragraphIndex = note.alignParagraphIndex;
                position.elementIndex = note.alignElementIndex;
                position.charIndex = note.alignCharIndex;
                chapter.getPageAnchors().remove(position);
            }
        }

        // Removes at most one list entry per removed note, the last one with that id, because of
        // the break.
        List<BookNoteModel> list = book2.getNotes();
        for (BookNoteModel note : notes) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).id == note.id) {
                    list.remove(i);
                    break;
                }
            }
        }

        refreshContent();
    }
};

    /**
     * Wires the reader view and the state layout's click to this reader, registers with the
     * config, user and note managers, and creates the wake lock, painter timer and worker
     * scheduler that performDestroy later releases.
     */
    public BaseReader(ReaderActivity activity, PageView readerView, StateLayout stateLayout) {
        this.activity = activity;
        this.readerView = readerView;
        this.readerView.setReader(this);
        this.stateLayout = stateLayout;
        this.stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadBook();
            }
        });
        this.screenController = new SmartTouchController(activity);
        this.screenController.setEnabled(true);
        ReaderPaintManager.getInstance().init();
        // The screen-bright wake lock is created only here; acquireWakeLock and releaseWakeLock
        // switch it as window focus changes.
        PowerManager pm = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, logTag);
        this.pagePainter = new AutoRefreshTimer(this.readerView);
        ReadingConfig.getInstance().addOnConfigChangedListener(this);
        UserManager.getInstance().addUserChangeListener(this);
        executor = Executors.newCachedThreadPool(ThreadUtil.threadFactory(logTag, false));
        scheduler = Schedulers.from(executor);
        selectionHelper = new SelectionHelper(this, activity);
        adManager = new ReaderAdHelper(activity, this);
        readEntrance = new ReadAwardManager(this);
        readEntranceLite = new FreeReadAwardManager(this);
        BookNoteManager.getInstance().addBookNoteChangedListener(noteListener);
    }

    @Override
    public final void setBook(Book2 book, ReadPosition position) {
        Logger.d(logTag, "setBook() called with: book = [" + book + "], position = [" + position + "]");
        // While speech is enabled, a request for the book already open is ignored entirely, and
        // switching to another book stops speech before anything else.
        if (ReadingConfig.getInstance().isSpeechEnabled()) {
            Book2 book2;
            if ((book2 = this.book) != null) {
                if (book2.equals(book)) {
                    return;
                } else {
                    ReadingConfig.getInstance().setSpeechRunning(false);
                }
            }
        }

        if (openDisposable != null) {
            openDisposable.dispose();
        }
        // Bookmarks stay disabled until gotoPositionSuccess marks them initialized again.
        stateLayout.showLoading();
        BookmarkManager.getInstance().setInitialized(false);
        loading = true;

        if (this.book != null && !this.book.equals(book)) {
            closeBook();
            refreshContent();
        }

        // The loading text update and the whole open run on the worker thread; anything thrown
        // there lands in one of the error branches below.
        openDisposable = Observable.just(book)
                .doOnNext(new Consumer<Book2>() {
                    @Override
                    public void accept(Book2 book) throws Exception {
                        updateLoadingText(book);
                        openInternal(book, position);
                    }
                })
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Book2>() {
                    @Override
                    public void accept(Book2 book) throws Exception {
                        gotoPositionSuccess();
                        long now = ElapsedTimeUtil.getElapsedTime();
                        // The open time and read timing start only after the page is shown;
                        // statBookReading later measures the session from this open time.
                        book.setOpenTime(now);
                        startReadTiming(now);
                        adManager.onPageFinished();
                        MemoryUtil.logMemory("reader open success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.e(logTag, "open error", e);
                        StatsUtils.trackReaderOpenError(String.valueOf(book), e);
                        // An expired chapter reloads the book from scratch. A prepare failure is
                        // offered to the subclass first, and only when it returns false is the
                        // generic error screen with retry shown. Any other error goes to
                        // gotoPositionError.
                        if (e instanceof ChapterExpireException) {
                            Logger.w(logTag, "open: chapter expire!");
                            reloadBook();
                        } else if (e instanceof BookPrepareException) {
                            BookPrepareException exception = (BookPrepareException) e;
                            if (!handleBookPrepareError(book, position, exception)) {
                                prepareBookError(book, position, exception);
                            }
                        } else {
                            gotoPositionError(e);
                        }
                        ReaderStatsManager.getInstance().stopTiming();
                        adManager.onPageFinished();
                        MemoryUtil.logMemory("reader open error");
                    }
                });
        addDisposable(openDisposable);
    }

    /**
     * The stats manager and both award managers all start timing from the same elapsed time.
     */
    private void startReadTiming(long time) {
        ReaderStatsManager.getInstance().startReading();
        readEntrance.startReading(time);
        readEntrance.start();
        readEntranceLite.startReading(time);
        readEntranceLite.start();
    }

    /**
     * Runs on the worker thread. A change of user resets userDataLoaded so loadUserData runs again
     * for the new id. The book is prepared only when none is held, which is the case after
     * closeBook.
     */
    private void openInternal(Book2 book, ReadPosition position) throws BookPrepareException, ChapterPrepareException {
        Logger.d(logTag, "openInternal: book = " + book + ", position = " + position);
        long userId = UserManager.getInstance().getUserId();
        if (this.userId != userId) {
            this.userId = userId;
            readEntrance.setUserId(this.userId);
            userDataLoaded = false;
        }
        if (!userDataLoaded) {
            loadUserData(this.userId, book);
            userDataLoaded = true;
        }

        if (this.book == null) {
            try {
                prepareBook(book);
            } catch (BookPrepareException e) {
                throw e;
            } catch (Exception e) {
                throw new BookPrepareException(e);
            }
            this.book = book;
            // A config change that arrived before the book existed is applied now that pages can
            // be laid out.
            if (configPending) {
                applyPendingConfig(true);
            }
        }

        // A missing position, or one naming a chapter the book does not have, falls back to the
        // book's own read position.
        if (position == null || this.book.findChapter(position.chapterId) == null) {
            position = this.book.getReadPosition();
        }
        gotoPositionInternal(position);
    }

    // 设置基本的数据
    private void prepareBook(Book2 book) throws BookPrepareException {
        FileUtils.getCacheDirPath();
        prepareBookData(userId, book);
        ReadingRecord record = ReadingRecordManager.getInstance().getRecord(userId, book);
        if (record == null || book.findChapter(record.chapterId) == null) {
            record = ReadingRecord.create(userId, book);
        }
        book.setCursor(record);
        // Registers this reader for bookmark changes; performDestroy removes the listener.
        BookmarkManager.getInstance().addListener(this);
        // 书签信息
        List<BookmarkRecord> bookmarks = BookmarkManager.getInstance().findBookmarks(userId, book.getBookId(), book.getBookFilePath());
        book.getBookmarks().clear();
        book.getBookmarks().addAll(bookmarks);

        List<BookNoteModel> notes = BookNoteManager.getInstance().getBookSignRecords(userId, book);
        book.getNotes().clear();
        book.getNotes().addAll(notes);
        List<BookNoteModel> bookNotes = BookNoteManager.getInstance().queryNotes(userId, book.getBookId(), book.getBookFilePath());
        book.getAnnotations().clear();
        book.getAnnotations().addAll(bookNotes);

        // 书架记录信息:
        BookShelfRecord record2 = BookShelfManager.getInstance().findRecord(book.getBookId(), book.getBookFilePath(), userId);
        book.setInBookShelf(record2 != null);

        // A book type that cannot paint throws UnsupportedOperationException, which is wrapped so
        // the open fails through the normal prepare-error path.
        try {
            currentPage = book.createPainter();
            nextPage = book.createPainter();
            prevPage = book.createPainter();
            prePaintPage = book.createPainter();
        } catch (UnsupportedOperationException e) {
            throw new BookPrepareException(e);
        }

        onBookPrepared(book);
    }

    /**
     * Runs on the worker thread. Records the target, calls release on every other chapter, loads
     * the target chapter, starts its reading clock, and then snaps the record to the start of the
     * page that holds the target.
     */
    private void gotoPositionInternal(ReadPosition pos) throws ChapterPrepareException {
        if (book == null) {
            return;
        }

        // save chapter position
        updateReadingRecord(pos);

        //准备章节
        Chapter chapter = book.findChapter(pos.chapterId);
        List<Chapter> chapters = book.getChapters();
        for (int i = 0; i < chapters.size(); i++) {
            Chapter c = chapters.get(i);
            if (!c.matchesChapterId(chapter.getChapterId())) {
                c.release();
            }
        }
        prepareChapter(userId, chapter, true);
        long now = ElapsedTimeUtil.getElapsedTime();
        chapter.setOffset(now);

        // Example: a target in the middle of page 3 is rewritten to the start of page 3, so the
        // saved record matches the first line shown. A target flagged as the chapter's last page
        // keeps its exact position.
        if (!pos.isChapterLastPage()) {
            ReadPosition startPosition = chapter.getPageStartPosition(chapter.findPageIndex(pos));
            updateReadingRecord(startPosition);
        }
    }

    /**
     * Loads a chapter under its lock. layoutChapterLocked uses the same lock, so a prefetch and a
     * relayout never work on one chapter at once. The flag is true for the target chapter and for
     * chapters ahead of it, and false for chapters behind it.
     */
    private void prepareChapter(long userId, Chapter chapter, boolean loadCover) throws ChapterPrepareException {
        chapter.lock();
        try {
            if (chapter.isLoaded()) {
                // A loaded chapter is loaded again only when the check says so (expired text, auto-buy);
                // otherwise it keeps what it holds and no error is raised.
                if (!checkChapter(userId, book, chapter, loadCover)) {
                    return;
                }
            }
            loadChapter(userId, book, chapter, loadCover);
            chapter.setLoaded(true); // succeed
            // If a turn already left a neighbour page empty while it waited for this chapter, a
            // redraw on the UI thread lets that page fill in now.
            if (loadCover && nextPage.isEmpty()) {
                ThreadUtil.runOnUi(() -> onNextChapterReady());
            }
            if (!loadCover && prevPage.isEmpty()) {
                ThreadUtil.runOnUi(() -> onPreviousChapterReady());
            }
        } finally {
            chapter.unlock();
        }
    }

    private void onNextChapterReady() {
        refreshContent();
    }

    private void onPreviousChapterReady() {
        refreshContent();
    }

    /**
     * Runs on the main thread after an open or goto. It puts the current page at the book's read
     * position with index 0, derives both neighbours from it, shows the content, and then
     * prefetches the chapters on either side.
     */
    private void gotoPositionSuccess() {
        Logger.d(logTag, "gotoPositionSuccess() called");
        ReadPosition pos = book.getReadPosition();
        // update current page
        currentPage.setReadPosition(pos);
        currentPage.setPageIndex(0);

        // Ad state is reset together with the page indices, which restart from 0 here.
        adManager.clearAds();
        adManager.resetChapterEndState();

        // prepare next page from current one
        prepareNextPage(currentPage, nextPage, false);
        // prepare previous page from current one
        preparePreviousPage(currentPage, prevPage, false);

        refreshContent();

        stateLayout.showContent();
        BookmarkManager.getInstance().setInitialized(true);

        Chapter currentChapter = book.findChapter(pos.chapterId);
        Chapter nextChapter = book.chapterAfter(currentChapter);
        Chapter previousChapter = book.chapterBefore(currentChapter);
        // Prefetch starts only after the visible pages are set; on the single scheduler the
        // previous chapter is queued before the next one.
        prefetch(userId, previousChapter, false);
        prefetch(userId, nextChapter, true);
        loading = false;
        // When speech is enabled it restarts from the newly loaded position.
        if (ReadingConfig.getInstance().isSpeechEnabled()) {
            ttsPlay();
        }
        onPositionLoaded();
    }

    /**
     * The exception's show type decides how its message appears: 2 puts it on the error screen, 1
     * shows it as a toast, and any other value shows the error screen with no text.
     */
    private void gotoPositionError(Throwable e) {
        Logger.e(logTag, "gotoPositionError() called", e);
        currentPage.repaint();
        prevPage.repaint();
        nextPage.repaint();
        refreshContent();
        String errorText = null;
        if (e instanceof ChapterPrepareException) {
            ChapterPrepareException exception = (ChapterPrepareException) e;
            int showType = exception.getShowType();
            if (showType == 2) {
                errorText = exception.getMessage();
            } else if (showType == 1) {
                ToastUtil.showShort(exception.getMessage());
            }
        }
        stateLayout.showError(errorText);
        BookmarkManager.getInstance().setInitialized(false);
        // Retry reopens whatever the book field holds at click time, at that book's saved
        // position.
        stateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                setBook(book, null);
            }
        });
        loading = false;
        if (ReadingConfig.getInstance().isSpeechEnabled()) {
            ReadingConfig.getInstance().setSpeechRunning(false);
        }
        onPositionLoaded();
    }

    /**
     * Retry first lets the subclass reset the book, then opens it again at the position originally
     * requested.
     */
    private void prepareBookError(final Book2 book, final ReadPosition position, BookPrepareException e) {
        Logger.e(logTag, "prepareBookError() called with: book = [" + book + "], position = [" + position + "]", e);
        currentPage.repaint();
        prevPage.repaint();
        nextPage.repaint();
        refreshContent();
        stateLayout.showError();
        BookmarkManager.getInstance().setInitialized(false);
        stateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                resetBook(book);
                setBook(book, position);
            }
        });
        loading = false;
    }

    @Override
    public final void reloadBook() {
        Logger.d(logTag, "reOpenCurrentBook call");
        Book2 book = this.book;
        if (book == null) {
            Logger.e(logTag, "reOpenCurrentBook: mBook == null");
            return;
        }
        // The book field must be null before setBook() so openInternal prepares the book again.
        closeBook();
        resetBook(book);
        setBook(book, null);
    }

    @Override
    public final void gotoPosition(ReadPosition pos) {
        Logger.d(logTag, "gotoPosition: readPosition = " + pos);
        // A goto replaces any open or goto still in flight.
        if (openDisposable != null) {
            openDisposable.dispose();
        }

        currentPage.repaint();
        prevPage.repaint();
        nextPage.repaint();
        refreshContent();
        loading = true;

        openDisposable = Observable.just(pos)
                .doOnNext(new Consumer<ReadPosition>() {
                    @Override
                    public void accept(ReadPosition readPosition) throws Exception {
                        gotoPositionInternal(pos);
                    }
                })
                .subscribeOn(scheduler)
                .compose(new LoadingTransformer<ReadPosition>(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReadPosition>() {
                    @Override
                    public void accept(ReadPosition readPosition) throws Exception {
                        gotoPositionSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        if (e instanceof ChapterExpireException) {
                            Logger.w(logTag, "gotoPosition: chapter exception! pos: " + pos);
                            reloadBook();
                        } else {
                            StatsUtils.trackReaderGotoPositionError(String.valueOf(book), String.valueOf(pos), e);
                            gotoPositionError(e);
                        }
                    }
                });
        addDisposable(openDisposable);
    }

    /**
     * Jumps to the start of the chapter after the book's current one; speech moves on through this
     * method.
     */
    public final void gotoNextChapter() {
        Book2 book = this.book;
        if (book == null) {
            Logger.e(logTag, "gotoNextChapter: mBook == null");
            return;
        }

        Chapter nextChapter = book.nextChapter();
        if (nextChapter == null) {
            Logger.e(logTag, "gotoNextChapter: nextChapter == null");
            return;
        }

        gotoPosition(nextChapter.getStartPosition());
    }

    public final void gotoPreviousChapter() {
        Book2 book = this.book;
        if (book == null) {
            Logger.e(logTag, "gotoPreviousChapter: mBook == null");
            return;
        }

        Chapter previousChapter = book.previousChapter();
        if (previousChapter == null) {
            Logger.e(logTag, "gotoPreviousChapter: previousChapter == null");
            return;
        }

        gotoPosition(previousChapter.getStartPosition());
    }

    // use Single Scheduler to make sure chapters are preloaded in sequence
    public final void prefetch(final long userId, final Chapter chapter, final boolean forward) {
        // Null chapters, such as past either end of the book, are ignored.
        if (chapter == null) {
            return;
        }
        addDisposable(Observable.just(true)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        prepareChapter(userId, chapter, forward);
                    }
                }).subscribeOn(Schedulers.single())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger.d(logTag, "prefetch success: uid = " + userId + ", forward = " + forward + ", chapter = " + chapter);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An expired chapter found during prefetch reloads the whole book on the
                        // UI thread; other failures are only logged.
                        if (throwable instanceof ChapterExpireException) {
                            ThreadUtil.runOnUi(() -> {
                                reopenBook();
                            });
                        }
                        Logger.e(logTag, "prefetch error: uid = " + userId + ", forward = " + forward + ", chapter = " + chapter, throwable);
                    }

                    private void reopenBook() {
                        Logger.i(logTag, "prefetch: reopen");
                        reloadBook();
                    }
                }));
    }

    @Override
    public final void paint(Bitmap bm, PageIndex pageIndex) {
        Logger.d(logTag, "paint: pageIndex = " + pageIndex);

        ReaderPageView page;
        switch (pageIndex) {
            case NEXT:
                prepareNextPage(currentPage, nextPage, false);
                page = nextPage;
                break;
            case PREVIOUS:
                preparePreviousPage(currentPage, prevPage, false);
                page = prevPage;
                break;
            default:
                page = currentPage;
                break;
        }

        if (adManager.canShowAd(book, page)) {
            paintAdPage(bm, page);
        } else {
            page.drawOn(bm);
            if (adManager.shouldShowChapterEndReward(book, page)) {
                adManager.drawAdOnCanvas(bm);
            }
        }
    }

    @Override
    public ReaderPageView getPage(PageIndex pageIndex) {
        ReaderPageView page;
        switch (pageIndex) {
            case NEXT:
                prepareNextPage(currentPage, nextPage, false);
                page = nextPage;
                break;
            case PREVIOUS:
                preparePreviousPage(currentPage, prevPage, false);
                page = prevPage;
                break;
            default:
                page = currentPage;
                break;
        }
        page.repaint();
        return page;
    }

    @Override
    public final void preDraw(Bitmap bm, PageIndex pageIndex) {
        Logger.d(logTag, "preDraw: pageIndex = " + pageIndex);
        ReaderPageView page;
        switch (pageIndex) {
            case NEXT:
                prepareNextPage(currentPage, prePaintPage, false);
                page = prePaintPage;
                break;
            case PREVIOUS:
                preparePreviousPage(currentPage, prePaintPage, false);
                page = prePaintPage;
                break;
            default:
                page = currentPage;
                break;
        }

        if (adManager.canShowAd(book, page)) {
            paintAdPage(bm, page);
        } else {
            page.drawOn(bm);
        }
    }

    private void paintAdPage(Bitmap screenshot, ReaderPageView page) {
        // The read entrance is drawn only for books with source type 0, and before the ad itself.
        if (book.getSourceType() == 0) {
            readEntrance.drawEntrance(screenshot, page);
        }
        adManager.drawAd(screenshot, page);
    }

    public void setAdContainer(ViewGroup adLayout) {
        adManager.attachInfoFlowAd(adLayout);
    }

    public void setReaderContainer(ReaderContainer container) {
        adManager.bindContainer(container);
    }

    public void setBottomAdContainer(ViewGroup adLayout) {
        adManager.attachFeedAd(adLayout);
    }

    protected void loadAd() {
        adManager.onReaderStart();
    }

    // 准备下个页面
    private void prepareNextPage(ReaderPageView from, ReaderPageView to, boolean forward) {
        to.setPageIndex(from.getCurrentPageIndex() + 1);
        ReadPosition startPosition = from.getCurrentPosition();
        if (startPosition == null) {
            Logger.w(logTag, "prepareNextPage: startPosition == null");
            to.setReadPosition((ReadPosition) null);
            return;
        }

        if (adManager.canShowAd(book, from)) {
            to.setReadPosition(startPosition);
            return;
        }

        Chapter chapter = book.findChapter(startPosition.chapterId);
        if (chapter == null) {
            Logger.w(logTag, "prepareNextPage: chapter == null");
            to.setReadPosition((ReadPosition) null);
            return;
        }

        if (from.isEmpty() || chapter.isOnLastPage(startPosition)) {
            Chapter nextChapter = book.chapterAfter(chapter);
            if (nextChapter == null) {
                Logger.w(logTag, "prepareNextPage: nextChapter == null");
                to.setReadPosition((ReadPosition) null);
                return;
            }

            to.setReadPosition(nextChapter.getStartPosition());

            if (forward) {
                Chapter nextnextChapter = book.chapterAfter(nextChapter);
                prefetch(userId, nextnextChapter, true);
            }
            return;
        }

        int pageIndex = chapter.findPageIndex(startPosition);
        // An unknown page index leaves 'to' with the position it already had.
        if (pageIndex == -1) {
            Logger.w(logTag, "prepareNextPage: pageIndex == ReadPage.UNKNOWN_PAGE_INDEX");
            return;
        }

        startPosition = chapter.getPageStartPosition(pageIndex + 1);
        to.setReadPosition(startPosition);
    }

    /**
     * Mirrors prepareNextPage one index back, with two differences: the ad check looks at 'to',
     * and crossing a chapter start lands on the previous chapter's end position, so that chapter's
     * last page is shown.
     */
    private void preparePreviousPage(ReaderPageView from, ReaderPageView to, boolean forward) {
        to.setPageIndex(from.getCurrentPageIndex() - 1);
        ReadPosition startPosition = from.getCurrentPosition();
        if (startPosition == null) {
            Logger.w(logTag, "preparePreviousPage: startPosition == null");
            to.setReadPosition((ReadPosition) null);
            return;
        }

        if (adManager.canShowAd(book, to)) {
            to.setReadPosition(startPosition);
            return;
        }

        Chapter chapter = book.findChapter(startPosition.chapterId);
        if (chapter == null) {
            Logger.w(logTag, "preparePreviousPage: chapter == null");
            to.setReadPosition((ReadPosition) null);
            return;
        }

        if (from.isEmpty() || chapter.isOnFirstPage(startPosition)) {
            Chapter previousChapter = book.chapterBefore(chapter);
            if (previousChapter == null) {
                Logger.w(logTag, "preparePreviousPage: previousChapter == null");
                to.setReadPosition((ReadPosition) null);
                return;
            }

            to.setReadPosition(previousChapter.getEndPosition());

            if (forward) {
                Chapter previousPreviousChapter = book.chapterBefore(previousChapter);
                prefetch(userId, previousPreviousChapter, false);
            }
            return;
        }

        int pageIndex = chapter.findPageIndex(startPosition);
        if (pageIndex == -1) {
            Logger.w(logTag, "preparePreviousPage: pageIndex == ReadPage.UNKNOWN_PAGE_INDEX");
            return;
        }

        // Example: a start found on page 4 gives 'to' the start of page 3.
        pageIndex--;
        Logger.d(logTag, "preparePreviousPage: pageIndex = " + pageIndex);
        startPosition = chapter.getPageStartPosition(pageIndex);
        to.setReadPosition(startPosition);
    }

    @Override
    public final Book2 getBook() {
        return book;
    }

    @Override
    public boolean isPageEmpty(PageIndex pageIndex) {
        switch (pageIndex) {
            case NEXT:
                return nextPage.isEmpty();
            case PREVIOUS:
                return prevPage.isEmpty();
            default:
                return currentPage.isEmpty();
        }
    }

    @Override
    public void onEmptyPage(PageIndex pageIndex) {
        ToastUtil.showShort(R.string.zx_reader_empty_page_tips);
        if (book != null) {
            setBook(book, currentPage.getCurrentPosition());
        }
    }

    @Override
    public long getProgress() {
        return userId;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ReaderPageView getCurrentPage() {
        return currentPage;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Both checks are false with no book, so canTurnPage decides on the null case itself.
     */
    protected boolean isBookStart() {
        return book != null && book.isAtBookStart(currentPage.getCurrentPosition());
    }

    protected boolean isBookEnd() {
        return book != null && book.isAtBookEnd(currentPage.getCurrentPosition());
    }

    @Override
    public final boolean canTurnPage(PageIndex pageIndex) {
        if (book == null) {
            return false;
        }
        switch (pageIndex) {
            case NEXT:
                return !(isBookEnd() || isLoading());
            case PREVIOUS:
                return !(isBookStart() || isLoading());
        }
        return true;
    }

    @Override
    public void onPageStart(PageIndex pageIndex) {
        // 翻页时取消自动朗读
        if (ReadingConfig.getInstance().isSpeechEnabled()) {
            ReadingConfig.getInstance().setSpeechRunning(false);
        }
    }

    @Override
    public boolean handleTouch(int actionType, float x, float y) {
        boolean handled = false;
        if (adManager.handleAdClick(book, currentPage, actionType, x, y)) {
            return true;
        }

        if (adManager.canShowAd(book, currentPage)) {
            if (readEntrance.handleTouch(activity, actionType, x, y)) {
                return true;
            }
        }

        if (actionType == MotionEvent.ACTION_UP && book != null && !book.isInBookShelf()) {
            int width = ReadingConfig.getInstance().getScreenWidth();
            int height = ReadingConfig.getInstance().getScreenHeight();

            int imageWidth = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_88);
            int bottomMargin = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_32);
            // Example with width 1080 and imageWidth 240: the button spans x from 420 to 660, both
            // ends excluded, and y must lie within bottomMargin of the bottom edge.
            int midX = width / 2;
            int imageStartMidX = midX - imageWidth / 2;
            int imageEndMidX = imageStartMidX + imageWidth;
            handled = x > imageStartMidX && x < imageEndMidX && y > (height - bottomMargin);

            if (handled) {
                addToShelf("reader_menu_bottom");
                // The page is redrawn only when adding actually put the book on the shelf.
                if (book.isInBookShelf()) {
                    refreshContent();
                }
            }
        }
        return handled;
    }

    @Override
    public final void onScrollingFinished(PageIndex pageIndex) {
        // 数据可能为空
        Logger.d(logTag, "onScrollingFinished: pageIndex = " + pageIndex);
        switch (pageIndex) {
            case NEXT:
                prepareNextPage(currentPage, nextPage, true);
                ReaderPageView temp = prevPage;
                prevPage = currentPage;
                currentPage = nextPage;
                nextPage = temp;
                prepareNextPage(currentPage, nextPage, false);
                break;
            case PREVIOUS:
                preparePreviousPage(currentPage, prevPage, true);
                temp = nextPage;
                nextPage = currentPage;
                currentPage = prevPage;
                prevPage = temp;
                preparePreviousPage(currentPage, prevPage, false);
                prevPage.repaint();
                break;
            default:
                break;
        }

        // The reading record follows the new current page. On a text page bookmarks are enabled,
        // and on an ad page they are disabled.
        updateReadingRecord(currentPage.getCurrentPosition());
        boolean chapterHead = adManager.canShowAd(book, currentPage);
        if (!currentPage.isEmpty()) {
            if (chapterHead) {
                adManager.onPageChanged(currentPage.getCurrentPageIndex(), true);
            } else {
                adManager.onPageFinished();
            }
            adManager.onPageExposed(book, currentPage);
            BookmarkManager.getInstance().setInitialized(!chapterHead);
            return;
        }

        Logger.w(logTag, "onScrollingFinished: mCurrentPage is empty");
        if (book == null) {
            Logger.d(logTag, "onScrollingFinished: mBook == null");
            return;
        }

        // An empty current page reopens the book at its position, unless the previous page has
        // content and the current slot is an ad page.
        if (prevPage.isEmpty() || !chapterHead) {
            Logger.w(logTag, "onScrollingFinished: insertPagePrevious is empty");
            setBook(book, currentPage.getCurrentPosition());
        }
    }

    @Override
    public void onScrollingBack() {
        Logger.d(logTag, "onScrollingBack() called");
        boolean chapterHead = adManager.canShowAd(book, currentPage);
        if (chapterHead) {
            adManager.onPageChanged(currentPage.getCurrentPageIndex(), true);
        } else {
            adManager.onPageFinished();
        }

        BookmarkManager.getInstance().setInitialized(!chapterHead);
        // callers change what the page shows (selection, notes, ads): the pages are drawn again
        refreshContent();
    }

    @Override
    public void trackEvent(String category, String action) {
        boolean isLocal = book instanceof LocalBook;
        String mode = adManager.getInfoFlowAdState2();
        String turnMode = ReadingConfig.getInstance().getAnimation().name();
        UserInfo user = UserManager.getInstance().getCachedUserInfo(userId);
        // user must be non-null here; getCachedUserInfo is dereferenced directly.
        StatsUtils.trackReaderTurnPage(category, action, isLocal, book == null ? 0 : book.getSourceType(), user.userLabel, mode, turnMode);

        if ("turn_page_by_volume_key".equals(action)) {
            adManager.onPageFinished();
        }
    }

    /**
     * Starts speech for the book's current chapter at the page of the read position, on the main
     * thread, and replaces any earlier start request. A missing book stops speech and throws into
     * the error consumer, which only logs. A chapter that must be bought, or one with no pages,
     * also stops speech.
     */
    private void ttsPlay() {
        if (ttsDisposable != null) {
            ttsDisposable.dispose();
        }
        ttsDisposable = Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (book == null) {
                            ReadingConfig.getInstance().setSpeechRunning(false);
                            throw new Exception("mBook is null");
                        }
                        Chapter chapter = book.currentChapter();
                        ReadPosition position = book.getReadPosition();
                        if (chapter == null) {
                            return;
                        }
                        int pageIndex = chapter.findPageIndex(position);
                        if (chapter instanceof PricedBook) {
                            PricedBook pricedBook = (PricedBook) chapter;
                            if (pricedBook.isCharged() && pricedBook.needBuy()) {
                                ReadingConfig.getInstance().setSpeechRunning(false);
                                ToastUtil.showShort("需购买章节");
                                return;
                            }
                        }
                        Logger.d(logTag, "ttsPlay chapter id = " + chapter.getChapterId() + " name = " + chapter.getChapterName());
                        if (!chapter.getPages().isEmpty()) {
                            TtsSpeechPlayer.getInstance().startReading(book, chapter, pageIndex);
                        } else {
                            Logger.e(logTag, "ttsPlay pageInfo empty");
                            ReadingConfig.getInstance().setSpeechRunning(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(logTag, "ttsPlay exception : " + throwable);
                    }
                });
        addDisposable(ttsDisposable);
    }

    //更新阅读记录
    private void updateReadingRecord(ReadPosition position) {
        Logger.d(logTag, "updateReadingRecord");
        if (book == null) {
            Logger.e(logTag, "updateReadingRecord: book == null");
            return;
        }

        if (position == null) {
            Logger.e(logTag, "updateReadingRecord: position == null");
            return;
        }

        Chapter chapter = book.findChapter(position.chapterId);
        if (chapter == null) {
            Logger.e(logTag, "updateReadingRecord: chapter == null");
            return;
        }

        ReadingRecord record = book.getCursor();
        // Both the comparison and the old id are taken before the record is overwritten;
        // afterwards they would see the new chapter.
        boolean changeChapter = (record.chapterId != chapter.getChapterId());
        long oldChapterId = record.chapterId;

        // 更新阅读记录
        record.chapterId = position.chapterId;
        record.chapterName = chapter.getChapterName();
        record.paragraphIndex = position.paragraphIndex;
        record.elementIndex = position.elementIndex;
        record.charIndex = position.charIndex;
        record.inBookIndex = chapter.getIndex();
        ReadingRecordManager.getInstance().updateRecord(record);

        if (changeChapter) {
            Chapter oldChapter = book.findChapter(oldChapterId);
            chapter.setOffset(ElapsedTimeUtil.getElapsedTime());
            long bookId = 0;
            // Books that are not BaseOnlineBook instances get book id 0 and count as free in
            // tracking.
            boolean freeBook = !(book instanceof BaseOnlineBook);
            if (!freeBook) {
                BaseOnlineBook onlineBook = (BaseOnlineBook) book;
                bookId = onlineBook.getBookId();
            }

            String chapterId = String.valueOf(chapter.getChapterId());
            recordChapterReading(bookId, oldChapter);
            UserInfo user = UserManager.getInstance().getCachedUserInfo(userId);
            StatsUtils.trackToNewChapter(book.getName(), String.valueOf(bookId), chapterId, user.userLabel, freeBook, book.getSourceType());

            // 自动朗读
            if (ReadingConfig.getInstance().isSpeechEnabled()) {
                // On entering a loaded chapter during speech, CHAPTER_END stops speech; any other
                // duration restarts playback in the new chapter.
                if (chapter.isLoaded()) {
                    Logger.d(logTag, "updateReadingRecord : " + ReadingConfig.getInstance().getSpeechDuration());
                    if (ReadingConfig.getInstance().getSpeechDuration() == SpeechDuration.CHAPTER_END) {
                        ReadingConfig.getInstance().setSpeechRunning(false);
                    } else {
                        ttsPlay();
                    }
                }
            }

            notifyChapterChanged(chapter, oldChapter, chapter.getChapterId());
        }
    }

    /**
     * updateReadingRecord can run on the worker thread, so the chapter-change callbacks are posted
     * to the UI thread.
     */
    private void notifyChapterChanged(Chapter newChapter, Chapter oldChapter, long newChapterId) {
        ThreadUtil.runOnUi(() -> {
            onChapterChanged(newChapter, oldChapter);
            adManager.onChapterChanged();
        });
    }

    @Override
    public final void acquireWakeLock() {
        if (wakeLock == null) {
            return;
        }

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock.acquire(ReadingConfig.getInstance().getAutoCloseMillis());
        Logger.d(logTag, "acquireWakeLock");
    }

    /**
     * Releases only a lock that is held; wakeLock becomes null after performDestroy, and then both
     * wake-lock methods return at once.
     */
    public final void releaseWakeLock() {
        if (wakeLock == null) {
            return;
        }

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        Logger.d(logTag, "releaseWakeLock");
    }

    @Override
    public final void startAutoRefresh() {
        pagePainter.scheduleRefresh();
    }

    @Override
    public final void stopAutoRefresh() {
        pagePainter.cancelRefresh();
    }

    @Override
    public final void disableSmartTouch() {
        // Turning smart touch off also shows the system UI; turning it back on returns the
        // activity to full screen.
        screenController.setEnabled(false);
        activity.showSystemUi();
    }

    @Override
    public final void enableSmartTouch() {
        screenController.setEnabled(true);
        activity.applyFullScreen();
    }

    @Override
    public void pauseChapterAd() {
        if (adManager.canShowAd(book, currentPage)) {
            adManager.onPageFinished();
        }
    }


    @Override
    public void resumeChapterAd() {
        if (adManager.canShowAd(book, currentPage)) {
            adManager.onPageChanged(currentPage.getCurrentPageIndex(), false);
        }
    }

    @Override
    public final void performResume() {
        BatteryBroadcastReceiver.getInstance().register();
        startAutoRefresh();
        readerView.commitTurn();
        screenController.onResume();
        startReadTiming(ElapsedTimeUtil.getElapsedTime());
        ReaderStatsManager.getInstance().startReading();
        adManager.onResume();
        onResume();
    }

    @Override
    public final void performPause() {
        Logger.d(logTag, "performPause() called");
        BatteryBroadcastReceiver.getInstance().unregister();
        stopAutoRefresh();
        readerView.prepareTurn();
        screenController.onPause();
        adManager.onPause();
        updateReadTime(false);
        onPause();
        saveShelfRecord(true);
    }

    /**
     * Sends the reading time to the stats manager and sets both award managers' start time to 0
     * until startReadTiming runs again.
     */
    private void updateReadTime(boolean finish) {
        ReaderStatsManager.getInstance().stopReading(userId, getBook(), finish);
        readEntrance.startReading(0);
        readEntranceLite.startReading(0);
    }

    @Override
    public void onWindowFocusChanged(boolean on) {
        if (on) {
            acquireWakeLock();
            screenController.onScreenOn();
            if (!activity.isMenuShowing()) {
                if (adManager.canShowAd(book, currentPage)) {
                    adManager.onPageChanged(currentPage.getCurrentPageIndex(), false);
                }
            }
        } else {
            releaseWakeLock();
            if (adManager.canShowAd(book, currentPage)) {
                adManager.onPageFinished();
            }
        }

        onScreenChanged(on);
    }

    @Override
    public boolean onBackPressed() {
        if (ReadingConfig.getInstance().isAutoRead()) {
            ReadingConfig.getInstance().setAutoRead(false);
            return true;
        }

        if (ReadingConfig.getInstance().isSpeechEnabled()) {
            ReadingConfig.getInstance().setSpeechRunning(false);
            return true;
        }

        return false;
    }

    @Override
    public final void performStart() {
        if (book != null) {
            // 初始化阅读开始时间
            if (book.getOpenTime() == 0) {
                long readerStartTime = ElapsedTimeUtil.getElapsedTime();
                book.setOpenTime(readerStartTime);
                readEntrance.startReading(readerStartTime);
                readEntranceLite.startReading(readerStartTime);
            }

            Chapter chapter = book.currentChapter();
            if (chapter != null) {
                // 章节阅读时间
                if (chapter.getOffset() == 0) {
                    chapter.setOffset(ElapsedTimeUtil.getElapsedTime());
                }
            }
        }

        onStart();
    }

    @Override
    public final void performStop() {
        onStop();
    }

    /**
     * Everything added here is disposed by clear in closeBook or by dispose in performDestroy.
     */
    protected final void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public final void onConfigChanged(boolean sizeChanged) {
        Logger.d(logTag, "onConfigChanged sizeChanged : " + sizeChanged);
        if (!applyPendingConfig(false)) {
            resetSize(sizeChanged);
        }
    }

    /**
     * Without forceUpdate only a redraw happens. With it, the current chapter is laid out first
     * and its page start is emitted, so the visible page updates early. Every other chapter is
     * then laid out and the position is emitted again, so the neighbours use the new layout. A
     * newer call disposes the older one, whose loop stops between chapters.
     */
    private void resetSize(final boolean forceUpdate) {
        Logger.i(logTag, "resetSize: " + forceUpdate);
        // For EPUB books the DangConfig settings are also reset before any layout.
        if (book != null && (book.getBookType() == BookType.EPUB || book.getBookType() == BookType.EPUB_DANG)) {
            DangConfig.getInstance().resetConfig();
        }
        if (!forceUpdate) {
            refreshContent();
            return;
        }

        if (configDisposable != null) {
            configDisposable.dispose();
        }
        configDisposable = Observable.create(new ObservableOnSubscribe<ReadPosition>() {
            @Override
            public void subscribe(ObservableEmitter<ReadPosition> emitter) throws Exception {
                if (book == null) {
                    return;
                }
                Chapter currentChapter = book.currentChapter();
                layoutChapterLocked(userId, book, currentChapter);
                // The read position is mapped to its page in the new layout, and that page's start
                // becomes the new current position.
                ReadPosition position = currentChapter.getPageStartPosition(currentChapter.findPageIndex(book.getReadPosition()));
                emitter.onNext(position);

                List<Chapter> all = book.getChapters();
                for (Chapter chapter : all) {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    if (!chapter.equals(currentChapter)) {
                        layoutChapterLocked(userId, book, chapter);
                    }
                }
                emitter.onNext(position);
            }
        }).subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReadPosition>() {
                    @Override
                    public void accept(ReadPosition position) throws Exception {
                        currentPage.setReadPosition(position);
                        prepareNextPage(currentPage, nextPage, false);
                        preparePreviousPage(currentPage, prevPage, false);
                        refreshContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.e(logTag, "onConfigChanged", e);
                    }
                });
        addDisposable(configDisposable);
    }

    /**
     * Returns true only when no book is open, after marking the change as pending. With a book
     * open, a pending change is cleared and forces resetSize(true), and the result is false.
     */
    private boolean applyPendingConfig(boolean wait) {
        if (book != null) {
            if (configPending) {
                configPending = false;
                resetSize(true); // forced to update pages
            }
        } else {
            configPending = true;
        }
        return configPending;
    }

    @Override
    public void onOrientationChanged() {
        adManager.resumeFeedAd();
        currentPage.setPageIndex(0);
        prevPage.setPageIndex(-1);
        nextPage.setPageIndex(1);

        if (ReadingConfig.getInstance().isReaderLandscape()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onSpeechPauseChanged(boolean isPause) {
    }

    @Override
    public void onAutoReadChanged(boolean active, int autoReadSpeed) {
        readerView.setTurnDirection(active, autoReadSpeed);
    }

    @Override
    public void onSpeechRunningChanged(boolean isStart) {
        Logger.d(logTag, "onSpeechChanged start : " + isStart);
        if (isStart) {
            readerView.resetPages();
            ttsPlay();
        } else {
            TtsSpeechPlayer.getInstance().stopTtsPlayback();
            if (book != null) {
                book.setFirstRegion(null);
                refreshContent();
            }
        }
    }

    @Override
    public void onSpeechNextChapter() {
        gotoNextChapter();
    }

    @Override
    public void onSpeechPreviousChapter() {
        gotoPreviousChapter();
    }

    @Override
    public void onSpeedChanged() {
        TtsSpeechPlayer.getInstance().changeSpeed(ReadingConfig.getInstance().getSpeechSpeed());
    }

    @Override
    public void onToneChanged() {
        TtsSpeechPlayer.getInstance().changeTone(ReadingConfig.getInstance().getSpeechTone());
    }

    /**
     * Lays a chapter out under the same lock that prepareChapter holds, so loading and layout of
     * one chapter never overlap.
     */
    private void layoutChapterLocked(long userId, Book2 book, final Chapter chapter) {
        chapter.lock();
        try {
            layoutChapter(userId, book, chapter);
        } finally {
            chapter.unlock();
        }
    }

    @Override
    public void onUserChanged(User user) {
        if (book == null) {
            return;
        }

        if (adManager.canShowAd(book, currentPage)) {
            if (book instanceof LocalBook) {
                return;
            }
        }

        Book2 book = this.book;
        closeBook();
        setBook(book, null);
    }

    @Override
    public final void closeBook() {
        onClose();
        if (book != null) {
            saveBookState(book);
        }
        this.book = null;

        currentPage = new EmptyReadPage();
        nextPage = new EmptyReadPage();
        prevPage = new EmptyReadPage();

        userId = -1;
        disposables.clear();
    }

    private void saveBookState(Book2 preBook) {
        statBookReading();
        statChapterReading();
        saveShelfRecord(false);
        onBookClosed(preBook);
    }

    @Override
    public final void performDestroy() {
        onDestroy();
        ReaderStatsManager.getInstance().scheduleUploadReadHistory(getProgress());

        // 取消订阅
        closeBook();
        ReadingConfig.getInstance().removeOnConfigChangedListener(this);
        BookmarkManager.getInstance().removeListener(this);
        UserManager.getInstance().removeUserChangeListener(this);
        disposables.dispose();
        releaseWakeLock();
        pagePainter.release();
        screenController.release();
        wakeLock = null;
        executor.shutdown();
        // 清理选词相关数据
        selectionHelper.release();

        adManager.destroy();
        ReaderPaintManager.getInstance().releaseDrawable();

        CoverImageManager.getInstance().releaseCover();
        BookNoteManager.getInstance().removeBookNoteChangedListener(noteListener);
    }

    /**
     * 退出时记录统计书籍阅读数据
     */
    private void statBookReading() {
        Book2 book = getBook();
        if (book == null) {
            return;
        }

        long startTime = book.getOpenTime();
        if (startTime == 0) {
            return;
        }

        long bookId = book.getBookId();
        long stopTime = ElapsedTimeUtil.getElapsedTime();
        // 更新阅读时长
        updateReadTime(true);
        book.setOpenTime(0);
        String bookTitle = book.getName();
        ReaderTheme readerTheme = ReadingConfig.getInstance().getTheme();
        // Themes other than the day and night themes are reported with an empty background type.
        String backgroundType = "";
        if (readerTheme instanceof DayTheme) {
            backgroundType = "day_theme";
        } else if (readerTheme instanceof NightTheme2) {
            backgroundType = "night_theme";
        }
        long duration = stopTime - startTime;
        StatsUtils.trackSingleRead(bookTitle, String.valueOf(bookId), backgroundType, duration);
    }

    /**
     * 退出时记录统计章节阅读数据
     */
    private void statChapterReading() {
        // Only BaseOnlineBook instances record chapter reading on close, for their current
        // chapter.
        Book2 book = getBook();
        if (book == null) {
            return;
        }

        if (!(book instanceof BaseOnlineBook)) {
            return;
        }

        BaseOnlineBook normalBook = (BaseOnlineBook) book;
        Chapter currChapter = normalBook.currentChapter();
        recordChapterReading(normalBook.getBookId(), currChapter);
    }

    /**
     * Stores a history entry from the chapter's offset and the current elapsed time, then sets the
     * offset to 0. An offset of 0 means nothing is pending, so repeated calls add at most one
     * entry.
     */
    private void recordChapterReading(long bookId, Chapter chapter) {
        if (chapter == null) {
            return;
        }

        long readingTime = chapter.getOffset();
        if (readingTime == 0) {
            return;
        }

        ReaderStatsManager.getInstance().insertReadHistory(getProgress(), bookId, chapter.getChapterId(), readingTime, ElapsedTimeUtil.getElapsedTime());
        chapter.setOffset(0);
    }

    // 将阅读信息保存到书架记录
    private void saveShelfRecord(boolean removeable) {
        Book2 book = this.book;
        if (book == null) {
            return;
        }

        String localPath;
        long netBookId;
        String cover;
        int bookSource;
        if (book instanceof LocalBook) {
            localPath = ((LocalBook) book).getBookFilePath();
            netBookId = 0;
            cover = "";
            bookSource = 0;
        } else {
            if (book instanceof BaseOnlineBook) {
                BaseOnlineBook normalBook = (BaseOnlineBook) book;
                netBookId = normalBook.getBookId();
                cover = normalBook.getCover();
                localPath = "";
            } else {
                netBookId = 0;
                localPath = "";
                cover = "";
            }
            bookSource = 1;
        }

        List<Chapter> chapters = this.book.getChapters();
        Chapter lastChapter = chapters.get(chapters.size() - 1);
        int serializingStatus = lastChapter instanceof OnlineBookRoot
                ? ((OnlineBookRoot) lastChapter).getIndex() : 0;

        BookShelfRecord record = new BookShelfRecord(netBookId, this.book.getName(), localPath, cover, bookSource, serializingStatus);
        ReadingRecord readingRecord = this.book.getCursor();
        record.chapterId = readingRecord.chapterId;
        record.paragraphIndex = readingRecord.paragraphIndex;
        record.wordIndex = readingRecord.elementIndex;
        record.charIndex = readingRecord.charIndex;
        BookShelfManager.getInstance().addRecordWithFolder(record, userId, removeable);
    }

    @Override
    public void onProgress(boolean isBegin, ReadPosition start, ReadPosition end) {
        if (book == null) {
            return;
        }

        TextRegion region = new TextRegion();
        region.setStartPosition(start);
        region.setEndPosition(end);
        book.setFirstRegion(region);
        refreshContent();
        if (isBegin) {
            readerView.onRelease();
        }
    }

    public PageView getReaderView() {
        return readerView;
    }

    @Override
    public void saveState() {
        // Only the first save is kept until restoreState consumes it, so repeated saves do not
        // overwrite it.
        if (pendingPosition == null) {
            pendingPosition = getCurrentPosition();
        }
    }

    @Override
    public void restoreState() {
        if (pendingPosition != null) {
            gotoPosition(pendingPosition);
            pendingPosition = null;
        }
    }

    /**
     * Returns null while no book is open.
     */
    public ReadPosition getCurrentPosition() {
        ReadPosition position = null;

        if (book != null) {
            position = book.getReadPosition();
        }

        return position;
    }

    @Override
    public boolean isBookmarked() {
        boolean containResult = false;
        if (book != null) {
            containResult = book.hasBookmark(book.getReadPosition());
        }
        return containResult;
    }

    @Override
    public void addBookmark() {
        if (book == null) {
            return;
        }

        ReadPosition position = book.getReadPosition();
        String chapterName = book.getCursor().chapterName;
        String textContent = getBookmarkContent(position);
        if (textContent.isEmpty()) {
            return;
        }

        StatsUtils.dispatchEvent("add_bookmark", "reader", new HashMap<String, String>());
        book.addBookmark(getProgress(), chapterName, textContent, position);
    }

    /**
     * Collects text paragraph by paragraph from the page that holds the position, and stops once
     * more than 30 characters are gathered. Example: paragraphs of 20 and 25 characters give a
     * 45-character excerpt. With no pages or no text, the bookmark string resource is used
     * instead.
     */
    private String getBookmarkContent(ReadPosition position) {
        StringBuilder builder = new StringBuilder();
        Chapter chapter = book.currentChapter();
        List<PageInfo> pages = chapter.getPages();

        if (!pages.isEmpty()) {
            PageInfo page = pages.get(chapter.findPageIndex(position));
            for (ParagraphInfo paragraphInfo : page.getParagraphs()) {
                String temp = getSelectedText(paragraphInfo);
                if (!TextUtils.isEmpty(temp)) {
                    builder.append(temp);
                }
                if (builder.length() > 30) {
                    break;
                }
            }
        }

        String result;
        if (builder.length() == 0) {
            result = ResourceUtil.getString2(R.string.zx_bookmark);
        } else {
            result = builder.toString();
        }
        return result;
    }

    @Override
    public void removeBookmark() {
        if (book != null) {
            book.removeBookmark(getProgress(), getCurrentPosition());
        }
    }

    @Override
    public void onDataChanged() {
        if (book == null) {
            return;
        }

        Disposable singleSubscription = Observable.just(book)
                .map(new Function<Book2, List<BookmarkRecord>>() {
                    @Override
                    public List<BookmarkRecord> apply(Book2 book) throws Exception {
                        return BookmarkManager.getInstance().findBookmarks(getProgress(), book.getBookId(), book.getBookFilePath());
                    }
                }).subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookmarkRecord>>() {
                    @Override
                    public void accept(List<BookmarkRecord> bookmarkRecords) throws Exception {
                        book.getBookmarks().clear();
                        book.getBookmarks().addAll(bookmarkRecords);
                        refreshContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(logTag, "onBookmarkChanged exception : " + throwable);
                    }
                });
        addDisposable(singleSubscription);
    }

    @Override
    public void refreshContent() {
        readerView.finishTurn();
        readerView.refreshPages();
    }

    @Override
    public boolean isAnimating() {
        return readerView.isRunning();
    }

    public void setSelectionMenu(SelectionMenu menu) {
        selectionHelper.setMenu(menu);
    }

    @Override
    public boolean hasSelection() {
        return selectionHelper.hasSelection();
    }

    @Override
    public void startSelection(float downX, float downY) {
        selectionHelper.startSelection(downX, downY);
    }

    public void cancelSelection() {
        selectionHelper.clearSelection();
    }

    @Override
    public void onLongPress(float startX, float startY) {
        selectionHelper.onLongPress(startX, startY);
    }

    @Override
    public void onCursorDrag(float endX, float endY, boolean reverse) {
        selectionHelper.onCursorDrag(endX, endY, reverse);
    }

    @Override
    public void onActionUp(float endX, float endY) {
        selectionHelper.onActionUp(endX, endY);
    }

    @Override
    public void onPageDrawn() {
        selectionHelper.onPageDrawn();
        adManager.prepareAd(book, currentPage);
        readEntrance.setPageStyle(adManager.canShowAd(book, currentPage), currentPage);
    }

    @Override
    public void openNoteEditor(TextRegion selectedPhrase, ReadPosition itemClickedPosition) {
        selectionHelper.openNoteEditor(selectedPhrase, itemClickedPosition);
    }

    @Override
    public void clearSelection() {
        // The book's last region is cleared together with the selection before the redraw.
        selectionHelper.clearSelection();
        if (getBook() != null) {
            getBook().setLastRegion(null);
        }
        refreshContent();
    }

    @Override
    public void deleteNote(TextRegion region) {
        selectionHelper.deleteNote(region);
    }

    @Override
    public void cancelPendingMessages() {
        selectionHelper.cancelPendingMessages();
    }

    @Override
    public void hideSelectionMenu() {
        dismissMenu();
    }

    @Override
    public void clearCache() {
        refreshContent();
    }

    @Override
    public void saveReadProgress() {
        // Saves the shelf record with removable true, as performPause does.
        saveShelfRecord(true);
    }

    @Override
    public void copySelection(TextRegion region) {
        selectionHelper.copySelection(region);
    }

    @Override
    public void saveNote(TextRegion region) {
        selectionHelper.saveNote(region);
    }

    @Override
    public void shareSelection(TextRegion region) {
        selectionHelper.shareSelection(region);
    }

    @Override
    public TextRegion getSelectionAt(float x, float y) {
        if (adManager.canShowAd(book, currentPage)) {
            return null;
        } else {
            return selectionHelper.getSelectionAt(x, y);
        }
    }

    @Override
    public void drawSelection(TextRegion sentence, List<Rect> refreshRects) {
        Chapter chapter = getCurrentPage().getPageData();
        if (chapter == null) {
            return;
        }

        List<PageInfo> pageInfoList = chapter.getPages();
        int pageIndex = chapter.findPageIndex(getCurrentPage().getCurrentPosition());
        PageInfo pageInfo = pageInfoList.get(pageIndex);
        List<ParagraphInfo> paragraphInfoList = pageInfo.getParagraphs();
        if (paragraphInfoList != null) {
            for (ParagraphInfo paragraphInfo : paragraphInfoList) {
                if (paragraphInfo.getStartPosition().compareTo(sentence.getStartPosition()) > 0) {
                    selectionHelper.drawSelection(sentence, refreshRects);
                    return;
                }
            }
        }

        selectionHelper.drawSelection(sentence, refreshRects);
    }

    @Override
    public boolean isMenuShowing() {
        return selectionHelper.isMenuShowing();
    }

    @Override
    public void dismissMenu() {
        selectionHelper.dismissMenu();
    }

    @Override
    public boolean isLongPressAllowed() {
        return !adManager.canShowAd(book, currentPage)
                && !activity.isMenuShowing()
                && !ReadingConfig.getInstance().isSpeechEnabled()
                && !ReadingConfig.getInstance().isUpDownAnimation()
                && !ReadingConfig.getInstance().isAutoRead();
    }

    @Override
    public void selectPosition(ReadPosition position) {
        refreshContent();
        NoteListDialogActivity.start(activity, getBook(), position);
    }

    @Override
    public List<Rect> getHighlightRects(TextRegion sentence) {
        if (adManager.canShowAd(book, currentPage)) {
            return null;
        } else {
            return currentPage.getRectsOf(sentence);
        }
    }

    @Override
    public ReadPosition findPosition(int levelX, int levelY) {
        if (adManager.canShowAd(book, currentPage)) {
            return null;
        } else {
            return currentPage.getPositionAt(levelX, levelY);
        }
    }

    @Override
    public void show2() {
        stateLayout.showLoading();
    }

    @Override
    public void hide() {
        stateLayout.hideLoading();
    }

    @Override
    public void hideOnError() {
        stateLayout.showError();
    }

    @Override
    public void setSelectionEnabled(boolean showTool) {
        readerView.setAnimating(showTool);
    }

    /**
     * Picks the EPUB loading text for online EPUB books, and looks the type up from the cached
     * book detail when the book has none. It is called on the worker thread, so the text is set on
     * the UI thread.
     */
    private void updateLoadingText(Book2 book) {
        int resId = R.string.zx_loading_to_load;
        if (book instanceof BaseOnlineBook) {
            BookType type = book.getBookType();
            if (type == null) {
                type = BookType.getBookType(BookManager.getInstance().getBookDetailCacheFirst(book.getBookId()));
            }
            if (BookType.EPUB.equals(type)) {
                resId = R.string.zx_loading_to_load_epub;
            }
        }

        if (stateLayout != null) {
            final int finalResId = resId;
            ThreadUtil.runOnUi(() -> stateLayout.setProgressText(finalResId));
        }
    }

    /**
     * Called on the worker thread from openInternal, once per user id, before the book is
     * prepared.
     */
    protected abstract void loadUserData(long userId, Book2 book);

    /**
     * Returning true means the subclass dealt with the prepare failure, and the default error
     * screen is skipped.
     */
    protected abstract boolean handleBookPrepareError(Book2 mBook, ReadPosition position, BookPrepareException exception);

    /**
     * Called at the start of prepareBook on the worker thread; throwing here fails the open.
     */
    protected abstract void prepareBookData(long userId, Book2 book) throws BookPrepareException;

    /**
     * Called with the chapter locked, from the open path or from a prefetch; throwing here fails
     * that load.
     */
    protected abstract void loadChapter(long userId, Book2 mBook, Chapter chapter, boolean loadCover) throws ChapterPrepareException;

    /**
     * Called with the chapter locked, from resetSize on the worker scheduler.
     */
    protected abstract void layoutChapter(long userId, Book2 book, Chapter chapter);

    /**
     * Called only for chapters already loaded; returning true makes prepareChapter load the
     * chapter again.
     */
    protected abstract boolean checkChapter(long userId, Book2 mBook, Chapter chapter, boolean detected);

    protected abstract void onBookPrepared(Book2 book);

    /**
     * Called on the main thread after a goto succeeds or fails, but not after a book prepare
     * error.
     */
    protected abstract void onPositionLoaded();

    /**
     * Called before the book is reopened by reloadBook or by a prepare-error retry.
     */
    protected abstract void resetBook(Book2 book);

    /**
     * Called from closeBook after statistics and the shelf record are saved, while the book field
     * is still set.
     */
    public abstract void onBookClosed(Book2 preBook);

    public abstract void onResume();

    public abstract void onPause();

    protected abstract void onScreenChanged(boolean on);

    public abstract void onStart();

    public abstract void onStop();

    protected abstract void onClose();

    public abstract void onDestroy();


    /**
     * Posted to the UI thread after the reading record moves to a new chapter; previousChapter is
     * whatever findChapter returned for the old id.
     */
    public abstract void onChapterChanged(Chapter currentChapter, Chapter previousChapter);

}
