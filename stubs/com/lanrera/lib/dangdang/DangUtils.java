// Stand-in for the DangDang SDK's helpers: file places, request signing and the engine's text calls.
package com.lanrera.lib.dangdang;

import android.content.Context;

import com.dangdang.reader.dread.data.ParagraphText;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.EpubWrap;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.lanrera.lib.dangdang.config.IDangConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DangUtils {
    private static final DrmWrap DRM = new DrmWrap();
    private static String sCssPath;

    private DangUtils() {
    }

    public static EpubWrap getEpubWrap() {
        return EpubWrap.getInstance();
    }

    public static DrmWrap getDrmWrap() {
        return DRM;
    }

    public static void initDangDangKey(Context context) {
        sCssPath = getCssPath(context);
    }

    private static File dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), "dangdang/" + name);
        dir.mkdirs();
        return dir;
    }

    public static String getCssPath(Context context) {
        return new File(dir(context, "css"), "reader.css").getPath();
    }

    public static String getBookPath(Context context, String bookId, boolean isFull) {
        return new File(dir(context, "books"), bookId + (isFull ? "" : "_part") + ".epub").getPath();
    }

    public static String getCertPath(Context context, String bookId, boolean isFull) {
        return new File(dir(context, "books"), bookId + (isFull ? "" : "_part") + ".cert").getPath();
    }

    /** Puts the reader's style sheet in place once; false when it can't be written. */
    public static boolean cpCss() {
        if (sCssPath == null) {
            return true;
        }
        File css = new File(sCssPath);
        if (css.exists()) {
            return true;
        }
        try (FileOutputStream out = new FileOutputStream(css)) {
            out.write("p { text-indent: 2em; }\n".getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The seller id and signing key are the SDK's own and are not had here: both are empty. */
    public static String getDangSaleID(IDangConfig config) {
        return "";
    }

    public static String getDangEncryKey(IDangConfig config) {
        return "";
    }

    /** MD5 (hex) of the fields joined in order. */
    public static String getContentSign(String userId, String imei, String key, String isFull, String bookId, String saleId) {
        return md5(userId + imei + key + isFull + bookId + saleId);
    }

    /** The form body of a certificate request, signed with the key. */
    public static String getCertParams(Context context, String imei, String bookId, boolean isFull, String saleId,
                                       String key, String userId) {
        String sign = md5(userId + imei + key + isFull + bookId + saleId);
        return "imei=" + encode(imei) + "&bookId=" + encode(bookId) + "&isFull=" + isFull + "&saleId=" + encode(saleId)
                + "&userId=" + encode(userId) + "&sign=" + sign;
    }

    /** The key of a book is its certificate as saved. */
    public static byte[] getPartBookCertKey(byte[] cert) {
        return cert;
    }

    public static int getPageCount(BaseJniWarp.EPageIndex index, boolean reload) {
        if (reload) {
            EpubWrap.getInstance().resetData();
        }
        return EpubWrap.getInstance().getPageCount(index);
    }

    public static String getText(BaseJniWarp.EPageIndex index, int start, int end) {
        return EpubWrap.getInstance().getText(index, start, end);
    }

    /** Hands the paragraph holding the char to the handler; an empty one at the char when the chapter can't be read. */
    public static void getParagraphText(BaseJniWarp.EPageIndex index, int charIndex, boolean whole, ParagraphTextHandler handler) {
        ParagraphText text = EpubWrap.getInstance().getParagraph(index, charIndex);
        handler.setParagraphText(text != null ? text : new ParagraphText(charIndex, charIndex, ""));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
