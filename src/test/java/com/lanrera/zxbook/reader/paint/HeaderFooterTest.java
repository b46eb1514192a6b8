/*
 * Opens a local TXT, taps forward twice and draws the reader view into a bitmap after each tap.
 * The header band above the top padding and the footer band below the bottom padding are checked
 * for ink with inked. They are also compared between the two pages with same, so the test proves
 * that header and footer are painted and that they change with the page.
 */
package com.lanrera.zxbook.reader.paint;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.localTxt;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.config.ReadingConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A page's header (book name on a chapter's first page, else the chapter's) and footer (battery, time, progress). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeaderFooterTest extends ReaderTestBase {
    @Test
    public void headerAndFooterArePaintedAndFollowThePage() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                .putExtra("path", localTxt().getPath()));
        tap(controller, 1000);
        Bitmap first = screen(controller);
        tap(controller, 1000);
        Bitmap second = screen(controller);
        // The bands come from the reading config's paddings, so the checks follow whatever
        // paddings the config holds instead of fixed pixel heights.
        int top = ReadingConfig.getInstance().getTopPadding();
        int bottom = first.getHeight() - ReadingConfig.getInstance().getBottomPadding();
        // middle splits the width in two; the footer's left check below scans only its first
        // quarter, from 0 to middle / 2.
        int middle = first.getWidth() / 2;
        // header text at the left; battery and time at the footer's left, progress at its right
        assertTrue(inked(first, 0, middle, 0, top));
        assertTrue(inked(first, 0, middle / 2, bottom, first.getHeight()));
        assertTrue(inked(first, middle, first.getWidth(), bottom, first.getHeight()));
        // the header changes from the book's name to the chapter's, the progress with the page
        assertFalse(same(first, second, 0, first.getWidth(), 0, top));
        // Only the footer's right half is compared, because its left half holds battery and time,
        // which need not differ between two pages drawn moments apart.
        assertFalse(same(first, second, middle, first.getWidth(), bottom, first.getHeight()));
    }

    private static Bitmap screen(ActivityController<ReaderActivity> controller) {
        View view = controller.get().findViewById(R.id.readerView);
        // The bitmap has the view's own size, so its pixel coordinates match the view's; native
        // graphics mode makes draw really rasterize into it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the band holds a pixel of another colour than the page's top-left corner. */
    private static boolean inked(Bitmap page, int x0, int x1, int y0, int y1) {
        // Pixel (1, 1) is taken as the background, so a band counts as inked as soon as any pixel
        // differs from it; a band that is all background colour is scanned in full and returns
        // false.
        int background = page.getPixel(1, 1);
        // The ranges are half-open, with x1 and y1 excluded, so passing the bitmap's height or
        // width as the end stays in bounds.
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (page.getPixel(x, y) != background) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exact pixel equality over a half-open band, returning false at the first difference; both
     * bitmaps must be at least x1 wide and y1 tall, which holds because both come from the same
     * view.
     */
    private static boolean same(Bitmap a, Bitmap b, int x0, int x1, int y0, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
