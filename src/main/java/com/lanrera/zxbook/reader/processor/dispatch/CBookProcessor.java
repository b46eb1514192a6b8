/*
 * Prepares a paid online book for reading and later refreshes it. process first fills the name and
 * catalog from cache. If either is still missing, or the saved reading position is the last
 * catalog chapter of a book not bought whole, it fetches detail and catalog from the server in
 * parallel on this class's executor and blocks until both finish. It then turns the catalog beans
 * into reader chapters, with a leading cover page for TXT books, and passes EPUB books on to the
 * EPUB processors. refreshBookInfo pulls server detail again and appends newly listed TXT
 * chapters.
 */
package com.lanrera.zxbook.reader.processor.dispatch;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.reader.image.CoverImageManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.reader.exception.BookPrepareException;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.textmodel.CoverBook;
import com.lanrera.zxbook.reader.model.textmodel.TextPaginatedBook;
import com.lanrera.zxbook.reader.model.epub.EpubNormalOnlineChapter;
import com.lanrera.zxbook.reader.model.epub.EpubOnlineChapter;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.reader.processor.support.EpubBookProcessor;
import com.lanrera.zxbook.reader.processor.support.EpubStandardProcessor;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ThreadUtils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 在线处理
 */
public class CBookProcessor {
    private static final String TAG = "CBookOnlineBookProcessor";

    /**
     * Cached pool that backs scheduler; both fetch observables subscribe on it, so detail and
     * catalog load at the same time until shutdownExecutor is called.
     */
    private ExecutorService executor;
    private Scheduler scheduler;

    public CBookProcessor() {
        executor = Executors.newCachedThreadPool(ThreadUtils.newThreadFactory("CBookOnlineBookProcessor", false));
        scheduler = Schedulers.from(executor);
    }

    /**
     * Blocks the caller on the fetches below. It throws BookPrepareException if name or chapter
     * list is still empty after a failed fetch, or if chapter building or EPUB processing fails.
     */
    public void process(long bookId, PaidOnlineBook book) throws BookPrepareException {
        if (TextUtils.isEmpty(book.getName())) {
            BookDetailChargeBean bookDetail = BookManager.getInstance().getBookDetailFromCache(book.getBookId());
            if (bookDetail != null) {
                applyDetail(book, bookDetail);
            }
        }
        // The cached catalog only seeds an empty list; setTrial stores the catalog's fromCache
        // flag, which refreshBookInfo later checks before refetching.
        if (book.getChapters2().isEmpty()) {
            final CatalogBean catalog = BookManager.getInstance().getCatalogFromCache(book.getBookId());
            if (catalog != null) {
                List<CatalogBean.ChapterBean> chapters = catalog.getChaptersIgnoreVolume();
                if (chapters != null && !chapters.isEmpty()) {
                    book.setTrial(catalog.fromCache);
                    book.getChapters2().clear();
                    book.getChapters2().addAll(chapters);
                }
            }
        }

        // forceLoad triggers a server fetch even when cached data is complete. Example: a record
        // with chapterId 120 when the last catalog chapter is 120 sets it true; 119 leaves it
        // false.
        boolean forceLoad = false;
        if (!book.isWholeBookPurchased()) {
            List<CatalogBean.ChapterBean> chapterBeans = book.getChapters2();
            if (!chapterBeans.isEmpty()) {
                CatalogBean.ChapterBean chapter = chapterBeans.get(chapterBeans.size() - 1);
                ReadingRecord record = ReadingRecordManager.getInstance().getRecord(bookId, book);
                if (record != null && record.chapterId == chapter.id) {
                    forceLoad = true;
                }
            }
        }
        Logger.d(TAG, "process: forceUpdate = " + forceLoad);
        try {
            //获取详情及章节信息
            if (TextUtils.isEmpty(book.getName()) || book.getChapters2().isEmpty() || forceLoad) {
                // merge completes only after both sources complete, so
                // takeLast(1).toFuture().get() waits for both. The emitted value is unused because
                // each fetch writes into book directly. An error or a 10 second timeout in either
                // source ends the wait with an exception.
                Observable.merge(fetchDetailObservable(book), fetchCatalogObservable(book))
                        .takeLast(1)
                        .toFuture()
                        .get();
            }
        } catch (Exception e) {
            // A failed fetch is ignored when the cache already supplied a name and chapters, so
            // the book opens with that data.
            if (TextUtils.isEmpty(book.getName()) || book.getChapters2().isEmpty()) {
                throw new BookPrepareException(e);
            }
        }

        try {

            List<Chapter> chapters = new ArrayList<>();
            BookType bookType = book.getBookType();

            // Only TXT books get the cover entry, so their chapter list is one longer than
            // getChapters2().
            if (bookType == BookType.TXT) {
                String status = ResourceUtil.getString2(book.isWholeBookPurchased() ? R.string.zx_reader_finished : R.string.zx_reader_serialized);
                // Word count is shown in units of ten thousand: 123456 words passes 12.3456f to
                // the format string.
                String wordCount = ResourceUtil.getFormattedString(R.string.zx_reader_word_count, book.getWordCount() / 10000f);
                chapters.add(new CoverBook(book.getName(), book.getAuthor(), null, status, wordCount));
            }

            for (CatalogBean.ChapterBean item : book.getChapters2()) {
                PricedBook chapter = newChapterBean(bookType);
                chapter.setChapterId(item.id);
                chapter.setChapterName(item.name);
                chapter.setPrice(item.price);
                chapter.setIndex(item.inBookIdx);
                // cpChapterId is stored as the source URL; EpubStandardProcessor uses it as the
                // key that maps EPUB chapters back to server chapter ids.
                chapter.setSourceUrl(item.cpChapterId);
                chapters.add(chapter);
            }

            // process runs off the main thread, so the chapter list is replaced here, before the
            // epub processors below read and then replace book.getChapters().
            replaceChapters(book, chapters);
            if (book.getBookType() == BookType.EPUB) {
                EpubStandardProcessor.getInstance().process(bookId, book);
            } else if (book.getBookType() == BookType.EPUB_DANG) {
                EpubBookProcessor.getInstance().openDrmBook(bookId, book);
            }

            Logger.d(TAG, "process success: book = " + book);
        } catch (BookPrepareException e) {
            Logger.e(TAG, "process error: ", e);
            throw e;
        } catch (Exception e) {
            Logger.e(TAG, "process error: ", e);
            throw new BookPrepareException(e);
        }

    }

