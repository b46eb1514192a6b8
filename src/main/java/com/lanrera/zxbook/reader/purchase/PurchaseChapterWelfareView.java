/*
 * Shows the welfare offer panel of the chapter purchase flow in one of three styles picked from
 * the offer's type code: 1 a welfare purchase, 2 a new-user recharge, 3 a coupon purchase.
 * bindWelfare stores the offer and user, switches the static layout through setStyleView, fills
 * the texts for the style and reports a show event. The buy and skip clicks then branch on the
 * same styleType to call purchaseClickListener and report a matching click event. The last known
 * coin balance, set by bindWelfare or setBalance, decides which coupon buy call a style 3 click
 * makes.
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.CouponsBean;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.recharge.CreditsBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 福利弹窗
 */
public class PurchaseChapterWelfareView extends AbsPurchaseView {
    private View rewardView;
    private RelativeLayout bottomView;
    private View topView;
    private TextView hintView;
    private TextView chapterHintView;
    private Button buyButton;
    private TextView buyHintView;
    private TextView ignoreView;
    private long userId;

    /**
     * The bound offer; onBuyClick reads its coupon amount in style 3, so a buy click has to come
     * after bindWelfare.
     */
    private ExclusiveWelfare welfare;
    // 1: 福利, 2: 新用户充值, 3: 优惠券
    private int styleType = 1;

    /**
     * -1 means the balance is not known yet, and any non-negative coupon amount then fails the
     * check in onBuyClick. bindWelfare overwrites it with the cached coin total when one exists,
     * and setBalance can set it at any time.
     */
    private int balance = -1;
    /**
     * Built on the first click and reused afterwards, so its new_user value reflects the user
     * bound at that first click.
     */
    private Map<String, String> eventProperties;
    interface WelfareCallback {
        void onBuy();
        void onNewBuy();
        void onCouponBuyFull();
        void onCouponBuyPartial();
        void onSkip();
    }

    /**
     * Each of the four constructors inflates and wires the children right after super, so every
     * child field is set before init or bindWelfare can run.
     */
    public PurchaseChapterWelfareView(Context context) {
        super(context);
        initView(context);
    }

    public PurchaseChapterWelfareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PurchaseChapterWelfareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PurchaseChapterWelfareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflating with this view as root attaches the layout's children to it, which is why the
     * findViewById calls below resolve.
     */
    public void initView(Context context) {
        inflate(context, R.layout.zx_view_purchase_chapter_welfare, this);
        topView = findViewById(R.id.top_view);
        bottomView = (RelativeLayout) findViewById(R.id.bottom_view);
        hintView = findViewById(R.id.hint);
        chapterHintView = findViewById(R.id.chapter_hint);
        buyButton = findViewById(R.id.buy);
        ignoreView = findViewById(R.id.ignore);
        buyHintView = findViewById(R.id.tv_buy_hint);
        rewardView = findViewById(R.id.iv_reward);
        rewardView.setOnClickListener(this::onRewardClick);
        // One listener serves both buttons and dispatches on the id of the clicked view.
        View.OnClickListener listener = view -> {
            int id = view.getId();
            if (id == R.id.buy) {
                onBuyClick();
            } else if (id == R.id.ignore) {
                onSkipClick();
            }
        };
        buyButton.setOnClickListener(listener);
        ignoreView.setOnClickListener(listener);
    }

    private void onRewardClick(View view) {
        PurchaseViewHelper.onAdAwardClick(getContext());
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    /**
     * Every style code makes the same onSkip call and differs only in the reported event name;
     * another code, or a missing listener, does nothing.
     */
    private void onSkipClick() {
        if (purchaseClickListener == null) {
            return;
        }
        if (styleType == 1) {
            purchaseClickListener.onSkip();
            StatsUtils.dispatchEvent("welfare_skip_click", "reader", getEventProperties());
        } else if (styleType == 2) {
            purchaseClickListener.onSkip();
            StatsUtils.dispatchEvent("welfare_new_skip_click", "reader", getEventProperties());
        } else if (styleType == 3) {
            purchaseClickListener.onSkip();
            StatsUtils.dispatchEvent("welfare_coupon_skip_click", "reader", getEventProperties());
        }
    }

    /**
     * Style 1 calls onBuy and style 2 calls onNewBuy. Style 3 compares the balance with the coupon
     * amount and reports its click event whichever branch runs. Nothing happens without a listener
     * or for any other code.
     */
    private void onBuyClick() {
        if (purchaseClickListener == null) {
            return;
        }
        if (styleType == 1) {
            purchaseClickListener.onBuy();
            StatsUtils.dispatchEvent("welfare_buy_click", "reader", getEventProperties());
        } else if (styleType == 2) {
            purchaseClickListener.onNewBuy();
            StatsUtils.dispatchEvent("welfare_new_buy_click", "reader", getEventProperties());
        } else if (styleType == 3) {
            // The comparison is strictly greater: with an amount of 300, a balance of 500 takes
            // the first branch, while a balance of exactly 300, or the unknown -1, takes the
            // second.
            if (balance > welfare.couponsBean.amount) {
                //余额充足
                purchaseClickListener.onCouponBuy();
            } else {
                //余额不足
                purchaseClickListener.onCouponInsufficient();
            }
            StatsUtils.dispatchEvent("welfare_coupons_buy_click", "reader", getEventProperties());
        }
    }

    private Map<String, String> getEventProperties() {
        if (eventProperties == null) {
            eventProperties = new HashMap<>();
            // Looks up the user cached for the userId stored by bindWelfare, so this needs a prior
            // bind.
            UserInfo userInfo = UserManager.getInstance().getCachedUserInfo(userId);
            eventProperties.put("new_user", String.valueOf(userInfo.newUser));
        }
        return eventProperties;
    }

    @Override
    public void init() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        chapterHintView.setTextColor(theme.getTertiaryColor());
        PurchaseViewHelper.updateSelectedState(topView);
        PurchaseViewHelper.updateSelectedState(bottomView);
        ImageUtils.setBackgroundTint(topView, theme.getPageBackgroundColor());
        ImageUtils.setBackgroundTint(bottomView, theme.getPageBackgroundColor());
        ignoreView.setTextColor(theme.getQuaternaryColor());
    }

