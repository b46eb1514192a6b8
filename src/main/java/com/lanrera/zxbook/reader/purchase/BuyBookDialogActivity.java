/*
 * Shows a bottom purchase dialog for buying a whole book with coins, and sends the user to
 * recharge when the balance is too low. start launches it for a result unless the catalog needs
 * updating. initData2 reads the intent extras, then initView and every onResume load the VIP
 * status and coin balance off the main thread, and refreshViews lays out the labels and buttons
 * from balance, price and BuildFlags.useRechargePlan. Taps go through onViewClicked to download,
 * buy or recharge. A successful recharge reported to onActivityResult reloads the balance and buys
 * at once if the balance now covers the price.
 */
package com.lanrera.zxbook.reader.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.DialogActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.ResourceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class BuyBookDialogActivity extends ArchActivity {
    private static final String TAG = "BuyBookDialogActivity";
    String bookTitle;
    long bookId;
    int price;
    String bookUrl;
    int chapterId;
    /**
     * -1 means the balance has not loaded yet, or the coins query returned no bean. refreshViews
     * and the buy button treat it as "refresh needed", not as an amount.
     */
    int balance = -1;
    /**
     * Filled in by loadBalance. addToShelf and downloadBook read it, so they depend on a balance
     * load having run first.
     */
    private long userId = -1;
    /**
     * Set by the VIP check in loadBalance. When true, price is forced to 0 and the buy button
     * downloads the book instead of charging for it.
     */
    boolean free;
    private int source;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_price_top)
    TextView mTvPriceTop;
    @BindView(R.id.tv_price_bottom)
    TextView mTvPriceBottom;
    @BindView(R.id.tv_coins_discount)
    TextView mTvCoinsDiscount;
    @BindView(R.id.tv_coins_pay)
    TextView mTvCoinsPay;
    @BindView(R.id.img_pay_icon)
    ImageView mImgPayIcon;
    @BindView(R.id.btn_charge)
    Button mBtnCharge;
    @BindView(R.id.tv_charge_tag)
    TextView mTvChargeTag;
    @BindView(R.id.btn_buy)
    Button mBtnBuy;
    @BindView(R.id.tv_buy_tag)
    TextView mTvBuyTag;
    @BindView(R.id.fl_pay_type)
    FrameLayout mFlPayType;
    @BindView(R.id.ll_container)
    LinearLayout mLlContainer;

    /**
     * Checks needUpdateCatalog first: if it is set, the dialog never opens, a disabled-buy stat
     * and a configured tip toast are shown, and the caller's requestCode gets no result. Otherwise
     * every argument travels as an intent extra that initData2 reads back under the same keys.
     */
    public static void start(Activity context, String bookTitle, int price,
                             long bookId, int chapterId, String bookUrl, boolean needUpdateCatalog, int requestCode, int source) {
        if (needUpdateCatalog) {
            StatsUtils.trackBuyDisable(bookId);
            ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }
        final Intent intent = new Intent(context, BuyBookDialogActivity.class);
        intent.putExtra("title", bookTitle);
        intent.putExtra("bookId", bookId);
        intent.putExtra("price", price);
        intent.putExtra("source", source);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("url", bookUrl);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initView() {
        // Loads the balance and checks for an existing whole-book purchase in parallel. Either may
        // finish first; the whole-book check can close the dialog before the balance arrives.
        loadBalance();
        checkWholeBuy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_layout_bottom_buy_book;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        // Missing extras fall back to 0 or null, so a launch that skips start gets bookId 0 and
        // price 0.
        final Intent intent = getIntent();
        bookTitle = intent.getStringExtra("title");
        bookId = intent.getLongExtra("bookId", 0);
        price = intent.getIntExtra("price", 0);
        source = intent.getIntExtra("source", 0);
        chapterId = intent.getIntExtra("chapterId", 0);
        bookUrl = intent.getStringExtra("url");
        HashMap<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(source));
        StatsUtils.dispatchEvent("page_exposed", "page_buy_book", params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
    }

    /**
     * Runs the user, VIP and coin lookups on the io scheduler and delivers the total to
     * updateBalance on the main thread. Lookup errors are only logged, so balance keeps its
     * previous value.
     */
    private void loadBalance() {
        addDisposable(Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                userId = UserManager.getInstance().getUserId();
                free = UserManager.getInstance().checkVipStatus(true, userId);
                // price is zeroed here, before the balance reaches the UI. That way refreshViews
                // already sees price 0 and shows the download layout for VIP users.
                if (free) {
                    price = 0;
                }
                CreditsBean coins = PurchaseManager.getInstance().getCoins(userId);
                // A null coins bean becomes the -1 sentinel, which refreshViews turns into a
                // single "refresh balance" button.
                return coins == null ? -1 : coins.totalAmount;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer coins) throws Exception {
                        updateBalance(coins);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "loadBalance", throwable);
                    }
                }));
    }

    /**
     * Asks for the purchase info server-first. If the whole book is already bought, it shows an
     * "already purchased" toast and finishes with RESULT_OK, so the caller treats it like a
     * completed purchase.
     */
    private void checkWholeBuy() {
        addDisposable(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PurchaseManager.getPurchaseInfoServerFirst(UserManager.getInstance().getUserId(), bookId)
                        .isWholeBuy();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (result) {
                            ToastUtil.showShort("书籍已购买");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                }).subscribe());
    }

    /**
     * Stores the balance first, because refreshViews and the click handlers both compare against
     * the field, not the argument.
     */
    private void updateBalance(int coins) {
        balance = coins;
        refreshViews();
    }

    /**
     * chargeCoins is the shortfall: with price 100 and balance 30 it is 70. That number goes to
     * the recharge dialog and to the stats event. The fast path opens the recharge plan screen
     * instead and does not pass the amount.
     */
    private void recharge(boolean fast) {
        final int chargeCoins = price - balance;
        if (fast) {
            // Sources 2 and 3 are tagged "reader" for the plan screen; any other source is tagged
            // "normal".
            int source = this.source;
            RechargePlanActivity.startFromActivity(this, 3,
                    source == 3 || source == 2 ? "reader" : "normal");
        } else {
            DialogActivity.startRechargeWithTitle(this, chargeCoins, chargeCoins, bookTitle);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("total_price", String.valueOf(price));
        params.put("book_id", String.valueOf(bookId));
        params.put("book_name", String.valueOf(bookTitle));
        params.put("charge_coins", String.valueOf(chargeCoins));
        StatsUtils.dispatchEventValue("calc_buy_book_recharge", "page_buy_book", params, chargeCoins);
    }

    /**
     * For free users it only starts the chapter download. Otherwise it runs
     * PurchaseManager.buyBook on io, sends a success or fail stat, then shelves the book and
     * returns RESULT_OK on the main thread.
     */
    private void buyBook(boolean isQuickRecharge) {
        Logger.i(TAG, "buyBook() called with: checkRecharge = [" + isQuickRecharge + "], isFree: " + free);
        if (free) {
            downloadBook();
        } else {
            final HashMap<String, String> params = new HashMap<>();
            params.put("total_price", String.valueOf(price));
            params.put("book_id", String.valueOf(bookId));
            params.put("book_name", String.valueOf(bookTitle));
            addDisposable(Observable.fromCallable(new Callable<PurchaseResult>() {
                @Override
                public PurchaseResult call() throws Exception {
                    return PurchaseManager.buyBook(bookId, price, isQuickRecharge);
                }
            }).doOnNext(new Consumer<PurchaseResult>() {
                // Runs on the io thread right after the purchase call. A null result or a false
                // success flag is recorded as a failure.
                @Override
                public void accept(PurchaseResult purchaseResult) throws Exception {
                    StatsUtils.dispatchEventValue(purchaseResult == null || !purchaseResult.success ?
                            "calc_buy_book_fail" : "calc_buy_book_success",
                            "page_buy_book", params, price);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<PurchaseResult>() {
                        // Runs whenever the purchase call returns without throwing, whatever its
                        // success flag. It adds the book to the shelf and closes the dialog with
                        // RESULT_OK.
                        @Override
                        public void accept(PurchaseResult purchaseResult) throws Exception {
                            addToShelf();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        // A thrown purchase call shows the failure toast and records a fail stat;
                        // the dialog stays open.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.e(TAG, "buyBook", throwable);
                            ToastUtil.showShort(R.string.zx_buy_failed);
                            StatsUtils.dispatchEventValue("calc_buy_book_fail",
                                    "page_buy_book", params, price);
                        }
                    }));
        }
    }

    /**
     * Fire-and-forget: the download runs on io, its chapter list is discarded, and it is not
     * registered with addDisposable.
     */
    private void downloadBook() {
        Observable.fromCallable(this::queryDownloadList)
                .subscribeOn(Schedulers.io()).subscribe();
    }

    private List queryDownloadList() throws Exception {
        return BookManager.getInstance().downloadAllChapters(userId, bookId, bookTitle);
    }

    /**
     * Picks the labels and button layout in three cases. The balance covers the price; or it falls
     * short and the recharge plan flag is on; or it falls short without the flag, which shows a
     * money-first price, a balance-deduction line and a separate charge-and-buy button. A -1
     * balance returns early and leaves only a wide refresh-balance button.
     */
    private void refreshViews() {
        mLlContainer.setVisibility(View.VISIBLE);
        if (balance == -1) {
            mBtnCharge.setVisibility(View.GONE);
            mTvChargeTag.setVisibility(View.GONE);
            mTvBuyTag.setVisibility(View.GONE);
            mBtnBuy.setText(R.string.zx_refresh_balance);
            mBtnBuy.getLayoutParams().width = (int) ResourceUtil.getDimension2(R.dimen.zx_distance_240);
            return;
        }
        // With price 100 and balance 30, shortfall is 70, and in the no-plan case the buy button
        // shows 70 converted by coin2money. When the balance covers the price, shortfall is 0.
        int shortfall = balance < price ? price - balance : 0;
        // The coin amount goes on top with its money value below, except in the no-plan shortfall
        // case, which swaps them to lead with money.
        if (balance >= price) {
            mTvPriceTop.setText(String.format(Locale.CHINA, "%d 书币", price));
            mTvPriceBottom.setText(String.format(Locale.CHINA, "¥ %s", StringUtil.coin2money(price)));
        } else if (BuildFlags.useRechargePlan) {
            mTvPriceTop.setText(String.format(Locale.CHINA, "%d 书币", price));
            mTvPriceBottom.setText(String.format(Locale.CHINA, "¥ %s", StringUtil.coin2money(price)));
        } else {
            mTvPriceTop.setText(String.format(Locale.CHINA, "¥ %s", StringUtil.coin2money(price)));
            mTvPriceBottom.setText(String.format(Locale.CHINA, "%d 书币", price));
        }
        if (balance >= price) {
            mTvCoinsPay.setText(String.format(Locale.CHINA, "%d 书币", balance));
            mTvCoinsPay.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_60));
            mTvCoinsDiscount.setVisibility(View.GONE);
        } else if (BuildFlags.useRechargePlan) {
            mTvCoinsPay.setText(String.format(Locale.CHINA, "%d 书币", balance));
            mTvCoinsPay.setTextColor(ResourceUtil.getColor2(R.color.zx_text_color_red));
            mTvCoinsDiscount.setVisibility(View.GONE);
        } else {
            mTvCoinsPay.setText(String.format(Locale.CHINA, "%d 书币", balance));
            mTvCoinsPay.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_60));
            mTvCoinsDiscount.setText(String.format(Locale.CHINA, "余额抵扣¥ %s", StringUtil.coin2money(balance)));
            mTvCoinsDiscount.setVisibility(View.VISIBLE);
        }
        // The pay-type frame is hidden only in the no-plan shortfall case, where the two-button
        // layout replaces it.
        if (balance >= price) {
            mFlPayType.setVisibility(View.VISIBLE);
        } else if (BuildFlags.useRechargePlan) {
            mFlPayType.setVisibility(View.VISIBLE);
        } else {
            mFlPayType.setVisibility(View.GONE);
        }
        // price 0 is checked before the balance. A free or VIP book therefore always shows a wide
        // download button, even when the balance is 0.
        if (price == 0) {
            mBtnCharge.setVisibility(View.GONE);
            mTvChargeTag.setVisibility(View.GONE);
            mBtnBuy.setText(R.string.zx_download);
            mBtnBuy.getLayoutParams().width = (int) ResourceUtil.getDimension2(R.dimen.zx_distance_240);
            mTvBuyTag.setVisibility(View.GONE);
        } else if (balance >= price) {
            mBtnCharge.setVisibility(View.GONE);
            mTvChargeTag.setVisibility(View.GONE);
            mBtnBuy.setText(String.format(Locale.CHINA, "支付 %d 书币", price));
            mBtnBuy.getLayoutParams().width = (int) ResourceUtil.getDimension2(R.dimen.zx_distance_240);
            mTvBuyTag.setVisibility(View.GONE);
        } else if (BuildFlags.useRechargePlan) {
            mBtnCharge.setVisibility(View.GONE);
            mTvChargeTag.setVisibility(View.GONE);
            mBtnBuy.setText("余额不足 前往充值");
            mBtnBuy.getLayoutParams().width = (int) ResourceUtil.getDimension2(R.dimen.zx_distance_240);
            showGiftCoins(mTvBuyTag);
        } else {
            mBtnCharge.setVisibility(View.VISIBLE);
            mBtnCharge.setText("充值并购买");
            showGiftCoins(mTvChargeTag);
            mBtnBuy.setText(String.format(Locale.CHINA, "支付 %s 元", StringUtil.coin2money(shortfall)));
            mBtnBuy.getLayoutParams().width = (int) ResourceUtil.getDimension2(R.dimen.zx_distance_168);
            mTvBuyTag.setVisibility(View.GONE);
        }
        mTvTitle.setText(bookTitle);
    }

    /**
     * Hides the tag first, so it becomes visible again only if the gift-coin query returns a
     * positive amount. A query error is only logged.
     */
    private void showGiftCoins(TextView tag) {
        tag.setVisibility(View.GONE);
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return PurchaseManager.getInstance().getGiftCoins();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer coins) throws Exception {
                        if (coins > 0) {
                            tag.setText(getString(R.string.zx_present, coins));
                            tag.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.i(TAG, "obtain gift coin error!");
                    }
                }).subscribe();
    }

    /**
     * Both the close icon and the area above the sheet cancel the dialog. The charge button always
     * opens the fast recharge plan screen.
     */
    @OnClick({R.id.iv_close, R.id.btn_charge, R.id.btn_buy, R.id.top_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                cancel();
                break;
            case R.id.btn_charge:
                recharge(true);
                break;
            case R.id.btn_buy:
                // The free path downloads and shelves the book, then returns RESULT_CANCELED, not
                // RESULT_OK.
                if (free) {
                    downloadBook();
                    addToShelf();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else if (balance == -1) {
                    loadBalance();
                } else if (balance >= price) {
                    buyBook(false);
                } else {
                    // The flag picks the screen for the shortfall: the plan screen when on, the
                    // amount-specific recharge dialog when off.
                    recharge(BuildFlags.useRechargePlan);
                }
                break;
            case R.id.top_view:
                cancel();
                break;
        }
    }

    /**
     * Used by both dismiss targets. The caller always gets RESULT_CANCELED here.
     */
    public void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // 1000: recharge request; 1001: recharge succeeded; 1002: recharge failed
        if (requestCode == 1000) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("total_price", String.valueOf(price));
            params.put("book_id", String.valueOf(bookId));
            params.put("book_name", String.valueOf(bookTitle));
            // Uses the balance from before the recharge, so the stat reports the shortfall the
            // user was asked to cover. For example, price 100 and old balance 30 give 70.
            final int chargeCoins = price - balance;
            params.put("charge_coins", String.valueOf(chargeCoins));
            if (resultCode == 1001) {
                // Refetches the balance without repeating the VIP check, so free and price stay as
                // they were.
                addDisposable(Observable.fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        long userId = UserManager.getInstance().getUserId();
                        CreditsBean coins = PurchaseManager.getInstance().getCoins(userId);
                        return coins == null ? -1 : coins.totalAmount;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer coins) throws Exception {
                                updateBalance(coins);
                                // After a recharge the purchase happens without another tap, but
                                // only if the new balance covers the price. Otherwise the
                                // refreshed layout waits for the user.
                                if (balance >= price) {
                                    buyBook(false);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.e(TAG, "onActivityResult loadBalance", throwable);
                            }
                        }));
                // Sent right after the balance query is subscribed, before its result arrives.
                StatsUtils.dispatchEventValue("calc_buy_book_recharge_success",
                        "page_buy_book", params, chargeCoins);
            } else if (resultCode == 1002) {
                StatsUtils.dispatchEventValue("calc_buy_book_recharge_fail",
                        "page_buy_book", params, chargeCoins);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the book with the chapter id from the intent under the userId set by loadBalance.
     */
    private void addToShelf() {
        BookShelfRecord bookRecord = new BookShelfRecord(bookId, bookTitle, "", bookUrl, 1, chapterId);
        BookShelfManager.getInstance().addRecord(bookRecord, userId);
    }
}