    private static void replaceChapters(PaidOnlineBook book, List chapters) {
        book.getChapters().clear();
        book.getChapters().addAll(chapters);
    }

    /**
     * Any type other than the three listed falls back to a TXT chapter object.
     */
    private PricedBook newChapterBean(final BookType type) {
        switch (type) {
            case TXT:
                return new TextPaginatedBook();
            case EPUB:
                return new EpubNormalOnlineChapter();
            case EPUB_DANG:
                return new EpubOnlineChapter();
            default:
                break;
        }
        return new TextPaginatedBook();
    }

    private Observable<PaidOnlineBook> fetchCatalogObservable(final PaidOnlineBook book) {
        return Observable.just(book)
                .map(it -> loadCatalog(book, it))
                // 10 秒超时
                .timeout(10, TimeUnit.SECONDS)
                .subscribeOn(scheduler);
    }

    /**
     * The second parameter is the value emitted by Observable.just, the same object as book, and
     * is unused. A null or empty server catalog throws, which fails the merged wait in process.
     */
    private static PaidOnlineBook loadCatalog(final PaidOnlineBook book, final PaidOnlineBook chapter) throws Exception {
        final CatalogBean catalog = BookManager.getInstance().getCatalog(book.getBookId());
        if (catalog == null) {
            throw new BookPrepareException("catalog: from server is null");
        }
        final List<CatalogBean.ChapterBean> chapters = catalog.getChaptersIgnoreVolume();
        if (chapters == null || chapters.isEmpty()) {
            throw new BookPrepareException("catalog: empty");
        }
        book.setTrial(catalog.fromCache);
        book.getChapters2().clear();
        book.getChapters2().addAll(chapters);
        return book;
    }

    private Observable<PaidOnlineBook> fetchDetailObservable(final PaidOnlineBook book) {
        return Observable.just(book)
                .map(it -> fetchDetail(book, it))
                .timeout(10, TimeUnit.SECONDS)
                .subscribeOn(scheduler);
    }

    /**
     * A null detail throws, which fails the merged wait in process.
     */
    private PaidOnlineBook fetchDetail(final PaidOnlineBook book, final PaidOnlineBook chapter) throws Exception {
        BookDetailChargeBean bookDetail = BookManager.getInstance().getBookDetailServiceFirst(book.getBookId());
        if (bookDetail == null) {
            throw new BookPrepareException("detail is null");
        }
        applyDetail(book, bookDetail);
        return book;
    }

