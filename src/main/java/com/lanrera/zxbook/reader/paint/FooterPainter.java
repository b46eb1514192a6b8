/*
 * One draw call sets up the shared paint from the config and theme and finds a common text
 * baseline. It then paints, against that baseline, the battery icon and its fill, the clock, the
 * right-aligned progress and the optional shelf mark.
 */
package com.lanrera.zxbook.reader.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.utils.BatteryBroadcastReceiver;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Draws the page footer: the battery (theme icon filled to the level) and the time on the left, the progress on
 * the right (page "n/total" in chapter-page mode, else the progress text), with the theme's add-to-shelf mark
 * before it when the book is not on the shelf.
 */
public class FooterPainter {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hours and minutes on a 24-hour clock in the default locale, formatted from the current time
     * at each draw.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public void draw(Canvas canvas, int currentPage, int totalPage, boolean notInShelf, String progress) {
        ReadingConfig config = ReadingConfig.getInstance();
        ReaderTheme theme = config.getTheme();
        float density = config.getDensity();
        paint.setTextSize(12 * density);
        paint.setColor(theme.getLabelAlphaColor());
        paint.setTypeface(config.getFont().getTypeface());
        int left = config.getHorizontalPadding();
        int right = canvas.getWidth() - left;
        // This centres text in the bottom padding band: ascent is negative, so subtracting half of
        // ascent+descent lowers the baseline. Example: height 1920, padding 60, ascent −30,
        // descent 8 gives 1890 + 11 = 1901.
        float baseline = canvas.getHeight() - config.getBottomPadding() / 2f - (paint.ascent() + paint.descent()) / 2f;
        int iconHeight = (int) (11 * density);
        // Adding the same half back returns to the band centre, so the icons are centred on it
        // too.
        int iconTop = (int) (baseline + (paint.ascent() + paint.descent()) / 2f - iconHeight / 2f);

        int batteryWidth = (int) (22 * density);
        Drawable battery = ResourceUtil.getDrawable(theme.getBatteryIconRes());
        if (battery != null) {
            battery.setBounds(left, iconTop, left + batteryWidth, iconTop + iconHeight);
            battery.draw(canvas);
        }
        // The level is clamped to 0–100. The fill spans at most batteryWidth − 3·inset: at density
        // 2 that is 44 − 12 = 32 px, so level 50 fills 16 px. The fill is drawn even when the icon
        // is missing.
        int level = Math.max(0, Math.min(100, BatteryBroadcastReceiver.getInstance().getBatteryLevel()));
        float inset = 2 * density;
        canvas.drawRect(new RectF(left + inset, iconTop + inset,
                left + inset + (batteryWidth - 3 * inset) * level / 100f, iconTop + iconHeight - inset), paint);

        canvas.drawText(timeFormat.format(new Date()), left + batteryWidth + 8 * density, baseline, paint);

        // A positive totalPage selects the page count. Otherwise the given progress text is used,
        // with null turned into an empty string.
        String progressText = totalPage > 0 ? currentPage + "/" + totalPage : progress;
        if (TextUtils.isEmpty(progressText)) {
            progressText = "";
        }
        float progressWidth = paint.measureText(progressText);
        canvas.drawText(progressText, right - progressWidth, baseline, paint);
        if (notInShelf) {
            Drawable addToShelf = theme.getAddToShelfDrawable();
            if (addToShelf != null) {
                // The mark is a square iconHeight wide, ending 6 dp left of the progress text.
                int markRight = (int) (right - progressWidth - 6 * density);
                addToShelf.setBounds(markRight - iconHeight, iconTop, markRight, iconTop + iconHeight);
                addToShelf.draw(canvas);
            }
        }
    }
}
