/*
 * initWithDangConfig starts the app through BookTests.init and asks ConfigManager to refresh. It
 * then polls until the DangDang config holds a book address containing ".example/", so downloads
 * go to the server the settings name. downloadOffTheMainThread runs
 * DangDownloadManager.downloadBook on a worker, waits up to 60 seconds and returns what it threw,
 * or null. The first two tests check the files found at the DangUtils paths, and the failure type
 * for an id the server lacks. The third buys book 13 for a fresh guest, opens it from its detail
 * page and accepts the reader's download prompt. It then checks the first page's text and that a
 * certificate request carried the user's id.
 */
package com.lanrera.zxbook.cp.dangdang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import android.content.Intent;
import android.widget.TextView;

import backend.Backend;
import backend.UserService;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A DangDang book downloads from the content server the app's settings name: its EPUB and its certificate, kept for the reader. */
@RunWith(RobolectricTestRunner.class)
public class DangDownloadTest extends ReaderTestBase {
    @Test
    public void bookAndCertificateDownload() throws Exception {
        Context app = initWithDangConfig();
        // Null means downloadBook threw nothing within the wait.
        assertEquals(null, downloadOffTheMainThread("5"));

        File cert = new File(DangUtils.getCertPath(app, "5", true));
        assertTrue(cert.length() > 0);
        // The EPUB is a zip; its OPF entry is read as UTF-8, and the assertion's message is the
        // text itself, so a failure shows what was found.
        try (ZipFile epub = new ZipFile(DangUtils.getBookPath(app, "5", true))) {
            try (InputStream opf = epub.getInputStream(epub.getEntry("OEBPS/content.opf"))) {
                String text = new String(opf.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(text, text.contains("长安月"));
            }
        }
    }

    /** A book the content server does not have: its download fails rather than reporting success. */
    @Test
    public void bookTheServerLacksFailsToDownload() throws Exception {
        initWithDangConfig();
        Throwable failed = downloadOffTheMainThread("404");
        // String.valueOf prints "null" when nothing was thrown, so the failure message shows what
        // came back instead of the expected exception.
        assertTrue(String.valueOf(failed), failed instanceof DangDownloadException);
    }

    /** Downloads the book as the reader's EPUB processor does, not on the main thread; returns what it threw. */
    private static Throwable downloadOffTheMainThread(String bookId) throws InterruptedException {
        AtomicReference<Throwable> failed = new AtomicReference<>();
        Thread download = new Thread(() -> {
            try {
                DangDownloadManager.getInstance().downloadBook(bookId, true, true);
            } catch (Throwable t) {
                failed.set(t);
            }
        });
        download.start();
        // Waits at most 60 seconds for the download thread to finish.
        download.join(60_000);
        return failed.get();
    }

    /** A signed-in user who bought a DangDang book reads it from its detail page: EPUB and certificate come for the user's DangDang id. */
    @Test
    public void boughtBookOpensFromItsDetailPage() throws Exception {
        Context app = initWithDangConfig();
        UserTestSupport.freshGuest();
        long userId = UserManager.getInstance().getUserId();
        // Gives the guest enough credits for the purchase of book 13 to succeed.
        UserService.setCredits(userId, 100);
        assertTrue(PurchaseManager.buyBook(13, 30, false).success);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(app, BookDetailActivity.class).putExtra("bookId", 13L).putExtra("source", "test")).setup().get();
        TextView count = detail.findViewById(R.id.tv_catalog_count);
        // The detail page fills the catalog count once its data has loaded; the read button is
        // tapped only after that.
        BookTests.until(() -> count.getText().length() > 0);
        detail.findViewById(R.id.tv_read).performClick();
        // The intent recorded by the read tap is the one the reader is started with.
        ActivityController<ReaderActivity> controller = ReaderActivityTest.start(shadowOf(detail).getNextStartedActivity());
        // not on Wi-Fi: the reader asks before it downloads the book, and the user agrees
        String agree = app.getString(R.string.zx_confirm);
        // Polls until the latest dialog's view contains the confirm text, then taps that view.
        BookTests.until(() -> ShadowDialog.getLatestDialog() != null
                && UserTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), agree) != null);
        UserTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), agree).performClick();
        ReaderActivityTest.frames(controller);
        BaseReader reader = ReaderActivityTest.reader(controller);
        assertEquals(BookType.EPUB_DANG, reader.getBook().getBookType());
        Chapter chapter = reader.getCurrentPage().getPageData();
        // Reads the text of the page that holds the reader's current position in the current
        // chapter.
        String text = ((ReaderPresenter) reader).getSelectedText(chapter.getPages().get(chapter.findPageIndex(reader.getCurrentPosition())));
        assertTrue(text, text.contains("云间书简 第1章"));
        // Backend.seen holds the requests made so far; one must be a /media/cert request whose
        // userId parameter is the signed-in user's id.
        assertTrue(Backend.seen().stream().anyMatch(r -> r.path.endsWith("/media/cert") && String.valueOf(userId).equals(r.param("userId"))));
        controller.pause().stop().destroy();
    }

    /** The app started, with the content server's addresses from the config that the app fetches as it starts. */
    private static Context initWithDangConfig() throws Exception {
        Context app = BookTests.init();
        ConfigManager.getInstance().updateConfig();
        BookTests.until(() -> {
            // Null until the fetched config has been parsed into a DangUrl.
            DangUrl url = Config.DANG_DANG_CONFIG.getObjectValue(DangUrl.class);
            return url != null && url.bookUrl.contains(".example/");
        });
        return app;
    }
}
