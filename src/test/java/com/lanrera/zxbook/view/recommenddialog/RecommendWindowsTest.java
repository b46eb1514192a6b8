/*
 * Drives MainActivity's recommend windows against the test backend, reusing ReaderTestBase and
 * ReaderActivityTest's app, open, reader and tapOn helpers. Each test signs in a different phone
 * number, so grants and caps on the server start fresh for that user. setUp's freshInstall clears
 * the process-wide tracker and history. Helpers find the shown window by the "recommend_dialog"
 * fragment tag and read its key from the parcelable bean in the fragment's arguments. The server's
 * lead window is cleared after each test.
 */
package com.lanrera.zxbook.view.recommenddialog;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.VipBeanResult;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The recommend windows the reader's main screen asks for: the free-VIP window grants a VIP to the signed-in user
 * (once), who then reads a paid chapter whole; the new-user gift's picture opens the welfare web page; the windows keep
 * the daily caps they are served with.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendWindowsTest extends ReaderTestBase {

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    /**
     * A fresh install (also RecommendDialogTest's): no dialog on screen and no shows counted (the tracker's flag and
     * the history singleton are process-wide, and outlive the app and preferences Robolectric gives each test).
     */
    static void freshInstall() throws Exception {
        // Consent comes before InitHelper.init, so init runs with consent already in place.
        UserTestSupport.consent();
        InitHelper.init(app());
        // This is called as if a dialog had just been destroyed, so the next main screen is free
        // to show one.
        RecommendDialogTracker.onDialogDestroy();
        // Setting the static instance to null drops the history holder, so no earlier show counts
        // against the daily caps; if the field is renamed, this throws NoSuchFieldException.
        Field history = RecommendDialogHistoryStorage.class.getDeclaredField("instance");
        history.setAccessible(true);
        history.set(null, null);
    }

    @After
    public void dataOrder() {
        // Clearing the lead window gives the next test the server's default order.
        backend.RecommendDialogApi.lead(null);
    }

    @Test
    public void freeWindowMakesTheUserVipWhoReadsAPaidChapterWhole() throws Exception {
        // A fresh phone number, so this user has not yet taken the free VIP.
        long uid = UserTestSupport.signIn("13600035101");
        backend.RecommendDialogApi.lead("free_vip");
        // visible() attaches the screen's window, so the dialog can be clicked and drawn.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // the free window takes the grant for the signed-in user, toasts it and shows the window its answer names
        UserTestSupport.idleUntil(() -> "free_vip_received".equals(shownKey(main.get())));
        assertEquals("已领取7天免费会员，全站书籍免费读", ShadowToast.getTextOfLatestToast());
        // The status check goes through offMain with true, and the user id returned by signIn must
        // now be VIP.
        assertTrue(offMain(() -> UserManager.getInstance().checkVipStatus(true, uid)));
        // The window is closed and the screen destroyed before the reader opens, so only the
        // reader is in front.
        main.get().getSupportFragmentManager().findFragmentByTag("recommend_dialog").getView()
                .findViewById(R.id.iv_to_user_close).performClick();
        main.pause().stop().destroy();

        // book 1's third chapter is paid, and the VIP reads it whole
        ActivityController<ReaderActivity> reader = ReaderActivityTest.open(new Intent(app(), ReaderActivity.class)
                .putExtra("bookId", 1L).putExtra("position", ReadPosition.chapterFirstPage(1003)));
        BaseReader book = ReaderActivityTest.reader(reader);
        assertEquals(1003, book.getCurrentPosition().chapterId);
        // The chapter is not bought, so reading it whole rests on the VIP alone: the purchase view
        // stays GONE.
        assertFalse(((PricedBook) book.getBook().currentChapter()).isSubscribed());
        assertEquals(View.GONE, reader.get().findViewById(R.id.purchaseView).getVisibility());
    }

    @Test
    public void windowsKeepTheirDailyCapsAndTheFreeVipIsGrantedOnce() throws Exception {
        UserTestSupport.signIn("13600035102");
        // the system group's one window a day, the new-user gift, whose picture opens the welfare web page
        ActivityController<MainActivity> main = mainWithAWindow();
        assertEquals("new_user_gift", shownKey(main.get()));
        // The picture's parent holds the click listener, so the wait below checks the parent
        // before the tap.
        View picture = main.get().getSupportFragmentManager().findFragmentByTag("recommend_dialog").getView().findViewById(R.id.img_show_to_user);
        UserTestSupport.idleUntil(() -> ((View) picture.getParent()).hasOnClickListeners());
        ReaderActivityTest.tapOn(picture);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is handed to a new WebViewActivity so the URL its WebView last loaded
        // can be read.
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, next).setup();
        String url = shadowOf((WebView) web.get().findViewById(R.id.web_container)).getLastLoadedUrl();
        // The URL doubles as the assertion message, so a failure shows what was actually loaded.
        assertTrue(url, url.startsWith("https://res.reader.example/cbook_h5/welfare/index.html"));
        web.pause().stop().destroy();
        main.pause().stop().destroy();
        // then the yunying group's
        assertEquals("recommend_picture", closeShownWindow());

        // Two grants in a row for the same user: the first succeeds and the second is refused with
        // the message asserted, so the free VIP is granted once per user.
        VipBeanResult first = offMain(() -> UserManager.getInstance().receiveFreeVip());
        VipBeanResult second = offMain(() -> UserManager.getInstance().receiveFreeVip());
        assertTrue(first.result);
        assertFalse(second.result);
        assertEquals("您已领取过免费会员", second.message);
    }

    @Test
    public void aPictureWindowBroughtBackAfterTheAppWasPutAwayShowsItsPicture() throws Exception {
        UserTestSupport.signIn("13600900001");
        ActivityController<MainActivity> main = mainWithAWindow();
        assertEquals("new_user_gift", shownKey(main.get()));
        // the system keeps the screen's state as a parcel while the app is away, and brings the screen back from it
        Bundle state = new Bundle();
        // The state is saved, the screen destroyed and the bundle passed through a Parcel, so the
        // rebuilt screen reads only what survived parceling, including the window's parcelable
        // bean.
        main.saveInstanceState(state);
        main.pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // readBundle uses MainActivity's class loader so the app's Parcelable classes can be
        // rebuilt.
        ActivityController<MainActivity> back = Robolectric.buildActivity(MainActivity.class).setup(parcel.readBundle(MainActivity.class.getClassLoader())).visible();
        UserTestSupport.idleUntil(() -> "new_user_gift".equals(shownKey(back.get())));
        ImageView picture = back.get().getSupportFragmentManager().findFragmentByTag("recommend_dialog").getView().findViewById(R.id.img_show_to_user);
        // The restored window must load its picture again, shown by the drawable being set.
        UserTestSupport.idleUntil(() -> picture.getDrawable() != null);
        back.pause().stop().destroy();
    }

    /** Opens the main screen, waits for its recommend window, closes it and the screen: the window's key. */
    private static String closeShownWindow() throws Exception {
        ActivityController<MainActivity> main = mainWithAWindow();
        String key = shownKey(main.get());
        // Closing through iv_to_user_close and then destroying the screen leaves no window on
        // screen for the next main screen.
        main.get().getSupportFragmentManager().findFragmentByTag("recommend_dialog").getView()
                .findViewById(R.id.iv_to_user_close).performClick();
        main.pause().stop().destroy();
        return key;
    }

    /** The main screen, once the recommend window it asks for shows. */
    private static ActivityController<MainActivity> mainWithAWindow() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // shownKey stays null until both the fragment and its view exist.
        UserTestSupport.idleUntil(() -> shownKey(main.get()) != null);
        return main;
    }

    /** The key of the recommend window on screen, null while none shows. */
    private static String shownKey(MainActivity main) {
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("recommend_dialog");
        // The tag lookup can return a fragment whose view is not yet created, and that counts as
        // no window shown.
        if (dialog == null || dialog.getView() == null) {
            return null;
        }
        // The key comes from windowContent.uniqueKey of the bean passed in the fragment's
        // arguments.
        return ((RecommendDialogBean) dialog.getArguments().getParcelable("recommend_dialog_bean")).windowContent.uniqueKey;
    }

    private static <T> T offMain(Callable<T> body) throws Exception {
        // Each call makes a new single-thread executor and blocks on the result; an exception from
        // body comes back wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(body).get();
    }
}
