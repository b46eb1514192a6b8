/*
 * Renders the reader's per-chapter purchase panel: chapter price and discount, the user's coin
 * balance, an auto-buy checkbox, a main buy button, and a secondary row. That row can offer an ad
 * award, a coin-reward video, buy-this-chapter with a coupon, or buy-more/recharge. bindChapter()
 * stores the price, uid and welfare, then fills in the price and balance, the secondary row, the
 * recommended bulk discount and the buy button (through PurchaseButtonHelper), and sends an
 * exposure event. The click handlers read the stored balanceCurrent, chapterPrice, uid and
 * welfare, and route each tap to the inherited purchaseClickListener after a fixed order of
 * checks. Orientation changes switch between the landscape spacer and a clickable bottom area.
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.NightTheme2;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PurchaseChapterView extends AbsPurchaseView {
    private ViewGroup rootView;

    private View topView;

    private TextView priceLabel;
    private TextView originPrice;
    private TextView price;
    private TextView discount;

    private TextView balance;
    private TextView balanceCoins;

    private ViewGroup autoBuyContainer;
    private CheckBox autoBuyCheckBox;
    private TextView tip;

    private ViewGroup buyButton;
    private TextView buyText;
    private TextView presentTag;
    /**
     * Created in initViews over buyText and rechargeTip, and handed buyHint on every update. Both
     * setUserBalance and bindChapter refresh it with the current price and balance.
     */
    PurchaseButtonHelper presentHelper;
    private ViewGroup bottomView;

    private ViewGroup buyMoreContainer;
    private TextView buyMoreText;
    private TextView buyMoreTag;
    private TextView recommendText;
    private ViewGroup recommendContainer;

    private TextView buyChaptersTag;
    private TextView buyChaptersText;
    private TextView buyHint;
    private View spaceView;


    /**
     * Every recharge-style entry shares this listener: the buy-chapters text, tag and icon, and
     * the buy-more row in the default case. It only opens recharge.
     */
    private OnClickListener buyChaptersClickListener = this::onRechargeClick;

    /**
     * welfare, chapterPrice, uid and balanceCurrent are written by bindChapter and setUserBalance
     * and read later by the click handlers, so a tap uses the values from the latest bind. A uid
     * or balance of -1 is the "no user" or "balance unknown" marker that the handlers check first.
     */
    private ExclusiveWelfare welfare;
    private int chapterPrice;
    private long uid;
    private int balanceCurrent;
    private TextView rechargeTip;
    private View buyChaptersIcon;

    public PurchaseChapterView(Context context) {
        super(context);
        initViews(context);
    }

    public PurchaseChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PurchaseChapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public PurchaseChapterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Runs after super() in every constructor. By then the field initializers have assigned
     * chapterClickListener and buyChaptersClickListener, so the listeners used here are non-null.
     */
    private void initViews(Context context) {
        View view = inflate(context, R.layout.zx_view_purchase_chapter, this);
        rootView = view.findViewById(R.id.root);
        topView = view.findViewById(R.id.top_view);
        bottomView = view.findViewById(R.id.bottom_view);
        priceLabel = view.findViewById(R.id.price_label);
        price = view.findViewById(R.id.price);
        discount = view.findViewById(R.id.discount);
        originPrice = view.findViewById(R.id.origin_price);
        balance = view.findViewById(R.id.balance);
        balanceCoins = view.findViewById(R.id.balance_coins);
        autoBuyContainer = view.findViewById(R.id.auto_buy_container);
        autoBuyCheckBox = view.findViewById(R.id.auto_buy);
        tip = view.findViewById(R.id.tip);
        buyButton = view.findViewById(R.id.buy);
        buyText = view.findViewById(R.id.buy_text);
        presentTag = view.findViewById(R.id.present_tag);
        buyMoreContainer = view.findViewById(R.id.buy_more);
        buyMoreText = view.findViewById(R.id.buy_more_text);
        buyMoreTag = view.findViewById(R.id.buy_more_tag);
        recommendContainer = view.findViewById(R.id.buy_recommend_discount);
        recommendText = view.findViewById(R.id.buy_recommend_text);
        buyChaptersText = view.findViewById(R.id.tv_buy_chapters);
        buyChaptersTag = view.findViewById(R.id.buy_chapters_tag);
        buyChaptersIcon = view.findViewById(R.id.iv_buy_chapters);
        rechargeTip = view.findViewById(R.id.recharge_tip);
        buyHint = view.findViewById(R.id.tv_buy_hint);
        spaceView = view.findViewById(R.id.space);

        // The strike-through is set only here. init() only recolors this paint, and bindCoinDetail
        // only changes the text and visibility.
        originPrice.getPaint().setFlags(originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The buy button, the buy-more row and the landscape spacer all start on
        // chapterClickListener; bindChapter later replaces the buy-more row's listener.
        buyMoreContainer.setOnClickListener(this.chapterClickListener);
        buyButton.setOnClickListener(this.chapterClickListener);
        spaceView.setOnClickListener(this.chapterClickListener);
        // Applies the current orientation right away; onConfigurationChanged repeats this on
        // rotation.
        updateSpaceState();

        presentHelper = new PurchaseButtonHelper(buyText, rechargeTip);
        presentHelper.setBuyTextRes(R.string.zx_recharge_present);
        // Construction ends by theming the panel, so it is colored before any bind; init() is
        // public so the owner can call it again.
        init();
    }

    private void onRechargeClick(View view) {
        openRecharge();
    }

    /**
     * Dispatches on the tapped view's id; ids other than the buy button and the buy-chapters text
     * and tag do nothing. For the buy button the checks run in this order: no user (uid -1),
     * unknown balance (-1), coupon welfare, enough coins, and otherwise failure. Example: uid 42,
     * balance 30, price 50, no coupon: 30 >= 50 is false, so onPurchaseFailed() fires and the
     * button's current text is logged as the event type.
     */
    private void onBuyClick(View view) {
        final long userId = this.uid;
        int id = view.getId();
        if (id == R.id.tv_buy_chapters || id == R.id.buy_chapters_tag) {
            openRecharge();
        } else if (id == R.id.buy) {
            if (purchaseClickListener != null) {
                if (userId == -1) {
                    purchaseClickListener.onLoginRequired();
                } else if (this.balanceCurrent == -1) {
                    purchaseClickListener.onBalanceUnknown();
                } else if (hasCouponWelfare(this.welfare)) {
                    // With a coupon, the balance is compared with the coupon amount rather than
                    // chapterPrice, and the stats event is sent on both outcomes.
                    if (this.balanceCurrent >= welfare.couponsBean.amount) {
                        purchaseClickListener.onCouponBuy();
                    } else {
                        purchaseClickListener.onCouponInsufficient();
                    }
                    StatsUtils.dispatchEvent("welfare_coupons_buy_click", "reader", getEventProperties());
                } else if (this.balanceCurrent >= chapterPrice) {
                    purchaseClickListener.buyChapters(chapterPrice);
                } else {
                    purchaseClickListener.onPurchaseFailed();
                    // The text that presentHelper last set on the button records which label the
                    // user saw when the tap failed.
                    CharSequence text = presentHelper.mButton.getText();
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("type", String.valueOf(text));
                    StatsUtils.dispatchEvent("click_reader_puchase_button", "reader", properties);
                }
            }
        }
    }

    /**
     * Builds the properties from UserManager's cached user info for the bound uid; the only
     * property added is the new_user flag.
     */
    private Map<String, String> getEventProperties() {
        Map<String, String> properties = new HashMap<>();
        UserInfo userInfo = UserManager.getInstance().getCachedUserInfo(this.uid);
        properties.put("new_user", String.valueOf(userInfo.newUser));
        return properties;
    }

    /**
     * Reads the theme again on every call. It recolors the labels, prices, strike-through paint
     * and buy button tint, and uses the dark checkbox background only for NightTheme2. It then
     * resets the bottom padding for the current orientation.
     */
    @Override
    public void init() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();

        priceLabel.setTextColor(theme.getSecondaryIconColor());
        balance.setTextColor(theme.getSecondaryIconColor());
        int themeColor = theme.getThemeColor();
        price.setTextColor(themeColor);
        balanceCoins.setTextColor(themeColor);
        tip.setTextColor(theme.getTertiaryColor());
        originPrice.setTextColor(theme.getQuaternaryColor());
        originPrice.getPaint().setColor(theme.getQuaternaryColor());
        buyMoreText.setTextColor(themeColor);
        recommendText.setTextColor(themeColor);
        autoBuyCheckBox.setBackgroundResource(theme instanceof NightTheme2 ? R.drawable.zx_bg_checkbox_simple_dark : R.drawable.zx_bg_checkbox_simple);
        ImageUtils.setBackgroundTint(buyButton, themeColor);

        PurchaseViewHelper.updateSelectedState(topView);
        PurchaseViewHelper.updateSelectedState(bottomView);
        ImageUtils.setBackgroundTint(topView, theme.getPageBackgroundColor());
        ImageUtils.setBackgroundTint(bottomView, theme.getPageBackgroundColor());

        updateBuyPadding();
    }

    /**
     * Reads the checkbox state directly; this view does nothing else with it, so the caller
     * decides what auto-buy does.
     */
    public boolean isAutoBuyChecked() {
        return autoBuyCheckBox.isChecked();
    }

    /**
     * The order of steps matters. chapterPrice must be stored before bindCoinDetail, because
     * setUserBalance compares the balance with it and the price label reads it. balanceFull is
     * computed only after setUserBalance has updated balanceCurrent. Example: price 20 with 15
     * cached coins gives balanceFull false, which allows the coin-reward video branch.
     */
    public void bindChapter(PaidOnlineBook book, PricedBook chapter, int price, long uid, ExclusiveWelfare welfare, PurchaseCoinRewardHelper rewardHelper) {
        this.chapterPrice = price;
        this.uid = uid;
        this.welfare = welfare;
        bindCoinDetail(book, chapter, uid, welfare);

        boolean balanceFull = this.balanceCurrent >= this.chapterPrice;
        updateBuyMore(rewardHelper, balanceFull);

        // True whenever the recommendation row is not shown, either because a higher-priority
        // offer hides it or because no recommendation exists. updateBuyChapters uses it to decide
        // where the batch-discount label goes.
        boolean showRechargeForHideRecommend;
        // Coupon welfare, an ad award, or a coin-reward video with too few coins each take the
        // slot instead of the recommendation.
        if (hasCouponWelfare(welfare) || rewardHelper.canReceiveAward() || (rewardHelper.canRewardCoins() && !balanceFull)) {
            recommendContainer.setVisibility(View.GONE);
            showRechargeForHideRecommend = true;
        } else {
            showRechargeForHideRecommend = !bindRecommendDiscount(chapter);
        }

        updateBuyChapters(rewardHelper, book, balanceFull, showRechargeForHideRecommend);
        presentHelper.updateButton(PurchaseChapterView.this.chapterPrice, PurchaseChapterView.this.balanceCurrent, uid, welfare, chapter, this.buyHint);

        UserInfo userInfo = UserManager.getInstance().getCachedUserInfo(uid);
        reportPurchaseExpose(this.balanceCurrent >= this.chapterPrice, userInfo.userLabel, rewardHelper);
    }

    /**
     * Returns whether the recommendation row is visible. The listener supplies the offer, and null
     * hides the row. Otherwise the offer receives the current balance, the row text combines the
     * formatted rate with the chapter count, and an exposure event is sent each time the row is
     * shown.
     */
    private boolean bindRecommendDiscount(PricedBook chapter) {
        PurchaseConfirmData discount = purchaseClickListener.getRecommendDiscount();
        if (discount == null) {
            recommendContainer.setVisibility(View.GONE);
            return false;
        } else {
            discount.setBalance(this.balanceCurrent);
            String discountRateStr = StringUtil.discountRate2Str(discount.getDiscountRate());
            recommendText.setText(String.format(Locale.getDefault(), "%s折买%d章", discountRateStr, discount.getChapterCount()));
            // The lambda captures this offer object, so a tap buys the offer from the most recent
            // bind.
            recommendContainer.setOnClickListener(v -> onRecommendDiscountClick(discount, v));
            reportRecommendExpose(discount);
            recommendContainer.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * The click is reported only after the listener has been asked to buy, and nothing happens
     * without a listener.
     */
    private void onRecommendDiscountClick(PurchaseConfirmData discount, View v) {
        if (purchaseClickListener != null) {
            purchaseClickListener.buyRecommendDiscount(discount);
            reportRecommendClick(discount);
        }
    }

    private void reportRecommendClick(PurchaseConfirmData discount) {
        StatsUtils.dispatchEvent("click_reader_recommend_discount", "reader", null);
    }

    private void reportRecommendExpose(PurchaseConfirmData discount) {
        StatsUtils.dispatchEvent("expose_reader_recommend_discount", "reader", null);
    }

    /**
     * Builds one batch-discount label and chooses where it appears, using the same priority as
     * updateBuyMore: ad award, coin-reward video with too few coins, coupon welfare, then the
     * default. The first three branches show the separate buy-chapters text, icon and tag. The
     * default hides them and puts the label in buyMoreTag or appends it to the buy-more text. Each
     * branch routes the entries it shows to buyChaptersClickListener.
     */
    private void updateBuyChapters(PurchaseCoinRewardHelper rewardHelper, PaidOnlineBook book, boolean balanceFull, boolean showRechargeForHideRecommend) {
        List<BatchDiscount> discounts = PurchaseManager.getInstance().getLocalBatchDiscounts();
        String discount = null;
        if (discounts != null && discounts.size() > 0) {
            // The last entry of the local batch list is treated as the maximum discount.
            BatchDiscount maxDiscount = discounts.get(discounts.size() - 1);
            // 折扣率为0 ， 即全免章节本 ， 给出配置里面的最大折扣率
            String discountStr = book.getDiscountRate() != 0 && book.getDiscountRate() < maxDiscount.discountRate ? StringUtil.discountRate2Str(book.getDiscountRate()) : maxDiscount.getStrDiscount();
            discount = getResources().getString(R.string.zx_buy_more_chapter_discount, discountStr);
        }

        if (rewardHelper.canReceiveAward()) {
            buyMoreTag.setVisibility(GONE);
            buyChaptersText.setVisibility(VISIBLE);
            buyChaptersIcon.setVisibility(VISIBLE);
            buyChaptersText.setText(R.string.zx_buy_chapters);
            if (discount != null) {
                buyChaptersTag.setVisibility(VISIBLE);
                buyChaptersTag.setText(discount);
            } else {
                buyChaptersTag.setVisibility(GONE);
            }
            this.buyChaptersText.setOnClickListener(buyChaptersClickListener);
            this.buyChaptersTag.setOnClickListener(buyChaptersClickListener);
            this.buyChaptersIcon.setOnClickListener(buyChaptersClickListener);
        } else if (rewardHelper.canRewardCoins() && !balanceFull) {
            buyMoreTag.setVisibility(GONE);
            buyChaptersText.setVisibility(VISIBLE);
            buyChaptersIcon.setVisibility(VISIBLE);
            buyChaptersText.setText(R.string.zx_buy_chapters);
            if (discount != null && showRechargeForHideRecommend) {
                buyChaptersTag.setVisibility(VISIBLE);
                buyChaptersTag.setText(discount);
            } else {
                buyChaptersTag.setVisibility(GONE);
            }
            this.buyChaptersText.setOnClickListener(buyChaptersClickListener);
            this.buyChaptersTag.setOnClickListener(buyChaptersClickListener);
            this.buyChaptersIcon.setOnClickListener(buyChaptersClickListener);
        } else if (hasCouponWelfare(welfare)) {
            buyMoreTag.setVisibility(GONE);
            buyChaptersText.setVisibility(VISIBLE);
            buyChaptersIcon.setVisibility(VISIBLE);
            buyChaptersText.setText(R.string.zx_buy_chapters);
            if (discount != null) {
                buyChaptersTag.setVisibility(VISIBLE);
                buyChaptersTag.setText(discount);
            } else {
                buyChaptersTag.setVisibility(GONE);
            }
            this.buyChaptersText.setOnClickListener(buyChaptersClickListener);
            this.buyChaptersTag.setOnClickListener(buyChaptersClickListener);
            this.buyChaptersIcon.setOnClickListener(buyChaptersClickListener);
        } else {
            buyChaptersText.setVisibility(GONE);
            buyChaptersTag.setVisibility(GONE);
            buyChaptersIcon.setVisibility(GONE);
            if (discount != null && showRechargeForHideRecommend) {
                buyMoreTag.setText(discount);
                buyMoreTag.setVisibility(VISIBLE);
                buyMoreText.setText(R.string.zx_buy_chapters);
            } else {
                buyMoreTag.setVisibility(GONE);
                String str = getResources().getString(R.string.zx_buy_chapters);
                if (discount != null) str += discount;
                buyMoreText.setText(str);
            }
            // This replaces the listener that updateBuyMore set earlier in bindChapter; both lead
            // to openRecharge().
            this.buyMoreContainer.setOnClickListener(buyChaptersClickListener);
        }
    }

    private void openRecharge() {
        if (purchaseClickListener != null) {
            purchaseClickListener.onRecharge();
        }
    }

    /**
     * Although it is declared here, this initializer, like every field initializer, runs before
     * any constructor body.
     */
    private OnClickListener chapterClickListener = this::onBuyClick;

    /**
     * Reached only from the buy-this-chapter row. It makes the same first checks as onBuyClick but
     * has no coupon branch. A short balance calls onRechargeRequired() instead of reporting a
     * failure.
     */
    private void performBuy() {
        if (purchaseClickListener != null) {
            if (uid == -1) {
                purchaseClickListener.onLoginRequired();
            } else if (balanceCurrent == -1) {
                purchaseClickListener.onBalanceUnknown();
            } else if (balanceCurrent >= chapterPrice) {
                purchaseClickListener.buyChapters(chapterPrice);
            } else {
                purchaseClickListener.onRechargeRequired();
            }
        }
    }

    /**
     * Sets the buy-more row's text and click action in priority order. The first two branches also
     * send their exposure reports, so those are sent on every bind that shows them. buyMoreTag is
     * hidden here only in the reward branches; updateBuyChapters settles it afterwards.
     */
    private void updateBuyMore(PurchaseCoinRewardHelper rewardHelper, boolean balanceFull) {
        if (rewardHelper.canReceiveAward()) {
            PurchaseViewHelper.reportAdAwardExpose();
            buyMoreText.setText(R.string.zx_ad_award_tip);
            buyMoreTag.setVisibility(View.GONE);
            buyMoreContainer.setOnClickListener(this::onAwardClick);
        } else if (rewardHelper.canRewardCoins() && !balanceFull) {
            rewardHelper.reportExpose();
            // The row text comes from the coin-reward video config's title.
            CoinRewardVideoConfig coinConfig = rewardHelper.coinConfig;
            buyMoreText.setText(coinConfig.title);
            buyMoreTag.setVisibility(View.GONE);
            buyMoreContainer.setOnClickListener(v -> onAwardVideoClick(rewardHelper, v));
        } else if (hasCouponWelfare(welfare)) {
            buyMoreText.setText(R.string.zx_buy_this_chapter);
            buyMoreContainer.setOnClickListener(this::onBuyThisChapterClick);
        } else {
            buyMoreText.setText(R.string.zx_buy_chapters);
            buyMoreContainer.setOnClickListener(this::onBuyChaptersClick);
        }
    }

    private void onAwardClick(View v) {
        PurchaseViewHelper.onAdAwardClick(getContext());
    }

    private void onAwardVideoClick(PurchaseCoinRewardHelper rewardHelper, View v) {
        rewardHelper.claimAward(getContext());
    }

    private void onBuyThisChapterClick(View v) {
        performBuy();
    }

    private void onBuyChaptersClick(View v) {
        openRecharge();
    }

    /**
     * Every coupon branch in this view depends on welfare type code 3; a null welfare never
     * counts.
     */
    private boolean hasCouponWelfare(ExclusiveWelfare welfare) {
        return welfare != null && PurchaseViewHelper.getWelfareTypeCode(welfare) == 3;
    }

    /**
     * The struck-through original price and the discount text appear only for a book discount
     * strictly between 0 and 100: 85 shows both, while 0 or 100 hides them. The price label always
     * shows the stored chapterPrice. The balance comes from the cached coins for uid and defaults
     * to 0 when nothing is cached, so this path never passes -1 to setUserBalance.
     */
    private void bindCoinDetail(PaidOnlineBook book, PricedBook chapter, long uid, ExclusiveWelfare welfare) {

        int discountRate = book.getDiscountRate();
        if ((discountRate > 0 && discountRate < 100)) {
            originPrice.setText(getResources().getString(R.string.zx_coins_detail_content, chapter.getPrice()));
            String percentage = StringUtil.discountRate2Str(discountRate);
            String discountStr = String.format(Locale.CHINA, getResources().getString(R.string.zx_discount_desc), percentage);
            discount.setText(discountStr);
            discount.setVisibility(View.VISIBLE);
            originPrice.setVisibility(View.VISIBLE);
        } else {
            discount.setVisibility(View.GONE);
            originPrice.setVisibility(View.GONE);
        }
        price.setText(getResources().getString(R.string.zx_coins_detail_content, this.chapterPrice));

        CreditsBean coin = PurchaseManager.getInstance().getCachedCoins(uid);
        int coins = 0;
        if (coin != null) {
            Logger.i("PurchaseChapterView", "setChapter: user coin: " + coin.totalAmount);
            coins = coin.totalAmount;
        }
        setUserBalance(coins, welfare, chapter);
    }

    /**
     * Only the spacer state follows rotation here; the padding set by updateBuyPadding changes
     * only when init() runs.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpaceState();
    }

    /**
     * In landscape the spacer takes the buy tap and the bottom area stops responding; in portrait
     * the bottom area takes chapterClickListener. setClickable(false) is needed because an earlier
     * setOnClickListener made the view clickable, and clearing the listener does not undo that.
     */
    private void updateSpaceState() {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            spaceView.setVisibility(View.VISIBLE);
            bottomView.setOnClickListener(null);
            bottomView.setClickable(false);
        } else {
            spaceView.setVisibility(View.GONE);
            bottomView.setOnClickListener(chapterClickListener);
        }
    }

    /**
     * Stores the balance first so that later clicks and presentHelper see it. A balance of -1
     * shows the unknown text in red. A balance below chapterPrice colors only its digits red. Any
     * other balance uses the theme color. The method ends by refreshing the button with the new
     * balance.
     */
    public void setUserBalance(int balance, ExclusiveWelfare coupon, PricedBook chapter) {
        this.balanceCurrent = balance;
        if (balance == -1) {
            balanceCoins.setTextColor(getResources().getColor(R.color.zx_text_color_red));
            balanceCoins.setText(R.string.zx_unknown_balance);
        } else if (balance < this.chapterPrice) {
            balanceCoins.setTextColor(ReadingConfig.getInstance().getTheme().getSecondaryIconColor());
            String value = getResources().getString(R.string.zx_coins_detail_content, balance);
            // 高亮显示币余额
            SpannableString spannableString = new SpannableString(value);
            ForegroundColorSpan span = new ForegroundColorSpan(
                    getResources().getColor(R.color.zx_text_color_red));
            // The span covers the first N characters, where N is the digit count, so it relies on
            // the formatted text starting with the number: a balance of 45 colors characters 0 and
            // 1.
            spannableString.setSpan(span, 0, String.valueOf(balance).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            balanceCoins.setText(spannableString);
        } else {
            balanceCoins.setTextColor(ReadingConfig.getInstance().getTheme().getSecondaryIconColor());
            balanceCoins.setText(getResources().getString(R.string.zx_coins_detail_content, balance));
        }
        presentHelper.updateButton(this.chapterPrice, this.balanceCurrent, uid, coupon, chapter, this.buyHint);
    }

    /**
     * Nothing is reported while rewardHelper has a valid award. award_type is "time" for an ad
     * award, "coin" for a coin reward, and left out when neither applies.
     */
    void reportPurchaseExpose(boolean enough, int userLabel, PurchaseCoinRewardHelper rewardHelper) {
        if (rewardHelper.hasValidAward()) {
            return;
        }
        HashMap<String, String> properties = new HashMap<>();
        properties.put("balance_enough", String.valueOf(enough));
        properties.put("user_type", String.valueOf(userLabel));
        if (rewardHelper.canReceiveAward()) {
            properties.put("award_type", "time");
        } else if (rewardHelper.canRewardCoins()) {
            properties.put("award_type", "coin");
        }
        StatsUtils.dispatchEvent("reader_purchase_chapter_expose", "reader", properties);
    }

    /**
     * Callbacks for chapter purchase actions, matching the calls the click handlers make.
     * getRecommendDiscount() may return null, and bindRecommendDiscount then hides the
     * recommendation row.
     */
    public interface ChapterBuyListener {

        void onRecommendDiscountShown(PurchaseConfirmData discount);

        void buyRecommendDiscount(PurchaseConfirmData discount);

        PurchaseConfirmData getRecommendDiscount();

        void buyChapters(int price);
        void onPurchaseFailed();

        void onRecharge();

        void onRechargeRequired();

        void onLoginRequired();

        void onBalanceUnknown();
    }

    /**
     * Landscape pads the top of the bottom area by zx_distance_16, and portrait pads its bottom by
     * zx_distance_32; each call sets all four paddings.
     */
    private void updateBuyPadding() {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            bottomView.setPadding(0, ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_16), 0, 0);
        } else {
            bottomView.setPadding(0, 0, 0, ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_32));
        }
    }
}
