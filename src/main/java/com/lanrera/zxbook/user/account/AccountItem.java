/*
 * Describes one row of the account screen: its icon, title, hint, tip, labels, red-point and
 * divider flags, launch intent and row type, set through chained setters that each return the
 * item. Its setup methods push that state onto views passed in by a holder. Visibility follows
 * from whether the text is empty, and a background tint is applied only for a nonzero color. The
 * pos bitmask tells AccountViewHolder which corners of the row background to round.
 */
package com.lanrera.zxbook.user.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;

public class AccountItem implements BaseItem {
    public String iconUrl;
    public int imageRes;
    public String title;
    public String hint;
    public String tip;
    public String key;
    public String labelV2;
    public int labelColorV2;

    /**
     * Row kind, compared against the string constants below; set by either constructor or by
     * setType.
     */
    String type;

    String coinLabel;
    boolean showDivider;
    boolean showRedPoint;
    int labelColor;
    Intent intent;
    /**
     * Bitmask of POS_TOP and POS_BOTTOM; 0 (POS_NORMAL) means a middle row with no rounded
     * corners.
     */
    int pos;

    public static final int POS_NORMAL = 0;
    public static final int POS_TOP = 0b01;
    public static final int POS_BOTTOM = 0b10;
    
    static final String MY_FEEDBACK = "my_feedback";
    static final String SETTING = "setting";
    static final String CHECK_UPDATE = "check_update";
    static final String COINS = "coins";
    static final String BUYED = "buyed";
    static final String FEEDBACK = "feedback";
    static final String ABOUT = "about";
    static final String JUMP = "jump";
    static final String JUMP_V2 = "jump_v2";
    static final String HISTORY = "history";
    static final String BIND = "bind";


    /**
     * Builds a row whose icon comes from a drawable resource; iconUrl and intent stay null.
     */
    public AccountItem(int imageRes, String title, String type) {
        this.imageRes = imageRes;
        this.title = title;
        this.type = type;
    }

    /**
     * Builds a row with a remote icon and the intent it carries; imageRes stays 0, so setupIcon
     * falls through to the URL.
     */
    public AccountItem(String iconUrl, String title, Intent intent, String type) {
        this.iconUrl = iconUrl;
        this.title = title;
        this.type = type;
        this.intent = intent;
    }

    public AccountItem setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public AccountItem setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public AccountItem setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        return this;
    }

    public AccountItem setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
        return this;
    }

    public AccountItem setType(String type) {
        this.type = type;
        return this;
    }

    public AccountItem setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        return this;
    }

    public AccountItem setKey(String key) {
        this.key = key;
        return this;
    }

    public String getCoinLabel() {
        return coinLabel;
    }

    public AccountItem setCoinLabel(String coinLabel) {
        this.coinLabel = coinLabel;
        return this;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public String getLabelV2() {
        return labelV2;
    }

    public AccountItem setLabelV2(String labelV2) {
        this.labelV2 = labelV2;
        return this;
    }

    public int getLabelColorV2() {
        return labelColorV2;
    }

    public AccountItem setLabelColorV2(int labelColorV2) {
        this.labelColorV2 = labelColorV2;
        return this;
    }

    public int getPos() {
        return pos;
    }

    public boolean isTop() {
        return (pos & POS_TOP) != 0;
    }

    public boolean isBottom() {
        return (pos & POS_BOTTOM) != 0;
    }

    /**
     * ORs the given bits into pos rather than replacing it, so setPos(POS_TOP) then
     * setPos(POS_BOTTOM) leaves 0b11 and the row counts as both top and bottom; passing POS_NORMAL
     * (0) leaves pos unchanged, so bits are never cleared here.
     */
    public void setPos(int pos) {
        this.pos |= pos;
    }

    /**
     * A nonzero resource wins over the URL; when neither is set, the ImageView is not touched and
     * keeps whatever it showed before.
     */
    public void setupIcon(ImageView ivIcon) {
        if (imageRes != 0) {
            ivIcon.setImageResource(imageRes);
        } else if (!TextUtils.isEmpty(iconUrl)) {
            ImageUtils.loadImage(ivIcon, iconUrl);
        }
    }

    /**
     * Shows coinLabel in the given view when it is non-empty, tinting the background only when
     * labelColor is nonzero; otherwise the view is hidden.
     */
    public void setupTips(TextView tvTips) {
        if (!TextUtils.isEmpty(getCoinLabel())) {
            tvTips.setText(getCoinLabel());
            tvTips.setVisibility(View.VISIBLE);
            if (labelColor != 0) {
                ImageUtils.setBackgroundTint(tvTips, labelColor);
            }
        } else {
            tvTips.setVisibility(View.GONE);
        }
    }

    public void setupTopTips(TextView tvTips) {
        String label = getLabelV2();
        // The top label is suppressed while the red point is on, so the two never show together; a
        // zero labelColorV2 leaves the background untinted.
        if (!TextUtils.isEmpty(label) && !showRedPoint) {
            tvTips.setText(label);
            tvTips.setVisibility(View.VISIBLE);
            int color = getLabelColorV2();
            if (color != 0) {
                ImageUtils.setBackgroundTint(tvTips, color);
            }
        } else {
            tvTips.setVisibility(View.GONE);
        }
    }

    public void setupRedPoint(View rpRed) {
        if (showRedPoint) {
            rpRed.setVisibility(View.VISIBLE);
        } else {
            rpRed.setVisibility(View.GONE);
        }
    }
}
