/*
 * Renders one special package row. It shows the title, then a price line giving the price and gift
 * price in yuan with both numbers enlarged and bold, then a coin line whose gift part is red. A
 * tap is reported as CHARGE_TO_PACKAGE_RECHARGE_SPECIAL with the item and its position.
 */
package com.lanrera.zxbook.user.recharge;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.Locale;

public class SpecialPackageViewHolder extends ArchViewHolder {

    @BindView(R.id.tv_tip)
    TextView tvTip;

    @BindView(R.id.tv_price)
    TextView tvPrice;

    @BindView(R.id.tv_amount)
    TextView tvAmount;

    public SpecialPackageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((SpecialPackageItem) item, position);
    }


    protected void bindItem(final SpecialPackageItem item, final int position) {
        tvTip.setText(item.title);
        // Integer division drops any fraction. For example, price 1999 shows as 19, and 600 shows
        // as 6.
        String money = String.valueOf(item.price/100);
        String giftMoney = String.valueOf(item.gitPrice/100);
        String str = String.format("%s 元 赠 %s 元", money, giftMoney);

        SpannableString spannableString = new SpannableString(str);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.57f);

        // money is at the start of str, so indexOf finds it at 0. For "6 元 赠 1 元" the first span
        // covers [0, 1).
        int startIndex = str.indexOf(money);
        int endIndex = startIndex + money.length();
        spannableString.setSpan(relativeSizeSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(boldSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Separate span objects are needed, because setting the same span instance again moves its
        // range instead of adding a second one.
        StyleSpan boldSpan2 = new StyleSpan(Typeface.BOLD);
        RelativeSizeSpan relativeSizeSpan2 = new RelativeSizeSpan(1.57f);

        // The search starts after the first number, so equal values mark the second number. For
        // example, with 6 and 6 it finds index 6, not 0. For "6 元 赠 1 元" the second span covers
        // [6, 7).
        int startIndex2 = str.indexOf(giftMoney, endIndex);
        int endIndex2 = startIndex2 + giftMoney.length();
        spannableString.setSpan(relativeSizeSpan2, startIndex2, endIndex2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(boldSpan2, startIndex2, endIndex2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPrice.setText(spannableString);

        // The coin count comes first, and its length marks where the red part begins.
        String str2 = String.format(Locale.CHINA, "%d", item.coins);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(str2);
        if (item.gift > 0) {
            ssb.append(String.format(Locale.CHINA, " + %d书币", item.gift));
        }
        // Red runs from the end of the count to the end of the text, so only the gift part is
        // colored. With gift 0 the range is empty. For example, coins 600 and gift 60 color from
        // index 3 to the end.
        ssb.setSpan(new ForegroundColorSpan(ResourceUtil.getColor2(R.color.zx_text_color_red)), str2.length(), ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvAmount.setText(ssb);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialPackageViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_PACKAGE_RECHARGE_SPECIAL, item, position);
            }
        });
    }
}