    /**
     * View state is set first and the balance last, so a cached coin total from PurchaseManager
     * replaces a value given earlier through setBalance; when no total is cached, the earlier
     * balance stays.
     */
    public void bindWelfare(ExclusiveWelfare welfare, PaidOnlineBook book, PricedBook chapter, long userId, PurchaseCoinRewardHelper coinRewardHelper) {
        this.welfare = welfare;
        this.userId = userId;
        setStyleView(PurchaseViewHelper.getWelfareTypeCode(welfare));
        // Both the visibility and the expose report follow canReceiveAward, so the exposure is
        // reported together with showing the reward entry.
        rewardView.setVisibility(coinRewardHelper.canReceiveAward() ? View.VISIBLE : View.GONE);
        if (coinRewardHelper.canReceiveAward()) {
            PurchaseViewHelper.reportAdAwardExpose();
        }
        // A fresh map for every bind, unlike eventProperties, so each show event carries the
        // current offer's money and value.
        HashMap<String, String> map = new HashMap<>();
        UserInfo userInfo = UserManager.getInstance().getCachedUserInfo(userId);
        map.put("new_user", String.valueOf(userInfo.newUser));
        switch (styleType) {
            case 1:
                chapterHintView.setText(getResources().getString(R.string.zx_start_chapter, chapter.getChapterName()));
                buyButton.setText(getResources().getString(R.string.zx_welfare_buy, StringUtil.coin2money(welfare.money), welfare.value));
                buyHintView.setVisibility(View.GONE);
                map.put("money", String.valueOf(welfare.money));
                map.put("value", String.valueOf(welfare.value));
                StatsUtils.dispatchEvent("welfare_show", "reader", map);
                break;
            case 2:
                // Style 2 puts the offer title on the button and reports its show event only when
                // a recharge package is present. The reported value is credits plus gift credits,
                // so 600 and 100 give "700".
                buyButton.setText(welfare.title);
                buyHintView.setVisibility(View.GONE);
                if (welfare.rechargePackageVo != null) {
                    map.put("money", String.valueOf(welfare.rechargePackageVo.money));
                    map.put("value", String.valueOf(welfare.rechargePackageVo.credits + welfare.rechargePackageVo.creditsGift));
                    StatsUtils.dispatchEvent("welfare_new_show", "reader", map);
                }
                break;
            case 3:
                chapterHintView.setText(getResources().getString(R.string.zx_start_chapter, chapter.getChapterName()));
                // The coupon amount and chapter count fill the button text and also the money and
                // value fields of the show event; only this style shows the buy hint.
                buyButton.setText(getResources().getString(R.string.zx_coupons_buy, welfare.couponsBean.amount, welfare.couponsBean.chapters));
                buyHintView.setVisibility(View.VISIBLE);
                CouponsBean couponsBean = welfare.couponsBean;
                if (couponsBean != null) {
                    map.put("money", String.valueOf(couponsBean.amount));
                    map.put("value", String.valueOf(couponsBean.chapters));
                    StatsUtils.dispatchEvent("welfare_coupon_show", "reader", map);
                }
                break;
        }
        CreditsBean cachedCoins = PurchaseManager.getInstance().getCachedCoins(userId);
        if (cachedCoins != null) {
            this.balance = cachedCoins.totalAmount;
        }
    }

    /**
     * The style codes this panel draws (see PurchaseViewHelper.getWelfareTypeCode).
     */
    static boolean isValidType(int type) {
        return type == 1 || type == 2 || type == 3;
    }

    /**
     * Returns early when the code equals the current one, so rebinding the same style neither
     * re-runs init nor re-tints the button. Because the field starts at 1, a first bind with code
     * 1 keeps the hint text and button tint from the layout.
     */
    private void setStyleView(int styleType) {
        if (styleType == this.styleType) {
            return;
        }

        this.styleType = styleType;

        init();
        // Only codes 1 and 2 change the chapter hint visibility, the hint text and the button tint
        // here; for any other code these keep their previous state after init.
        switch (styleType) {
            case 1:
                chapterHintView.setVisibility(View.VISIBLE);
                hintView.setText(R.string.zx_welfare_hint_buy);
                ImageUtils.setBackgroundTint(buyButton, getResources().getColor(R.color.zx_theme_color));
                break;
            case 2:
                chapterHintView.setVisibility(View.GONE);
                hintView.setText(R.string.zx_welfare_hint_recharge);
                ImageUtils.setBackgroundTint(buyButton, getResources().getColor(R.color.zx_text_color_red));
                break;
        }
    }


    /**
     * Accepts exactly the codes 1 to 3, the same set as isValidType.
     */
    public static boolean isValidStyle(int styleType) {
        return styleType == 1 ||
                styleType == 2 ||
                styleType == 3;
    }


}
