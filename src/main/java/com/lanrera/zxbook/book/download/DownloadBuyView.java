/*
 * Shows a chapter purchase summary: it inflates its layout into itself, keeps the inner views in
 * public fields, and fills them through setBuyInfo, which hands each group of values to a helper
 * that formats text and sets visibility. Rates between 1 and 99 show a struck-through original
 * price beside a discounted total, and a balance of -1 shows only the low-balance warning.
 */
package com.lanrera.zxbook.book.download;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.NumberFormatUtil;

/**
 * @see R.layout.zx_dialog_buy
 */
public class DownloadBuyView extends RelativeLayout {
    /**
     * Public fields, each set once by initViews during construction, before any setter can run.
     */
    public TextView promotionTips;
    public TextView chaptersLabel;
    public TextView chapterCountSelect;
    public TextView chapterCountNeedBuy;
    public TextView totalCountLabel;
    public TextView totalCount;
    public TextView originPrice;
    public TextView discount;
    public TextView balanceLabel;
    public TextView balance;
    public TextView insufficientBalance;
    public Button buyButton;

    public DownloadBuyView(Context context) {
        // Chains to the three-argument constructor, which inflates the layout.
        this(context, null);
    }

    public DownloadBuyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadBuyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Calls super directly instead of chaining, so it needs its own initViews call.
     */
    public DownloadBuyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaches the layout to this RelativeLayout, so the lookups below search its inflated
        // children.
        inflate(context, R.layout.zx_dialog_buy, this);
        promotionTips = findViewById(R.id.promotion_tips);
        chaptersLabel = findViewById(R.id.chapters_label);
        chapterCountSelect = findViewById(R.id.chapter_count_select);
        chapterCountNeedBuy = findViewById(R.id.chapter_count_needbuy);
        totalCountLabel = findViewById(R.id.total_count_label);
        totalCount = findViewById(R.id.total_count);
        originPrice = findViewById(R.id.origin_price);
        discount = findViewById(R.id.discount);
        balanceLabel = findViewById(R.id.balance_label);
        balance = findViewById(R.id.balance);
        insufficientBalance = findViewById(R.id.insufficient_balance);
        buyButton = findViewById(R.id.buy_layout_buy);

        // Adds the strike-through flag to the existing paint flags instead of replacing them.
        originPrice.getPaint().setFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    void setPromotionTips(CharSequence promotionTipsDesc) {
        // Only the null check uses the argument; any non-null description shows the same fixed
        // notice text.
        if (promotionTipsDesc != null) {//显示促销信息
            promotionTips.setText("免费及已购章节不会重复扣费");
            promotionTips.setVisibility(View.VISIBLE);
        } else {//促销信息为空，就隐藏
            promotionTips.setVisibility(View.GONE);
        }
    }

    void setPriceInfo(int price, int discountNum) {
        //显示原价
        if (discountNum > 0 && discountNum < 100) {
            originPrice.setVisibility(View.VISIBLE);
            discount.setVisibility(View.VISIBLE);
            originPrice.setText(String.valueOf(price));
            discount.setText(String.format(getContext().getString(R.string.zx_discount_desc), StringUtil.discountRate2Str(discountNum)));
            //显示折扣之后的总价
            totalCount.setText(String.format(getContext().getString(R.string.zx_coins_detail_content), NumberFormatUtil.percentOf(price, discountNum)));
        } else {
            originPrice.setVisibility(View.GONE);
            discount.setVisibility(View.GONE);
            totalCount.setText(String.format(getContext().getString(R.string.zx_coins_detail_content), price));
        }
    }

    void setChapterCounts(int buyCount, int selectCount) {
        //显示选中的章节数
        chapterCountSelect.setText(String.format(getContext().getString(R.string.zx_selected_chapters_count), selectCount));
        //显示需要购买的章节数
        chapterCountNeedBuy.setText(String.format(getContext().getString(R.string.zx_buy_chapters_count), buyCount));
    }

    void setBalanceInfo(long currentBalance, int price) {
        // -1 marks an unknown balance: the warning is shown and the balance text and its
        // visibility are left as they were.
        if (currentBalance != -1) {
            // E.g. balance 50 against 80 shows the warning, while 80 against 80 hides it.
            if (currentBalance < price) {//不足时，显示余额不足
                insufficientBalance.setVisibility(View.VISIBLE);
            } else {//余额足够，就隐藏
                insufficientBalance.setVisibility(View.GONE);
            }
            //显示余额
            balance.setText(String.format(getContext().getString(R.string.zx_coins_detail_content), currentBalance));
            balance.setVisibility(View.VISIBLE);
        } else {
            //显示余额不足
            insufficientBalance.setVisibility(View.VISIBLE);
        }
    }



    void setBuyInfo(int buyCount, int selectCount, CharSequence promotionTipsDesc, String promotionNext,
                    int price, int needBuyCoinCount, int discountNum, long currentBalance) {
        // The balance helper receives needBuyCoinCount rather than price, so the warning compares
        // the balance against that count.
        setPriceInfo(price, discountNum);
        setPromotionTips(promotionTipsDesc);
        setPromotionNext(promotionNext);
        setChapterCounts(buyCount, selectCount);
        setBalanceInfo(currentBalance, needBuyCoinCount);
    }

    void setPromotionNext(String promotionNext) {
    }
}
