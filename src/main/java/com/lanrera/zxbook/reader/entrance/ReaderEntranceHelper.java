/*
 * Draws one entrance item, its text followed by an icon, centred near the bottom of a page bitmap,
 * and records the area it covered. handleTouch tests that area and turns an ACTION_UP inside it
 * into a login-gated jump to the item. setItem must come before drawItem, and the touch test uses
 * the bounds from the last draw. An item missing text or url clears the bounds so every touch
 * misses. Stats events carry has_award, which is true for an award item and false for a shop item.
 */
package com.lanrera.zxbook.reader.entrance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.paint.ReaderPageView;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;

/**
 * 阅读相关入口帮助类
 */
public class ReaderEntranceHelper {
    /**
     * In the bitmap's pixel coordinates from the last draw; empty means no touch can hit.
     */
    private Rect touchBounds = new Rect();
    private ReadAwardBean.Item currentItem;
    private boolean isShopItem;
    /**
     * Converts 14 dp to pixels for the text size, for example 14 × 3.0 = 42 px.
     */
    private float density = AppUtils.getContext().getResources().getDisplayMetrics().density;
    private Paint paint;
    private Canvas canvas;


    public void setItem(ReadAwardBean.Item item, boolean isShopItem) {
        this.currentItem = item;
        this.isShopItem = isShopItem;
    }

    /**
     * 绘制本章节的奖励入口
     *
     * @param dst       目标bitmap
     * @param pageStyle 主题
     */
    public void drawItem(Bitmap dst, ReaderPageView pageStyle) {
        if (currentItem == null || currentItem.text == null || currentItem.url == null) {
            touchBounds.setEmpty();
            return;
        }
        // Created once and reused; the colour is set again from the theme on every draw.
        if (canvas == null) {
            canvas = new Canvas();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(density * 14f);
            paint.setColor(ResourceUtil.getColor2(R.color.zx_text_color_black_40));
        }
        paint.setColor(ReadingConfig.getInstance().getTheme().getPreVideoTextColor());
        // Retargets the reused canvas to this draw's bitmap.
        canvas.setBitmap(dst);
        String text = currentItem.text;
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        int textWidth = (int) paint.measureText(text);
        // A shop item gets the theme's arrow icon and an award item gets the gift icon.
        int cornerResId = isShopItem ? ReadingConfig.getInstance().getTheme().getPreVideoArrowRes() : R.drawable.zx_ic_gift_bottom_padding;
        Drawable corner = ResourceUtil.getDrawable(cornerResId);
        int cornerWidth = corner.getIntrinsicWidth();
        int cornerHeight = corner.getIntrinsicHeight();
        int dstWidth = dst.getWidth();
        int dstHeight = dst.getHeight();
        // Centres text plus icon: width 1080, text 300, icon 60 gives startX 360, endX 660, and
        // the icon spans 660 to 720.
        int startX = (dstWidth - (textWidth + cornerWidth)) / 2;
        int endX = startX + textWidth;
        // textBounds is relative to the baseline, so this puts the text centre getBottomDistance
        // above the bottom: height 2000, distance 180, top -30, bottom 8 gives baseline 1820 + 19
        // - 8 = 1831.
        int textY = dstHeight - getBottomDistance() + textBounds.height() / 2 - textBounds.bottom;
        canvas.drawText(text, startX, textY, paint);
        // Shifts textBounds to page coordinates so it can join the icon area.
        textBounds.offset(0, textY);
        // Centres the icon on the same line as the text.
        int cornerY = dstHeight - getBottomDistance() - cornerHeight / 2;
        corner.setBounds(endX, cornerY, endX + cornerWidth, cornerY + cornerHeight);
        corner.draw(canvas);
        // The hit area is the union of the text and icon boxes.
        touchBounds.set(startX, Math.min(textBounds.top, cornerY), corner.getBounds().right, Math.max(corner.getBounds().bottom, textBounds.bottom));
    }

    public boolean handleTouch(Activity activity, int action, float x, float y) {
        Logger.i("ReaderEntranceHelper", "onTouch() called with: x = [" + x + "], y = [" + y + "]");
        boolean contains = touchBounds.contains((int) x, (int) y);
        // Only ACTION_UP jumps, but contains is returned for every action, so the caller treats
        // down and move inside the area as handled.
        if (contains && action == MotionEvent.ACTION_UP) {
            StatsUtils.dispatchEvent("click_score_entrance_reader", "reader", getStatParams());

            // The jump runs through loginOrRun; errors from the login flow are only logged.
            UserManager.getInstance().loginOrRun(activity, () -> {
                jumpToItem(activity);
            }).subscribe(ignored -> { }, error -> Logger.e("ReaderEntranceHelper", "login failed: " + error));
        }
        return contains;
    }

    private void jumpToItem(Activity activity) {
        if (currentItem != null) {
            currentItem.jump(activity, "reader");
        }
    }

    public void reportExposure() {
        StatsUtils.dispatchEvent("show_score_entrance_reader", "reader", getStatParams());
    }

    private HashMap<String, String> getStatParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("has_award", String.valueOf(!isShopItem));
        return params;
    }

    /**
     * 入口距页面底部的距离
     */
    private int getBottomDistance() {
        // Landscape uses the zx_distance_40 dimension and portrait uses zx_distance_60.
        return ReadingConfig.getInstance().isReaderLandscape() ?
                ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_40) : ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_60);
    }
}