    /**
     * Copies detail fields onto the book and starts the cover load. It is used with cached detail
     * in process, after fetchDetail and in refreshBookInfo. It sets none of the properties
     * loadCatalog sets, so the two parallel fetches write different book properties. endStatus
     * must equal "finished" exactly for the book to be marked finished.
     */
    private void applyDetail(PaidOnlineBook book, BookDetailChargeBean bookDetail) {
        book.setName(bookDetail.name);
        book.setFinished("finished".equals(bookDetail.endStatus));
        book.setAuthor(bookDetail.author);
        book.setCover(bookDetail.coverUrl);
        book.setWordCount(bookDetail.wordCount);
        book.setTotalPrice(bookDetail.totalPrice);
        book.setSource(bookDetail.originPriceString);
        book.setPayType(bookDetail.payType);
        book.setBuyDisable(bookDetail.buyDisabled);
        book.setDiscountType(bookDetail.discountType);
        book.setDiscountRate(bookDetail.discountRate);
        book.setDesc(bookDetail.introduction);
        book.setBookType(BookType.getBookType(bookDetail));
        book.setBookType(bookDetail.getBookType());
        book.setCpBookId(bookDetail.cpBookId);
        book.setDownloadable(bookDetail.fromCache);
        book.setLastChapterIdx(bookDetail.lastChapterInBookIdx);
        book.setCategory(bookDetail.category);
        book.setVip(bookDetail.isFreeBook());
        CoverImageManager.getInstance().loadCover(bookDetail.coverUrl);
        book.setTaskAward(bookDetail.supportTaskLimitFree());
    }

    /**
     * Detail is applied again only when isDownloadable is true and the returned detail is not from
     * cache. The catalog step runs only for trial TXT books, and when it runs its outcome replaces
     * the earlier result.
     */
    public boolean refreshBookInfo(PaidOnlineBook book) {
        boolean result = false;
        if (book.isDownloadable()) {
            BookDetailChargeBean bookDetail = BookManager.getInstance().getBookDetailServiceFirst(book.getBookId());
            if (bookDetail != null && !bookDetail.fromCache) {
                applyDetail(book, bookDetail);
                result = true;
            }
        }

        if (book.isTrial() && BookType.TXT.equals(book.getBookType())) {
            final CatalogBean catalog = BookManager.getInstance().getCatalog(book.getBookId());
            if (catalog != null && !catalog.fromCache) {
                result = appendNewChapters(book, catalog);
            }
        }

        return result;
    }

    /**
     * Matches beans with indexOf, so ChapterBean equality decides. Example: local a,b,c and server
     * a,b,c,d,e give lastChapterIndex 2, so d and e are appended. If c is missing from the server
     * list or is its last entry, nothing changes. Beans already held locally are skipped. The
     * local bean list must not be empty.
     */
    private boolean appendNewChapters(PaidOnlineBook book, CatalogBean catalog) {
        // This is reached only with a server catalog (fromCache false), so the trial flag is
        // cleared even when no chapter is appended.
        book.setTrial(catalog.fromCache);
        List<CatalogBean.ChapterBean> chapters = catalog.getChaptersIgnoreVolume();
        if (chapters != null && !chapters.isEmpty()) {

            final List<CatalogBean.ChapterBean> beans = book.getChapters2();
            final CatalogBean.ChapterBean lastChapterBean = beans.get(beans.size() - 1);
            int lastChapterIndex = chapters.indexOf(lastChapterBean);
            final int chapterSize = chapters.size();
            Logger.d(TAG, "updateChapters: lastChapterIndex = " + lastChapterIndex + ", size = " + chapterSize);
            if (lastChapterIndex == -1 || lastChapterIndex >= chapterSize - 1) {
                return false;
            }
            List<CatalogBean.ChapterBean> updateChapterBeanList = new ArrayList<>();
            for (int i = lastChapterIndex + 1; i < chapterSize; i++) {
                CatalogBean.ChapterBean chapterBean = chapters.get(i);
                int index = beans.indexOf(chapterBean);
                if (index == -1) {
                    updateChapterBeanList.add(chapterBean);
                }
            }
            Logger.d(TAG, "updateChapters: updateChapterBeanList = " + updateChapterBeanList);
            if (updateChapterBeanList.isEmpty()) {
                return false;
            }
            List<Chapter> addChapters = new ArrayList<>();
            for (CatalogBean.ChapterBean item : updateChapterBeanList) {
                PricedBook chapter = newChapterBean(BookType.TXT);
                chapter.setChapterId(item.id);
                chapter.setChapterName(item.name);
                chapter.setPrice(item.price);
                chapter.setIndex(item.inBookIdx);
                chapter.setSourceUrl(item.cpChapterId);
                addChapters.add(chapter);
            }
            book.getChapters2().addAll(updateChapterBeanList);
            // Chapter beans and chapters are extended together (on the main thread the chapters
            // follow on a background thread).
            ThreadUtils.runInBackground(() -> appendChapters(book, addChapters));
            return true;
        }
        return false;
    }

    private static void appendChapters(PaidOnlineBook book, List addChapters) {
        book.getChapters().addAll(addChapters);
    }

    /**
     * The pool stops accepting new tasks, and process schedules its fetches on it.
     */
    public void shutdownExecutor() {
        executor.shutdown();
    }
}
