/*
 * Shows a book's chapter catalog in a list and lets the user jump into the reader, reverse the
 * order, or download all chapters. initView reads the launch arguments, resolves the theme and
 * wires the list and buttons. initData then loads chapters either from the static readerBook when
 * a local path was given, or, on an io thread, from BookManager, purchase and account data, which
 * convertData turns into volume and chapter rows. Both loads end by filling the adapter,
 * highlighting and scrolling to the start chapter, and showing the download button when the book
 * qualifies. Purchase flags are reloaded after the download screen returns a matching result, and
 * download-complete events update the adapter's rows.
 */
package com.lanrera.zxbook.book.catalog;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.book.download.DownloadTaskManager;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.NightTheme2;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.config.theme.ThemeEnum;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.widget.LoadingTransformer;
import com.lanrera.zxbook.widget.fastscorller.VerticalRecyclerViewFastScroller;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 目录fragment
 */
public class CatalogFragment extends ArchFragment implements ArchClickListener, DownloadTaskManager.OnBookDownloadListener, StateLayout.OnRetryClickListener {

    private static final String TAG = "CatalogFragment";

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.fast_scroller)
    VerticalRecyclerViewFastScroller mViewFastScroller;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    @BindView(R.id.download_divider)
    View mDownloadDivider;
    @BindView(R.id.tv_download)
    TextView mTvDownload;
    @BindView(R.id.tv_chapter_count)
    TextView mTvChapterCount;
    @BindView(R.id.tv_sort)
    TextView mTvSort;
    @BindView(R.id.rl_sort)
    RelativeLayout mRlSort;

    /**
     * Book id from the arguments, 0 when absent; only a positive id registers and unregisters the
     * download listener.
     */
    private long bookId;
    /**
     * Chapter to highlight and scroll to, defaulting to -1; when no row has this id,
     * findHighlightIndex returns 0.
     */
    private long chapterId;
    private String bookName;
    private String path;
    /**
     * Shared by all instances: set through setReaderBook before a path-based catalog loads, read
     * on the io thread in loadChaptersFromPath, and cleared in onDestroy.
     */
    private static Book2 readerBook;
    /**
     * Taken from bookDetail during the network load and 0 until then; only type 0 may be
     * downloaded or show the download-all button.
     */
    int bookType;
    private BookDetailChargeBean bookDetail;
    private ArchAdapter adapter;
    /**
     * Ids returned by getAvailableChapterIds; buildChapterItem marks a row downloaded when its id
     * is in here, so this must be filled before convertData runs.
     */
    private List<Long> chapterIds = new ArrayList<>();
    /**
     * Rows built by convertData, with volumes and chapters interleaved in display order; the same
     * list is handed to the adapter and later walked by refreshPurchaseState.
     */
    private LinkedList<BaseItem> items = new LinkedList<>();
    private View downloadAllButton;
    /**
     * Ad award read during the network load; an unexpired one lets startDownloadAll skip the
     * download screen, and it is attached to rows of taskLimitFree books.
     */
    private AdAwardBean adAward;
    /**
     * Entry code from the arguments: 2 forces fresh catalog and purchase data, and
     * startDownloadAll maps it to the download screen's source.
     */
    private int source;
    private ReaderTheme theme;
    /**
     * 0, 1 or 2 from the arguments, default 1; 0 selects the day theme, hides the sort row and is
     * reported as book_detail.
     */
    private int catalogTheme;
    /**
     * Page size used to number local chapters; 0 leaves page indexes unset.
     */
    private int wordsPerPage;
    private boolean subsidyBook;

    public CatalogFragment() {
    }

    public static void setReaderBook(Book2 book) {
        CatalogFragment.readerBook = book;
    }

    /**
     * Catalog theme 0 always uses the day theme; 1, 2 and any other value follow the reader's
     * current theme from ReadingConfig.
     */
    private ReaderTheme resolveTheme(int theme) {
        ReaderTheme readerTheme;
        switch (theme) {
            case 0:
                readerTheme = ThemeEnum.DAY.getTheme();
                break;
            case 1:
            case 2:
            default:
                readerTheme = ReadingConfig.getInstance().getTheme();
                break;
        }
        return readerTheme;
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registration in initView, which also happens only for a positive bookId.
        if (bookId > 0) {
            DownloadTaskManager.getInstance().removeOnBookDownloadListener(this);
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_frag_catalog;
    }

    @Override
    public void initView(View view) {
        Bundle bundle = getArguments();

        // Without arguments the error state is shown and the rest of setup, including the adapter,
        // is skipped.
        if (null == bundle) {
            mStateLayout.hideOnError();
            return;
        }

        // Defaults are bookId 0, chapterId -1, source 0, catalogTheme 1 and words 0; a missing
        // book name falls back to the generic catalog string.
        bookId = bundle.getLong("bookId", 0);
        chapterId = bundle.getLong("chapterId", -1);
        bookName = bundle.getString("bookName");
        subsidyBook = bundle.getBoolean("subsidy_book", false);
        source = bundle.getInt("source", 0);
        if (TextUtils.isEmpty(bookName)) {
            bookName = getString(R.string.zx_catalog);
        }
        catalogTheme = bundle.getInt("catalogTheme", 1);
        // Resolved before any view styling because every later color, drawable and row style reads
        // it.
        theme = resolveTheme(catalogTheme);
        path = bundle.getString("path");
        wordsPerPage = bundle.getInt("words", 0);
        downloadAllButton = view.findViewById(R.id.btn_download_all_chapters);
        downloadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadAll();
                Map<String, String> paramMap = new HashMap<>();
                StatsUtils.dispatchEvent("download_all_chapters_click", "catalog", paramMap);
            }
        });
        if (bookId > 0) {
            DownloadTaskManager.getInstance().addOnBookDownloadListener(CatalogFragment.this);
        }

        // 注册
        ItemRegistry.getInstance().register(VolumeItem.class, R.layout.zx_catalog_volume_item, VolumeItemViewHolder.class);
        // Both row types must be registered before the adapter binds them, mapping each item class
        // to its layout and view holder.
        ItemRegistry.getInstance().register(ChapterItem.class, R.layout.zx_catalog_chapter_item, ChapterItemViewHolder.class);

        mStateLayout.setOnRetryClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // The fast scroller follows the list through both its attached RecyclerView and the scroll
        // listener added next.
        mViewFastScroller.setRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(mViewFastScroller.getOnScrollListener());
        adapter = new ArchAdapter();
        adapter.setArchClickListener(this);
        mRecyclerView.setAdapter(adapter);
        mViewFastScroller.setHandleBackground(getResources().getDrawable(theme.getFastScrollerRes()));
        mDownloadDivider.setBackgroundColor(theme.getBorderColor10());
        mTvDownload.setTextColor(theme.getProgressColor());
        Drawable drawable = ResourceUtil.getDrawable(theme.getDownloadIconRes());
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is first sized as
        // a square from the zx_distance_24 dimension.
        drawable.setBounds(0, 0, (int) ResourceUtil.getDimension2(R.dimen.zx_distance_24), (int) ResourceUtil.getDimension2(R.dimen.zx_distance_24));
        mTvDownload.setCompoundDrawables(drawable, null, null, null);
        // 从书籍详情进入时隐藏排序
        if (catalogTheme == 0) {
            mRlSort.setVisibility(View.GONE);
        } else {
            mRlSort.setVisibility(View.VISIBLE);
            mTvSort.setTextColor(theme.getSelectedIconColor());
            mTvSort.setBackgroundResource(theme.getCatalogSortRes());
            //目录章节数
            mTvChapterCount.setTextColor(theme.getSelectedIconColor());
            mTvSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSortOrder();
                }
            });
        }
    }

    private boolean isPathEmpty() {
        return TextUtils.isEmpty(path);
    }

    /**
     * 是否是按章付费或免费的普通书籍
     *
     * @return 是否显示全部下载按钮
     */
    private boolean isFreeChapterBook() {
        // True only for network-loaded books whose detail has arrived, with bookType 0 and pay
        // type by_chapter or free; a local path or a missing detail gives false.
        return isPathEmpty()
                && bookDetail != null
                && bookType == 0
                && ("by_chapter".equals(bookDetail.payType)
                || "free".equals(bookDetail.payType));
    }

    @Override
    public void initData() {
        // A non-empty path means a local book whose chapters come from readerBook; otherwise the
        // catalog is fetched by bookId. Retry also comes through here.
        if (isPathEmpty()) {
            loadChaptersFromNetwork();
        } else {
            loadChaptersFromPath();
        }
    }

    private void loadChaptersFromPath() {
        Observable.just(path)
                .map(new Function<String, List<ChapterItem>>() {
                    @Override
                    public List<ChapterItem> apply(String path) throws Exception {
                        List<ChapterItem> chapters = new ArrayList<>();
                        // A null readerBook yields an empty list, which leads to the empty state;
                        // chapters with an empty name are dropped.
                        if (readerBook != null) {
                            int extraPage = 1;
                            for (Chapter chapter : readerBook.getChapters()) {
                                String chapterName = chapter.getChapterName();
                                if (TextUtils.isEmpty(chapterName)) {
                                    continue;
                                }
                                ChapterItem chapterItem = new ChapterItem();
                                chapterItem.setName(chapterName);
                                chapterItem.setId(chapter.getChapterId());
                                chapterItem.setDownloadForLocal();
                                //local book
                                chapterItem.setStartPosition(chapter.getStartPosition());
                                chapters.add(chapterItem);
                                if (wordsPerPage != 0) {
                                    // Each chapter gets the 1-based page where it starts, and its
                                    // page count is a rounded-up division: with 1000 words per
                                    // page, chapters with values 2500 and 800 get counts 3 and 1
                                    // and start pages 1 and 4.
                                    int pageCount = (chapter.getLayoutVersion() - 1) / wordsPerPage + 1;
                                    chapterItem.mPageIndex = extraPage;
                                    extraPage += pageCount;
                                }
                            }
                        }

                        return chapters;
                    }
                }).compose(new LoadingTransformer<>(mStateLayout))
                .doOnNext(new Consumer<List<ChapterItem>>() {
                    @Override
                    public void accept(List<ChapterItem> chapterItems) throws Exception {
                        if (chapterItems.isEmpty()) {
                            showEmptyState();
                        } else {
                            showChapters(chapterItems);
                        }

                    }
                }).doOnSubscribe(this::addDisposable)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new LoggingObserver<>());
    }

    private void loadChaptersFromNetwork() {
        // Only source 2 forces fresh data for the catalog, the detail, purchase info and available
        // chapter ids.
        final boolean forceRefresh = source == 2;
        addDisposable(Observable.just(forceRefresh)
                .map(new Function<Boolean, CatalogBean>() {
                    @Override
                    public CatalogBean apply(Boolean forceRefresh) throws Exception {
                        CatalogBean bookCatalogBean;
                        // A null catalog makes this map return null, which RxJava turns into an
                        // error delivered to the error consumer below.
                        bookCatalogBean = BookManager.getInstance().getCatalogByPolicy(bookId, forceRefresh);
                        if (bookCatalogBean != null) {
                            // bookType is still the value from before this load, 0 on the first
                            // one, because it is only assigned in the next step.
                            bookCatalogBean.book = BookManager.getInstance().getBookDetailByPolicy(bookId, forceRefresh && bookType == 0);
                        }
                        return bookCatalogBean;
                    }
                })
                .map(new Function<CatalogBean, List<BaseItem>>() {
                    @Override
                    public List<BaseItem> apply(CatalogBean bookCatalogBean) throws Exception {
                        long uid = UserManager.getInstance().getUserId();
                        PurchaseInfo purchaseInfo = PurchaseManager.getPurchaseInfo(uid, bookId, forceRefresh);
                        bookDetail = bookCatalogBean.book;
                        // Fetched before convertData because buildChapterItem reads it; these
                        // fields are written on the io thread and read later on the main thread.
                        chapterIds = BookManager.getInstance().getAvailableChapterIds(uid, bookId, bookCatalogBean, forceRefresh);
                        boolean vip = UserManager.getInstance().checkVipStatus(false, uid);
                        adAward = AdAwardManager.getInstance().getAwardInfo();
                        bookType = bookDetail.getBookType();
                        // Any type other than 0 marks every chapter free.
                        boolean statusFree = bookDetail.getBookType() != 0;
                        convertData(bookCatalogBean, purchaseInfo, vip, adAward, statusFree);
                        Logger.v(TAG, "book:" + bookCatalogBean.book.id + "purchaseInfo: " + purchaseInfo);
                        // Returns the field itself, so the adapter receives the list convertData
                        // just rebuilt.
                        return items;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(new LoadingTransformer<>(mStateLayout))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BaseItem>>() {
                    @Override
                    public void accept(List<BaseItem> items) throws Exception {
                        if (items.isEmpty()) {
                            showEmptyState();
                        } else {
                            mTvChapterCount.setText("本书共" + items.size() + "章");
                            adapter.addItems(items);
                            adapter.notifyDataSetChanged();
                            // Scrolls to the chapter named in the arguments, or stays at the top
                            // when it is absent.
                            int index = findHighlightIndex(items);
                            mRecyclerView.scrollToPosition(index);
                            mStateLayout.clear();
                            showDownloadButton();
                            reportCatalogTheme();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "initData:", throwable);
                        // Failures from any step, including a null catalog, show the error state
                        // whose retry action calls initData again.
                        mStateLayout.hideOnError();
                    }
                }));
    }

    private void showEmptyState() {
        mStateLayout.showEmptyWithImage(0, getString(R.string.zx_empty_catalog_msg), R.color.zx_text_color_black_20);
        // The empty state follows the resolved theme, using its dark style only for NightTheme2.
        if (theme instanceof NightTheme2) {
            mStateLayout.setDarkTheme();
        } else {
            mStateLayout.setLightTheme();
        }
    }

    /**
     * Fetches purchase info server first, rewrites hasParchased on every chapter row by its
     * in-book index, then redraws on the main thread; for a local book items is empty and only the
     * redraw happens.
     */
    private void refreshPurchaseState() {
        Observable.just(bookId)
                .map(new Function<Long, LinkedList>() {
                    @Override
                    public LinkedList apply(Long bookId) throws Exception {
                        PurchaseInfo purchaseInfo = PurchaseManager.getPurchaseInfoServerFirst(UserManager.getInstance().getUserId(), bookId);
                        if (items != null && items.size() != 0) {
                            for (BaseItem item : items) {
                                if (item instanceof ChapterItem) {
                                    ChapterItem chapterItem = (ChapterItem) item;
                                    chapterItem.hasParchased = purchaseInfo.hasBuyChapter(chapterItem.mInBookIdx);
                                }
                            }
                        }
                        return items;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<LinkedList>() {
                    @Override
                    public void accept(LinkedList items) throws Exception {
                        adapter.notifyDataSetChanged();
                    }
                }).subscribe(new LoggingObserver<>());
    }

    private void showDownloadButton() {
        if (isFreeChapterBook()) {
            downloadAllButton.setVisibility(View.VISIBLE);
            mViewFastScroller.invalidate();
        }
    }

    private void startDownloadAll() {
        int newSource;
        // Maps the entry source for the download screen: 1 or 3 become 5, 2 becomes 4, anything
        // else 0; the value is used only if that screen opens.
        switch (source) {
            case 1:
            case 3:
                newSource = 5;
                break;
            case 2:
                newSource = 4;
                break;
            default:
                newSource = 0;

        }

        // Books of any type other than 0 stop here with a toast, before the detail is checked.
        if (bookType != 0) {
            ToastUtil.showShort("暂不支持下载");
            return;
        }

        if (bookDetail != null) {
            // Limited-free or free books, and any book while an unexpired ad award is held, skip
            // the download screen: the user is asked to log in and the book is recorded on the
            // shelf.
            if ("limited_free".equals(bookDetail.discountType) || "free".equals(bookDetail.payType)) {
                requestDownloadAuth();
                return;
            }

            if (adAward != null && !adAward.hasExpired()) {
                requestDownloadAuth();
                return;
            }
        }

        // Remaining cases, including a missing detail, open the download screen starting from the
        // current chapter.
        DownloadActivity.startForFragment(this, bookId, chapterId, newSource);
    }

    private void requestDownloadAuth() {
        // loginForUserId emits the user id once logged in; the shelf is written on the main thread
        // and the subscription is tied to the fragment's disposables.
        addDisposable(UserManager.getInstance().loginForUserId(mActivity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uid -> recordBookShelf(uid))
        );
    }

    private void recordBookShelf(Long uid) throws Exception {

        // Without a detail only the book id is known, so the download call gets a single-space
        // name; with one, the shelf record is built from the detail, including its last chapter
        // index.
        if (bookDetail == null) {
            BookManager.getInstance().downloadBook(uid, bookId, " ");
        } else {
            BookShelfRecord shelfRecord = new BookShelfRecord(bookDetail.id, bookDetail.name, "", bookDetail.coverUrl, 1, bookDetail.lastChapterInBookIdx);
            BookManager.getInstance().addBookToShelf(uid, shelfRecord);
        }
    }

    /**
     * Display path for local chapters: each row gets the theme before binding, then the count
     * label, highlight and scroll, state clearing, download button and theme report run as in the
     * network load.
     */
    public void showChapters(List<ChapterItem> chapterItems) {
        mTvChapterCount.setText("本书共" + chapterItems.size() + "章");
        //设置章节目录主题
        for (ChapterItem chapterItem : chapterItems) {
            chapterItem.setCatalogTheme(theme);
        }
        adapter.addItems(chapterItems);
        adapter.notifyDataSetChanged();
        int index = findHighlightIndex(chapterItems);
        mRecyclerView.scrollToPosition(index);
        mStateLayout.clear();
        showDownloadButton();
        reportCatalogTheme();
    }

    private void reportCatalogTheme() {
        String catalogStarter;
        // Reports where the catalog was opened from: 0 as book_detail, 1 or 2 as reader, and an
        // empty string for other values.
        switch (catalogTheme) {
            case 0:
                catalogStarter = "book_detail";
                break;
            case 1:
            case 2:
                catalogStarter = "reader";
                break;
            default:
                catalogStarter = "";
        }
        StatsUtils.trackCatalogStarter(catalogStarter);
    }

    /**
     * 找到高亮部分的点击条目
     */
    private int findHighlightIndex(final List<? extends BaseItem> datas) {
        // Returns the position of the first chapter row whose id equals chapterId and marks it
        // highlighted, or 0 with no match; for [volume, chapter 10, chapter 11] and chapterId 11
        // it returns 2.
        int highlightPos = 0;
        for (int i = 0; i < datas.size(); i++) {
            BaseItem data = datas.get(i);

            if (data instanceof ChapterItem &&
                    ((ChapterItem) data).getId() == chapterId) {
                ((ChapterItem) data).setHighLight(true);
                highlightPos = i;
                break;
            }
        }

        return highlightPos;
    }

    private void convertData(CatalogBean bookCatalogBean, PurchaseInfo purchaseInfo, boolean isVip, AdAwardBean adAward, boolean isStatusFree) {
        // Elapsed nanoseconds around the build are logged in milliseconds by dividing by
        // 1,000,000.
        long start = SystemClock.elapsedRealtimeNanos();

        long uid = UserManager.getInstance().getUserId();

        // Clearing first keeps a retry or reload from appending to the rows of an earlier load.
        items.clear();
        ChapterItem chapterItem;

        BookDetailChargeBean chargeBean = bookCatalogBean.book;
        // A flat chapter list takes priority and every flat chapter shows a divider; volumes are
        // read only when chapters is null.
        if (bookCatalogBean.chapters != null) {
            for (int i = 0; i < bookCatalogBean.chapters.size(); i++) {
                CatalogBean.ChapterBean catalogDir = bookCatalogBean.chapters.get(i);
                chapterItem = buildChapterItem(purchaseInfo, uid, chargeBean, catalogDir, true, isVip, adAward, isStatusFree);
                items.add(chapterItem);
            }
        } else if (bookCatalogBean.volumes != null) {
            for (int i = 0, size = bookCatalogBean.volumes.size(); i < size; i++) {
                CatalogBean.VolumeBean bookVolume = bookCatalogBean.volumes.get(i);
                VolumeItem volumeItem = new VolumeItem();
                volumeItem.setName(bookVolume.name);
                volumeItem.setTheme(theme);
                items.add(volumeItem);
                if (bookVolume.chapters != null) {
                    int count = bookVolume.chapters.size();
                    for (int j = 0; j < count; j++) {
                        CatalogBean.ChapterBean chapterBean = bookVolume.chapters.get(j);
                        // Within a volume the last chapter has no divider: for three chapters the
                        // flags are true, true, false.
                        chapterItem = buildChapterItem(purchaseInfo, uid, chargeBean, chapterBean, j != count - 1, isVip, adAward, isStatusFree);
                        items.add(chapterItem);
                    }
                }
            }
        }

        long end = SystemClock.elapsedRealtimeNanos();
        Logger.v(TAG, "convertData: " + (end - start) / 1000000f);
    }

    private ChapterItem buildChapterItem(PurchaseInfo purchaseInfo, long uid, BookDetailChargeBean chargeBean, CatalogBean.ChapterBean catalogDir, boolean isShowDivider, boolean isVip, AdAwardBean adAward, boolean isStatusFree) {
        ChapterItem chapterItem = new ChapterItem();
        chapterItem.setId(catalogDir.id);
        chapterItem.mBookId = catalogDir.bookId;
        chapterItem.setName(catalogDir.name);
        // Highlight is set while building, so the start chapter is already marked before the list
        // is shown.
        chapterItem.setHighLight(catalogDir.id == chapterId);
        chapterItem.setShowDivider(isShowDivider);
        chapterItem.setCatalogTheme(theme);

        chapterItem.setPrice(catalogDir.price);
        // A chapter counts as free when the book's pay type is free, the user is VIP, or the book
        // type is not 0.
        chapterItem.setBookFree("free".equals(chargeBean.payType) || isVip || isStatusFree);

        chapterItem.mInBookIdx = catalogDir.inBookIdx;
        // Purchase is looked up by in-book index, not chapter id, and the index is kept so
        // refreshPurchaseState can repeat the lookup.
        chapterItem.hasParchased = purchaseInfo.hasBuyChapter(catalogDir.inBookIdx);

        chapterItem.setDownloadByUid(chapterIds.contains(catalogDir.id));

        // Only books flagged taskLimitFree carry the ad award into their rows.
        if (chargeBean.taskLimitFree) {
            chapterItem.setAdAwardBean(adAward);
        }
        return chapterItem;
    }

    @Override
    public void onClick(Action action, Object data, int pos) {
        switch (action) {
            case TO_READER:
                // The host activity is finished first, then the reader opens at the tapped chapter
                // with entry code 7, by path for local books and by book id otherwise.
                long chapterId = ((ChapterItem) data).getId();
                getActivity().finish();
                if (TextUtils.isEmpty(path)) {
                    ReaderActivity.startAtChapter(getActivity(), bookId, chapterId, 7);
                } else {
                    ReaderActivity.startByPathAtChapter(getActivity(), path, chapterId, 7);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onRetryClick() {
        // Retry reruns the whole load with the same arguments and source.
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        // Only request 3302 with result 3301 is handled: the result is passed on to the host
        // activity and purchase flags are reloaded; other results for that request are ignored,
        // other requests go to the superclass.
        if (requestCode == 3302) {
            if (resultCode == 3301) {
                //refresh purchase state
                getActivity().setResult(resultCode);
                refreshPurchaseState();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDownloadStart(long bookId, String bookName, Set<Long> chapterIds) {
        // no op
    }

    @Override
    public void onDownloadProgress(long bookId, String bookName, Set<Long> chapterIds, Set<Long> failedIds, Set<Long> currentDownloadedIds) {
        // no op
    }

    @Override
    public void onDownloadComplete(long bookId, String bookName, Set<Long> chapterIds, Set<Long> failedIds, Set<Long> currentDownloadedIds) {
        // The download listener is registered globally, so events for other books are ignored.
        if (bookId == this.bookId) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                BaseItem baseItem = adapter.getItem(i);

                if (baseItem instanceof ChapterItem) {
                    ChapterItem chapterItem = (ChapterItem) baseItem;

                    if (!chapterItem.hasDownload() && failedIds.contains(chapterItem.getId())) {
                        chapterItem.setDownloadByUid(true);

                    }
                }
            }

            // One full redraw after the walk instead of one per changed row.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared book means a later path-based catalog shows the empty state unless
        // setReaderBook runs again.
        readerBook = null;
    }

    /**
     * 切换排序方式
     */
    private void toggleSortOrder() {
        // Reverses the adapter's own list in place, so volume headers and chapters swap order
        // together and a second toggle restores the original order.
        if (adapter.getItems() != null) {
            Collections.reverse(adapter.getItems());
        }
        adapter.notifyDataSetChanged();
        // The current order is read back from the label: when it shows 倒序 it switches to 正序 and
        // reports false, otherwise the opposite.
        if (mTvSort.getText().equals("倒序")) {
            mTvSort.setText("正序");
            StatsUtils.trackClickCatalogRevert(false);
        } else {
            mTvSort.setText("倒序");
            StatsUtils.trackClickCatalogRevert(true);
        }
    }

}
