/*
 * Drives the batch-download screen. It loads a book's catalog, purchase state and the user's coin
 * balance off the main thread, and splits the chapters into groups of twenty. It then tracks which
 * undownloaded chapters are selected, prices the selection with book and batch discounts, and buys
 * and downloads them. download must run first, because it fills chapters, book, userId, credits
 * and batchDiscounts, which the selection and pricing methods read. Selection methods only change
 * ChapterItem flags; refreshPrices turns those flags into buyList, selectedList and price, which
 * buy and purchase read, so refreshPrices must follow any selection change before buy.
 */
package com.lanrera.zxbook.book.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ThreadUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookContentException;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.catalog.ChapterItem;
import com.lanrera.zxbook.book.catalog.ReaderCatalogActivity;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseException;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.NumberFormatUtil;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 批量下载Presenter
 */
public class DownloadPresenter {

    long userId;
    BookDetailChargeBean book;
    long credits; // 用户的书币余额
    // 章节数据
    public List<DownloadListAdapter.DownloadGroup> chapterGroups;
    // 所有章节列表
    List<ChapterItem> chapters = new ArrayList<>();
    // 指定的当前章节
    ChapterItem currentChapter;
    // 当前章节index
    int currentIndex = -1;
    // 需要购买的章节总数
    int buyCount = 0;
    /**
     * Paid chapters from currentIndex onward, counted by markCurrent; onChaptersLoaded compares it
     * with the first batch-discount tier.
     */
    int pendingBuyCount = 0;

    /**
     * Selected chapters that still need buying; refreshPrices rebuilds it, and purchase and the
     * discount calculation read it.
     */
    List<ChapterItem> buyList = new ArrayList<>();
    // 已选择的章节
    List<ChapterItem> selectedList = new ArrayList<>();
    /**
     * Set by refreshPrices to the discounted total, and replaced by the server price when a
     * purchase is refused; buy compares it with credits.
     */
    private int price;                  // 总购买价格
    private int discount;               //折扣
    private int originalPrice;          // 原价
    ChapterItem firstSelected;          // 已选择但未下载的第一个章节
    ChapterItem lastSelected;           // 已选择但未下载的最后一个章节
    boolean bookFree;                   // 是否全书限免
    /**
     * Fetched in loadChapters and may be null, which every pricing path treats as no batch
     * discount.
     */
    private List<BatchDiscount> batchDiscounts;
    DownloadContract.DownloadView view;

    public DownloadPresenter(DownloadContract.DownloadView view) {
        this.view = view;
    }

