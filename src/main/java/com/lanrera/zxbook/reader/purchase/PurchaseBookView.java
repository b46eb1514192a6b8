/*
 * Renders the reader panel for buying a whole paid book. Each constructor inflates the layout and
 * wires the buy button and the reward icon. init() then tints the views from the current
 * ReadingConfig theme, and bindBook() fills in the price and decides whether the reward icon
 * shows. A tap on the buy button goes to the inherited purchaseClickListener when one is set, and
 * a tap on the reward icon goes to PurchaseViewHelper.
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;

public class PurchaseBookView extends AbsPurchaseView {
    ViewGroup rootView;
    Button buyButton;

    View topView, bottomView;

    TextView priceLabel;
    TextView originPrice;
    TextView price;

    private View rewardIcon;

    public PurchaseBookView(Context context) {
        super(context);
        initViews(context);
    }

    public PurchaseBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PurchaseBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public PurchaseBookView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Every constructor calls this after super(). The layout is inflated with this view as its
     * parent, so findViewById on this view finds the children, and all view fields are assigned
     * once construction finishes.
     */
    private void initViews(Context context) {
        rootView = (ViewGroup) inflate(context, R.layout.zx_view_purchase_book, this);
        buyButton = findViewById(R.id.buy);
        topView = findViewById(R.id.top_view);
        bottomView = findViewById(R.id.bottom_view);
        priceLabel = findViewById(R.id.price_label);
        price = findViewById(R.id.price);
        originPrice = findViewById(R.id.origin_price);
        rewardIcon = findViewById(R.id.iv_reward);
        rewardIcon.setOnClickListener(this::onRewardClick);

        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (purchaseClickListener != null) {
                    purchaseClickListener.onBuyClick();
                }
            }
        });
    }

    private void onRewardClick(View view) {
        PurchaseViewHelper.onAdAwardClick(getContext());
    }

    @Override
    public void init() {
        // The colors come from the theme that is active when this is called, so init() has to run
        // again for the panel to pick up a different theme.
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        priceLabel.setTextColor(theme.getSecondaryIconColor());
        ImageUtils.setBackgroundTint(buyButton, theme.getThemeColor());

        PurchaseViewHelper.updateSelectedState(topView);
        PurchaseViewHelper.updateSelectedState(bottomView);
        ImageUtils.setBackgroundTint(topView, theme.getPageBackgroundColor());
        ImageUtils.setBackgroundTint(bottomView, theme.getPageBackgroundColor());
    }

    public void bindBook(PaidOnlineBook book, PurchaseCoinRewardHelper rewardHelper) {
        // A null book leaves every view as it was.
        if (book != null) {
            // Only the limited-discount case touches originPrice: it shows getSource() and adds
            // the strike-through flag to the paint's existing flags.
            if (book.isLimitedDiscount()) {
                originPrice.setVisibility(VISIBLE);
                originPrice.setText(book.getSource());
                originPrice.getPaint().setFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // The total price goes through StringUtil.coin2money and is then placed into the
            // zx_price_cny format string.
            price.setText(getResources().getString(R.string.zx_price_cny, StringUtil.coin2money(book.getTotalPrice())));
            // The icon's visibility and the exposure report both depend on canReceiveAward(), so
            // the report is sent only when the icon is shown.
            rewardIcon.setVisibility(rewardHelper.canReceiveAward() ? View.VISIBLE : View.GONE);
            if (rewardHelper.canReceiveAward()) {
                PurchaseViewHelper.reportAdAwardExpose();
            }
        }
    }

    /**
     * Single-action callback that matches what the buy button's click invokes.
     */
    public interface BuyListener {
        void onBuyClick();
    }

}
