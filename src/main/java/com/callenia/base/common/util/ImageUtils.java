/*
 * Blurs a bitmap in place by repeated eight-neighbour averaging over shrinking radii.
 */
package com.callenia.base.common.util;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * Replaces each pixel by the average of its 8 neighbours at distance radius,
     * halving the radius after each pass; the result is fully opaque.
     */
    public static Bitmap applyFastGaussianBlurToBitmap (Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pix = new int[width * height];
        bitmap.getPixels(pix, 0, width, 0, 0, width, height);
        // Integer halving means a radius of 8 gives passes at 8, 4, 2 and 1; a radius of 0 or less
        // runs no pass.
        for (; radius >= 1; radius /= 2) {
            // Pixels within radius of an edge are skipped, so every neighbour index stays inside
            // the array; an image no wider or taller than 2*radius skips that pass.
            for (int y = radius; y < height - radius; y++) {
                for (int x = radius; x < width - radius; x++) {
                    int top = (y - radius) * width + x;
                    int topLeft = pix[top - radius];
                    int topRight = pix[top + radius];
                    int topCenter = pix[top];
                    int bottom = (y + radius) * width + x;
                    int bottomLeft = pix[bottom - radius];
                    int bottomRight = pix[bottom + radius];
                    int bottomCenter = pix[bottom];
                    int center = y * width + x;
                    int left = pix[center - radius];
                    int right = pix[center + radius];
                    // Plus binds tighter than >>, and >> tighter than &, so the eight masked
                    // values are summed, divided by 8 and masked back to one channel; eight blues
                    // of 0x10 sum to 0x80 and give 0x10.
                    int red = (topLeft & 0xff0000) + (topRight & 0xff0000) + (topCenter & 0xff0000)
                            + (bottomLeft & 0xff0000) + (bottomRight & 0xff0000) + (bottomCenter & 0xff0000)
                            + (left & 0xff0000) + (right & 0xff0000) >> 3 & 0xff0000;
                    int green = (topLeft & 0xff00) + (topRight & 0xff00) + (topCenter & 0xff00)
                            + (bottomLeft & 0xff00) + (bottomRight & 0xff00) + (bottomCenter & 0xff00)
                            + (left & 0xff00) + (right & 0xff00) >> 3 & 0xff00;
                    int blue = (topLeft & 0xff) + (topRight & 0xff) + (topCenter & 0xff)
                            + (bottomLeft & 0xff) + (bottomRight & 0xff) + (bottomCenter & 0xff)
                            + (left & 0xff) + (right & 0xff) >> 3 & 0xff;
                    // Writing into pix during the pass means later pixels average some neighbours
                    // that are already blurred.
                    pix[center] = 0xff000000 | red | green | blue;
                }
            }
        }

        // setPixels writes into the same bitmap, which must be mutable, and that object is
        // returned.
        bitmap.setPixels(pix, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