    /**
     * Loading runs on the io scheduler, with LoadingTransformer driving the state view. Results
     * and errors are handled in doOnNext and doOnError, so the subscriber callbacks are empty. The
     * subscription is handed to the view through addDisposable.
     */
    public void download(long bookId, long chapterId, boolean preferNetwork) {
        view.addDisposable(Observable.fromCallable(() -> loadChapters(bookId, preferNetwork, chapterId))
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<>(view.getStateView()))
                .doOnNext(this::onChaptersLoaded)
                .doOnError(this::onLoadError)
                .subscribe(groups -> { }, e -> { }));
    }

    /**
     * Fills the presenter's fields as it goes. A missing catalog, book detail or logged-in user
     * throws, which ends in onLoadError. Only the collapsed sub-groups hold chapters, so
     * flattening them gives the full ordered chapter list without the volume header groups.
     */
    private List<DownloadListAdapter.DownloadGroup> loadChapters(long bookId, boolean preferNetwork, long chapterId) throws Exception {
        batchDiscounts = PurchaseManager.getInstance().getBatchDiscounts();

        CatalogBean catalogBean = BookManager.getInstance().getCatalogByPolicy(bookId, preferNetwork);
        if (catalogBean == null) {
            throw new RuntimeException("目录为空！");
        }

        catalogBean.book = BookManager.getInstance().getBookDetailByPolicy(bookId, preferNetwork);
        if (catalogBean.book == null) {
            throw new AndroidRuntimeException("book is null");
        }

        view.showChargeInfo(catalogBean.book);
        book = catalogBean.book;

        //查用户
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new RuntimeException("用户未登录");
        }
        userId = user.id;
        // When true, every item is marked book-free and markCurrent counts no chapter as needing
        // purchase.
        bookFree = UserManager.getInstance().checkVipStatus(true, user.id);

        List<DownloadListAdapter.DownloadGroup> chapterGroups = buildChapterGroups(catalogBean, bookId);
        List<ChapterItem> chapters = new ArrayList<>();

        for (DownloadListAdapter.DownloadGroup chapterGroup : chapterGroups) {
            if (!chapterGroup.expanded && chapterGroup.chapters != null) {
                chapters.addAll(chapterGroup.chapters);
            }
        }
        // Cleared and refilled rather than reassigned, so the same list instance is kept.
        this.chapters.clear();
        this.chapters.addAll(chapters);

        markCurrent(chapters, chapterId);
        return chapterGroups;
    }

    /**
     * The flag passed to showMessage is true only when the book has no own discount (rate 0 or
     * 100), batch tiers exist, and more chapters remain to buy than the first tier's chapterSize.
     * For example, a first tier of 20 with pendingBuyCount 35 gives true.
     */
    private void onChaptersLoaded(List chapterGroups) throws Exception {
        this.chapterGroups = chapterGroups;
        boolean firstRefresh = book.discountRate == 0 || book.discountRate == 100;
        if (firstRefresh) {
            List<BatchDiscount> batchDiscounts = getBatchDiscounts();
            firstRefresh = (batchDiscounts != null && batchDiscounts.size() > 0) && pendingBuyCount > batchDiscounts.get(0).chapterSize;
        }
        view.showMessage(book.name, firstRefresh);
    }

    private void onLoadError(Throwable e) throws Exception {
        Logger.i("DownloadPresenter", "accept: show error!");
        view.getStateView().hideOnError();
    }

    /**
     * Finds the starting chapter and counts paid chapters in one pass. With no id (-1 or 0) the
     * start is the first undownloaded chapter; otherwise it is the chapter with that id. While
     * currentIndex is -1, every chapter passes i >= currentIndex and is counted, and the reset at
     * the start discards those counts. Example: paid chapters at 0, 1 and 5, start at free chapter
     * 3 gives a count of 2, then 0, then 1. buyCount always covers the whole book.
     */
    private void markCurrent(List<ChapterItem> chapters, long id) {
        for (int i = 0; i < chapters.size(); i++) {
            ChapterItem chapterItem = chapters.get(i);
            if (id == -1 || id == 0) {
                // 未指定章节时，从第一个未下载的章节开始
                if (currentIndex == -1 && !chapterItem.hasDownload()) {
                    currentIndex = i;
                    pendingBuyCount = 0;
                }
            } else {
                // 指定章节时，从该章节开始
                if (id == chapterItem.getId()) {
                    currentIndex = i;
                    currentChapter = chapterItem;
                    pendingBuyCount = 0;
                }
            }

            if (chapterItem.needBuy() && !bookFree) {
                buyCount++;
                if (i >= currentIndex) {
                    pendingBuyCount++;
                }
            }
        }
    }

    /**
     * Reads the coin balance (0 when none is returned) and the purchase info. Each volume then
     * becomes an expanded header group with no chapters, followed by collapsed sub-groups of at
     * most 20 items. A flat chapters list is first wrapped into one volume, replacing any existing
     * volumes. Each item's bought flag comes from its in-book index and its downloaded flag from
     * the available-id list.
     */
    private List<DownloadListAdapter.DownloadGroup> buildChapterGroups(CatalogBean catalogBean, long bookId) {
        //用户书币数量
        CreditsBean creditsBean = PurchaseManager.getInstance().getCoins(userId);
        if (creditsBean != null) {
            credits = creditsBean.totalAmount;
        } else {
            credits = 0;
        }

        // 用户对该作品的购买情况
        PurchaseInfo allPurchaseInfo = PurchaseManager.getPurchaseInfoServerFirst(userId, bookId);
        //分组
        List<DownloadListAdapter.DownloadGroup> chapterGroups = new ArrayList<>();
        //单卷章节列表
        List<CatalogBean.ChapterBean> chapters = catalogBean.chapters;
        if (chapters != null) {
            CatalogBean.VolumeBean volumeBean = new CatalogBean.VolumeBean();
            volumeBean.chapters = chapters;
            volumeBean.name = "正文";
            catalogBean.volumes = new ArrayList<>(1);
            catalogBean.volumes.add(volumeBean);
        }
        //已下载章节
        List<Long> downloadedList = BookManager.getInstance().getAvailableChapterIds(userId, bookId, catalogBean, false);
        for (CatalogBean.VolumeBean catalogVolume : catalogBean.volumes) {

            List<CatalogBean.ChapterBean> chapterBeans = catalogVolume.chapters;

            DownloadListAdapter.DownloadGroup group = new DownloadListAdapter.DownloadGroup(view);
            group.title = catalogVolume.name;
            group.expanded = true;
            chapterGroups.add(group);
            DownloadListAdapter.DownloadGroup subGroup = new DownloadListAdapter.DownloadGroup(view);
            List<ChapterItem> items = new ArrayList<>();
            subGroup.chapters = items;
            boolean firstFree = bookFree;
            int i, count = 0;
            for (i = 0; i < chapterBeans.size(); i++) {
                CatalogBean.ChapterBean chapterBean = chapterBeans.get(i);
                ChapterItem item = new ChapterItem();
                item.setName(chapterBean.name);
                item.setId(chapterBean.id);
                item.mBookId = chapterBean.bookId;
                item.setPrice(chapterBean.price);

                item.hasParchased = allPurchaseInfo.hasBuyChapter(chapterBean.inBookIdx);
                item.setDownloadByUid(downloadedList.contains(chapterBean.id));
                item.setBookFree(firstFree);

                items.add(item);
                // Titles are 1-based while i is 0-based, so i = 19 gives 1-20 and i = 39 gives
                // 21-40.
                if (++count == 20) {
                    // 每20章分为一组
                    DownloadListAdapter.DownloadGroup finnalSubGroup = new DownloadListAdapter.DownloadGroup(view);
                    finnalSubGroup.chapters = items;
                    finnalSubGroup.title = String.format("%s-%s 章", i - 18, i + 1);
                    finnalSubGroup.expanded = false;
                    chapterGroups.add(finnalSubGroup);
                    items = new ArrayList<>();
                    count = 0;
                }
            }
            // Leftover chapters form a shorter last group. With 45 chapters the title is 41-45,
            // since 45 / 20 * 20 + 1 = 41 by integer division.
            if (count != 0) {
                DownloadListAdapter.DownloadGroup finnalSubGroup = new DownloadListAdapter.DownloadGroup(view);
                finnalSubGroup.title = String.format("%s-%s 章", (chapterBeans.size() / 20 * 20) + 1, chapterBeans.size());
                finnalSubGroup.expanded = false;
                finnalSubGroup.chapters = items;
                chapterGroups.add(finnalSubGroup);
            }
        }
        return chapterGroups;
    }

    /**
     * 默认选中所有无需购买的未下载章节
     */
    public void selectDefault() {
        // Clears all flags first, so only undownloaded chapters that need no purchase end up
        // selected.
        deselectAll();
        for (ChapterItem chapter : chapters) {
            if (chapter.hasDownload()) {
                continue;
            }
            // 限免或者已购的要选中
            chapter.setSelected(!chapter.needBuy());
        }
    }

    /**
     * Selects undownloaded chapters from currentIndex (or from 0 when it is unset) until count
     * paid chapters are chosen. Free chapters met on the way are selected without counting. With
     * count 3 and chapters paid, free, paid, paid, paid, the first four are selected.
     * Integer.MAX_VALUE selects every undownloaded chapter instead. Prices are not refreshed here.
     */
    public void selectCount(int count) {
        if (count == Integer.MAX_VALUE) {
            selectAll();
            return;
        }
        deselectAll();
        int selectedCount = 0;
        for (int i = Math.max(0, currentIndex); i < chapters.size(); i++) {
            if (selectedCount >= count) {
                break;
            }
            ChapterItem item = chapters.get(i);
            if (item.hasDownload()) {
                continue;
            }
            item.setSelected(true);
            if (item.needBuy()) {
                selectedCount++;
            }
        }
    }

    /**
     * Downloaded chapters are skipped here, as in every selection method, so their flags never
     * change.
     */
    public void deselectAll() {
        for (ChapterItem item : chapters) {
            if (item.hasDownload()) {
                continue;
            }
            item.setSelected(false);
        }
    }

    /**
     * The new state depends only on isAllSelected, and prices are refreshed afterwards.
     */
    public void toggleSelectAll(boolean selectAll) {
        if (isAllSelected()) {
            deselectAll();
        } else {
            selectAll();
        }
        refreshPrices();
    }

    /**
     * 全选，即选中所有未下载的
     */
    private void selectAll() {
        for (ChapterItem item : chapters) {
            if (item.hasDownload()) {
                continue;
            }
            item.setSelected(true);
        }
    }

    /**
     * Also true for an empty list or when every chapter is downloaded.
     */
    public boolean isAllSelected() {
        for (ChapterItem chapter : chapters) {
            if (!chapter.hasDownload() && !chapter.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * When credits is -1 nothing is fetched. Otherwise it reprices only when the fetch returns
     * data.
     */
    public void refreshCredits() {
        if (credits == -1) {
            return;
        }
        CreditsBean creditsBean = PurchaseManager.getInstance().fetchUserCoins(userId);
        if (creditsBean != null) {
            credits = creditsBean.totalAmount;
            refreshPrices();
        }
    }

    /**
     * When coins are short, opens the recharge plans with the shortfall; for example, price 120
     * and credits 50 passes 70. The source is tagged reader when launched from the reader or
     * catalog screens. Otherwise it locks the selection and purchases.
     */
    public void buy(Activity activity) {
        if (credits < price) {
            // 余额不足，先充值
            RechargePlanActivity.startFromContextWithCredits((Context) activity, 2, (activity instanceof ReaderActivity || activity instanceof ReaderCatalogActivity) ? "reader" : "normal", price - (int) credits);
        } else {
            view.setSelectionEnabled(false);
            purchase();
        }
    }

    /**
     * Works on copies of the lists built by refreshPrices. When the book forbids buying, paid
     * chapters are dropped from both with a toast. A non-zero price goes through startPurchase. A
     * zero price downloads directly, or re-enables selection with a toast when nothing is left.
     */
    private void purchase() {
        List<ChapterItem> buyIds = new ArrayList<>(buyList);
        List<ChapterItem> downloadItems = new ArrayList<>(selectedList);

        if (!buyIds.isEmpty() && book.buyDisabled) {
            downloadItems.removeAll(buyIds);
            buyIds.clear();
            ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
        }

        // Must precede every getStatParams call below, since that copies the map stored here.
        putStatParams(buyIds.size(), downloadItems.size(), originalPrice, price, discount);
        //先付费，后下载
        if (price != 0) {
            startPurchase(book.id, toIdArray(buyIds), toIdList(downloadItems), price);
        } else {
            if (downloadItems.isEmpty()) {
                ToastUtil.showLong("没有可下载章节");
                view.setSelectionEnabled(true);
            } else {
                downloadChapters(toIdList(downloadItems), getStatParams());
            }
        }
    }

    /**
     * The purchase runs on io, and the result comes back on the main thread to onDownloadReady or
     * onDownloadError.
     */
    private void startPurchase(final long bookId, final long[] buyIds, final List<Long> downloadIds, final int price) {
        Observable.fromCallable(() -> doPurchase(bookId, buyIds, price, downloadIds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDownloadReady, this::onDownloadError);
    }

    /**
     * On success it sets result code 3301 on the view, stores the remaining balance and logs the
     * success event. On failure it shows the result on the UI thread and clears downloadIds, so
     * onDownloadReady receives an empty list and nothing downloads. Exceptions from buyChapters
     * reach onDownloadError.
     */
    private List doPurchase(final long bookId, long[] buyIds, int price, List downloadIds) throws Exception {
        PurchaseResult result = PurchaseManager.buyChapters(bookId, buyIds, price, false);
        if (result.success) {
            view.setResult(3301);
            PurchaseManager.getInstance().saveUserCoins(result.remainingCredits, userId);
            StatsUtils.dispatchEventValue("calc_buy_chapters_success", "page_buy_chapters", getStatParams(), this.price);
        } else {
            ThreadUtil.runOnUi(() -> handlePurchaseResult(result));
            StatsUtils.dispatchEventValue("calc_buy_chapters_fail", "page_buy_chapters", getStatParams(), this.price);
            downloadIds.clear();
        }
        return downloadIds;
    }

    private void handlePurchaseResult(PurchaseResult result) {
        if (!TextUtils.isEmpty(result.message)) {
            ToastUtil.showShort(result.message);
        }
        view.onPurchaseResult(result);
        // The server's price replaces the local one, so the next buy compares the balance against
        // it.
        price = result.serverPrice;
    }

    /**
     * An empty list means the purchase was refused; the book is still shelved, but the screen
     * stays open.
     */
    private void onDownloadReady(List downloadIds) throws Exception {
        if (!downloadIds.isEmpty()) {
            saveToShelf();
            downloadChapters(downloadIds, getStatParams());
            view.finish();
        } else {
            saveToShelf();
        }
    }

    private void onDownloadError(Throwable e) throws Exception {
        handleError(e, getStatParams());
    }

    /**
     * Closes the screen first. The default failure toast is replaced by a non-empty message from a
     * BookContentException. A PurchaseException shows the purchase-error text, with a fail event
     * when chapters were to be bought. Other errors are only logged.
     */
    private void handleError(Throwable e, HashMap<String, String> params) {
        view.finish();
        String msg = "下载失败";
        if (e instanceof BookContentException) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                msg = e.getMessage();
            }
        } else if (e instanceof PurchaseException) {
            if (!buyList.isEmpty()) {
                StatsUtils.dispatchEventValue("calc_buy_chapters_fail", "page_buy_chapters", params, price);
            }
            msg = "购买出错";
        } else {
            Logger.e("DownloadPresenter", "download fail!", e);
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showShort(msg);
        }
    }

    /**
     * Builds the shelf record from the loaded book, so book must already be set.
     */
    protected void saveToShelf() {
        BookShelfRecord record = new BookShelfRecord(book.id, book.name, "", book.coverUrl, 1, book.lastChapterInBookIdx);
        BookShelfManager.getInstance().addRecord(record, userId);
        StatsUtils.trackAddBookShelfClick(book.id, book.name, "download", "download");
    }

    /**
     * Rebuilds selectedList and buyList from the flags and sums the prices of chapters to buy. The
     * rate is a batch tier matched to buyList's size when found, otherwise the book's own rate,
     * with 0 read as 100. Rates outside 1 to 99 keep the sum unchanged; other rates go through
     * percentOf. The results are stored in discount, price and originalPrice for purchase.
     */
    public void refreshPrices() {
        updateBoundaries();

        buyList.clear();
        selectedList.clear();

        for (ChapterItem chapterItem : chapters) {
            if (chapterItem.isSelected()) {
                selectedList.add(chapterItem);

                if (chapterItem.needBuy()) {
                    buyList.add(chapterItem);
                }
            }
        }

        int sumPrice = sumPrice();

        List<BatchDiscount> batchDiscounts = getBatchDiscounts();
        int bookDiscount = book != null && book.discountRate != 0 ? book.discountRate : 100;
        int discountRate = calcDiscountRate(buyList, bookDiscount, batchDiscounts);
        int discountPrice;
        if (discountRate < 100 && discountRate > 0) {
            discountPrice = NumberFormatUtil.percentOf(sumPrice, discountRate);
        } else {
            discountPrice = sumPrice;
        }
        discount = discountRate;
        price = discountPrice;
        originalPrice = sumPrice;

        CharSequence discount = getDiscountText(bookDiscount, batchDiscounts);
        // buyCount is the book-wide number of paid chapters, which decides whether a larger tier
        // is still reachable.
        String discountHint = getDiscountHint(buyCount, buyList.size(), batchDiscounts, bookDiscount);

        view.updateBuyInfo(buyList.size(), selectedList.size(), discount, discountHint, sumPrice, discountPrice, discountRate, credits, userId);
    }

    /**
     * Skips downloaded chapters, so the bounds cover only selected chapters still to download, in
     * list order.
     */
    private void updateBoundaries() {
        firstSelected = null;
        lastSelected = null;
        for (ChapterItem item : chapters) {
            if (item.hasDownload()) {
                continue;
            }
            if (item.isSelected()) {
                if (firstSelected == null) {
                    firstSelected = item;
                }
                lastSelected = item;
            }
        }
    }

    /**
     * 折扣文案
     */
    protected CharSequence getDiscountText(int discountRate, List<BatchDiscount> batchDiscounts) {
        return DiscountUtils.buildDiscountSummary(discountRate, batchDiscounts);
    }

    /**
     * 折扣的Hint
     */
    protected String getDiscountHint(int preBuyCount, int selectedCount, List<BatchDiscount> batchDiscounts, int discountRate) {
        String discountHint = null;
        //未设置批量折扣
        if (batchDiscounts == null) {
            return discountHint;
        }
        BatchDiscount appliedBathDiscount = DiscountUtils.findDiscountForRate(selectedCount, discountRate, batchDiscounts);
        BatchDiscount nearestBatchDiscount = DiscountUtils.findFirstMatchingDiscount(selectedCount, discountRate, batchDiscounts);
        Context context = view.getContext();
        // When a next tier exists below the book's paid total, the hint says how many more to
        // pick; for example, tier 50 with 30 selected gives 20. Otherwise it shows the lower of
        // the applied tier rate and the book rate in tenths, so 85 shows as 8.5 and 80 as 8 under
        // the #.# pattern.
        if (nearestBatchDiscount != null && nearestBatchDiscount.chapterSize < preBuyCount) {
            int limit = nearestBatchDiscount.chapterSize - selectedCount;
            discountHint = String.format(context.getString(R.string.zx_next_discount),
                    limit, nearestBatchDiscount.getStrDiscount());
        } else if (appliedBathDiscount != null || discountRate != 100) {
            discountRate = appliedBathDiscount != null && appliedBathDiscount.discountRate < discountRate ? appliedBathDiscount.discountRate : discountRate;
            DecimalFormat df = new DecimalFormat("#.#");
            String strDiscount = String.valueOf(df.format(discountRate / 10f));
            discountHint = String.format(context.getString(R.string.zx_current_discount), strDiscount);
        }
        return discountHint;
    }

    /**
     * Only chapters in buyList count, so selected free or owned chapters cost nothing.
     */
    private int sumPrice() {
        int totalPrice = 0;
        for (ChapterItem chapterItem : buyList) {
            totalPrice += chapterItem.getPrice();
        }
        return totalPrice;
    }

    /**
     * 实际使用的折扣率
     */
    private int calcDiscountRate(List<ChapterItem> list, int bookDiscount, List<BatchDiscount> batchDiscounts) {
        // With no tier list or no matching tier, it falls back to the book rate.
        BatchDiscount batchDiscount = batchDiscounts != null ? DiscountUtils.findDiscountForRate(list.size(), bookDiscount, batchDiscounts) : null;
        return batchDiscount != null ? batchDiscount.discountRate : bookDiscount;
    }

    /**
     * Shelves the book, logs the event, starts the download through BookManager, then closes the
     * screen.
     */
    protected void downloadChapters(List<Long> chapterIds, HashMap<String, String> params) {
        saveToShelf();
        StatsUtils.dispatchEvent("download_chapters", "page_buy_chapters", params);
        if (book == null) {
            BookManager.getInstance().downloadChapters(userId, book.id, "", chapterIds);
        } else {
            BookShelfRecord record = new BookShelfRecord(book.id, book.name, "", book.coverUrl, 1, book.lastChapterInBookIdx);
            BookManager.getInstance().addBookToShelfAndDownload(userId, record, chapterIds);
        }
        view.finish();
    }

    /**
     * Each call stores a new map, replacing the previous one; all values are stored as strings.
     */
    protected void putStatParams(int selectedBuyCount, int selectedDownloadCount, long originalPrice, long buyPrice, int discount) {
        HashMap<String, String> statParams = new HashMap<>();
        statParams.put("total_price", String.valueOf(price));
        statParams.put("book_id", String.valueOf(book.id));
        statParams.put("book_name", String.valueOf(book.name));
        statParams.put("chapters_number", String.valueOf(selectedBuyCount));
        statParams.put("discount", String.valueOf(discount));
        statParams.put("download_chapters", String.valueOf(selectedDownloadCount));
        statParams.put("origin_price", String.valueOf(originalPrice));
        this.statParams = statParams;
    }

    /**
     * Null until putStatParams runs.
     */
    protected HashMap<String, String> statParams;

    /**
     * Returns a copy, so callers cannot change the stored map; putStatParams must have run first.
     */
    public HashMap<String, String> getStatParams() {
        return new HashMap<>(statParams);
    }

    protected List<Long> toIdList(List<ChapterItem> chapterList) {
        List<Long> chapterIds = new ArrayList<>(chapterList.size());
        for (ChapterItem item : chapterList) {
            chapterIds.add(item.getId());
        }
        return chapterIds;
    }

    /**
     * The array keeps the input list's order.
     */
    protected long[] toIdArray(List<ChapterItem> chapterList) {
        long[] longs = new long[chapterList.size()];
        for (int i = 0; i < chapterList.size(); i++) {
            longs[i] = chapterList.get(i).getId();
        }
        return longs;
    }

    public ChapterItem getFirstSelected() {
        return firstSelected;
    }

    public ChapterItem getLastSelected() {
        return lastSelected;
    }

    /**
     * Compares by identity and is valid after refreshPrices has set firstSelected. It is false
     * when no chapter id was given, since currentChapter then stays null.
     */
    public boolean isFirstSelectedCurrent() {
        ChapterItem firstSelected = this.firstSelected;
        return firstSelected != null && firstSelected == currentChapter;
    }


    /**
     * Compares an id set with the current flags of undownloaded chapters only; ids of downloaded
     * chapters in the set are ignored.
     */
    public boolean isSameSelection(HashSet<Long> selected) {
        for (ChapterItem item : chapters) {
            if (item.hasDownload()) {
                continue;
            }
            //选择状态不一致
            if (selected.contains(item.getId()) != (item.isSelected())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Selects exactly the undownloaded chapters whose ids are in the set, then reprices.
     */
    public void applySelection(HashSet<Long> selected) {
        for (ChapterItem item : chapters) {
            if (item.hasDownload()) {
                continue;
            }
            item.setSelected(selected.contains(item.getId()));
        }
        refreshPrices();
    }

    /**
     * True when every free chapter is already downloaded, or when there are no free chapters.
     */
    public boolean isNoFreeLeft() {
        for (ChapterItem item : chapters) {
            if (item.isFree() && !item.hasDownload()) {
                return false;
            }
        }
        return true;
    }

    public List<BatchDiscount> getBatchDiscounts() {
        return batchDiscounts;
    }
}
