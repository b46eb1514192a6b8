/*
 * Renders text as a QR code Bitmap using ZXing. The encoder produces a bit matrix of the requested
 * size, which is copied pixel by pixel into an ARGB_8888 bitmap in two chosen colors.
 */
package com.lanrera.zxbook.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码工具类
 */
public class QrCodeUtil {

    /**
     * @param content 二维码的内容
     * @param width 宽度
     * @param height 高度
     * @return 返回生成的二维码
     */
    public static Bitmap createQrCode(String content, int width, int height) {
        // The defaults are UTF-8 text, error correction level H, a zero margin, and black on
        // white.
        return createQrCode(content, width, height, "UTF-8", "H", "0", Color.BLACK, Color.WHITE);
    }

    public static Bitmap createQrCode(String content, int width, int height, String character_set,
        String error_correction, String margin, int color_black, int color_white) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Empty content or a negative size yields null; a zero size is passed on to the encoder.
        if (width < 0 || height < 0) {
            return null;
        }
        try {
            // Hints are given as strings, and each is added only when non-empty, so an empty value
            // leaves the encoder's own default.
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // 内容所使用编码
            if (!TextUtils.isEmpty(character_set)) {
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix bitMatrix = new QRCodeWriter()
                .encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // 利用二维码数据创建Bitmap图片，分别填充color_black和color_white两色
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // The pixels are laid out row by row: with width 200, the module at x=3,
                        // y=2 lands at index 403.
                        pixels[y * width + x] = color_black;
                    } else {
                        pixels[y * width + x] = color_white;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
