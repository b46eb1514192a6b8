package com.lanrera.zxbook.cp.dangdang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanrera.android.config.ConfigManager;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.lib.dangdang.config.DangUrl;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.book.BookTests;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A DangDang book downloads from the content server the app's settings name: its EPUB and its certificate, kept for the reader. */
@RunWith(RobolectricTestRunner.class)
public class DangDownloadTest {
    @Test
    public void bookAndCertificateDownload() throws Exception {
        Context app = BookTests.init();
        ConfigManager.getInstance().updateConfig();
        BookTests.until(() -> {
            DangUrl url = Config.DANG_DANG_CONFIG.getObjectValue(DangUrl.class);
            return url != null && url.bookUrl.contains(".example/");
        });
        AtomicReference<Throwable> failed = new AtomicReference<>();
        // not on the main thread, as the reader's EPUB processor calls it
        Thread download = new Thread(() -> {
            try {
                DangDownloadManager.getInstance().downloadBook("5", true, true);
            } catch (Throwable t) {
                failed.set(t);
            }
        });
        download.start();
        download.join(60_000);
        assertEquals(null, failed.get());

        File cert = new File(DangUtils.getCertPath(app, "5", true));
        assertTrue(cert.length() > 0);
        try (ZipFile epub = new ZipFile(DangUtils.getBookPath(app, "5", true))) {
            try (InputStream opf = epub.getInputStream(epub.getEntry("OEBPS/content.opf"))) {
                String text = new String(opf.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(text, text.contains("长安月"));
            }
        }
    }
}
