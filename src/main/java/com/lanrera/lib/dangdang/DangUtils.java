package com.lanrera.lib.dangdang;

import android.content.Context;

import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.DrmWrap;
import com.dangdang.reader.dread.jni.EpubWrap;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.Md5Util;
import com.lanrera.lib.dangdang.config.DangUrl;
import com.lanrera.lib.dangdang.config.IDangConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Glue between the app and DangDang: where a DangDang book and its cert are kept, the signed
 * parameters of the DangDang server's requests, and the EPUB engine's entry points.
 */
public class DangUtils {
    static final String CSS_ASSET = "dangdang/reader.css";

    private static EpubWrap epubWrap;
    private static DrmWrap drmWrap;

    private static File bookDir(Context context) {
        return new File(context.getFilesDir(), "dangdang");
    }

    /**
     * The EPUB file of DangDang book bookId (full or trial edition).
     */
    public static String getBookPath(Context context, String bookId, boolean isFull) {
        return new File(bookDir(context), bookId + (isFull ? "_full" : "_part") + ".epub").getAbsolutePath();
    }

    /**
     * The cert (licence) file beside it.
     */
    public static String getCertPath(Context context, String bookId, boolean isFull) {
        return new File(bookDir(context), bookId + (isFull ? "_full" : "_part") + ".cert").getAbsolutePath();
    }

    public static String getCssPath(Context context) {
        return new File(bookDir(context), "reader.css").getAbsolutePath();
    }

    /**
     * Copies the engine's style sheet from the assets to getCssPath once; false when it can't.
     */
    public static boolean cpCss() {
        Context context = AppUtils.getContext();
        File css = new File(getCssPath(context));
        if (css.exists()) {
            return true;
        }
        css.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(CSS_ASSET); OutputStream out = new FileOutputStream(css)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            css.delete();
            return false;
        }
    }

    public static String getDangSaleID(IDangConfig config) {
        DangUrl url = config.getDangUrl();
        return url == null || url.salerId == null ? "" : url.salerId;
    }

    public static String getDangEncryKey(IDangConfig config) {
        DangUrl url = config.getDangUrl();
        return url == null || url.encryKey == null ? "" : url.encryKey;
    }

    /**
     * The checkSum of a content request: MD5 of its parameters in key order ("k=v&..."), then the
     * seller's key.
     */
    public static String getContentSign(String userId, String imei, String encryKey, String isFull,
                                        String mediaId, String salerId) {
        Map<String, String> params = new TreeMap<>();
        params.put("deviceId", imei);
        params.put("isFull", isFull);
        params.put("mediaId", mediaId);
        params.put("salerId", salerId);
        params.put("salerUserId", userId);
        return sign(params, encryKey);
    }

    /**
     * The form body of a cert request: the same parameters with the device's key and the
     * checkSum.
     */
    public static String getCertParams(Context context, String imei, String bookId, boolean isFull,
                                       String salerId, String encryKey, String userId) {
        Map<String, String> params = new TreeMap<>();
        params.put("deviceId", imei);
        params.put("deviceKey", Md5Util.md5(imei + context.getPackageName()));
        params.put("isFull", String.valueOf(isFull));
        params.put("mediaId", bookId);
        params.put("salerId", salerId);
        params.put("salerUserId", userId);
        params.put("checkSum", sign(params, encryKey));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        return body.toString();
    }

    private static String sign(Map<String, String> params, String key) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (s.length() > 0) {
                s.append('&');
            }
            s.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return Md5Util.md5(s.append(key == null ? "" : key).toString());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The book key inside a trial or full edition's cert file.
     */
    public static byte[] getPartBookCertKey(byte[] cert) {
        return getDrmWrap().getBookCertKey(cert);
    }

    /**
     * Hands the device's key to the DRM engine before a book is opened.
     */
    public static void initDangDangKey(Context context) {
        getDrmWrap().initDeviceKey(Md5Util.md5(context.getPackageName()));
    }

    public static synchronized EpubWrap getEpubWrap() {
        if (epubWrap == null) {
            epubWrap = new EpubWrap();
        }
        return epubWrap;
    }

    public static synchronized DrmWrap getDrmWrap() {
        if (drmWrap == null) {
            drmWrap = new DrmWrap();
        }
        return drmWrap;
    }

    public static void getParagraphText(BaseJniWarp.EPageIndex pageIndex, int charIndex, boolean first, ParagraphTextHandler handler) {
        getEpubWrap().getParagraphText(pageIndex, charIndex, first, handler);
    }

    public static String getText(BaseJniWarp.EPageIndex pageIndex, int start, int end) {
        return getEpubWrap().getText(pageIndex, start, end);
    }

    public static int getPageCount(BaseJniWarp.EPageIndex pageIndex, boolean reflow) {
        return getEpubWrap().getPageCount(pageIndex, reflow);
    }
}
