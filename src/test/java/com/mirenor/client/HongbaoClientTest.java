/*
 * Exercises the red-packet client in two ways against the test backend. One is through
 * HongbaoActivity's views, where helpers poll the view tree while idling the main looper. The
 * other goes directly through DataController, whose callbacks are turned into CompletableFutures.
 * Every test registers a new user and stores its token, so balances start at zero; the server's
 * state then follows the calls made, such as open, acknowledge, double, trade and cash-out. Waits
 * are bounded loops that sleep and run the main looper, since the client works on other threads
 * and posts back.
 */
package com.mirenor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvonix.weather.R;
import com.alvonix.weather.ui.hb.HongbaoActivity;
import com.lanrera.zxbook.user.UserTestSupport;
import com.mirenor.client.bean.info.RewardInfo;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.controller.Token;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** The red-packet client driven by its DataController against the stand-in red-packet server. */
@RunWith(RobolectricTestRunner.class)
public class HongbaoClientTest {
    @BeforeClass
    public static void backend() {
        // The server is started once for the class; every test calls it.
        com.lanrera.testing.TestBackend.start();
    }

    /** Result or error of one DataController call. */
    private static <T> CompletableFuture<T> call(java.util.function.Consumer<DataController.DataCallback<T>> request) {
        // request receives a DataCallback that completes the future with the data or fails it with
        // the exception. The future comes back unfinished, so callers wait on it with get or
        // error.
        CompletableFuture<T> future = new CompletableFuture<>();
        request.accept(new DataController.DataCallback<T>() {
            @Override
            public void onSuccess(T data) {
                future.complete(data);
            }

            @Override
            public void onError(Exception e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    private static <T> T get(CompletableFuture<T> future) throws Exception {
        // Waits at most 10 seconds; a timeout throws TimeoutException, and an error reported by
        // the call comes out as ExecutionException.
        return future.get(10, TimeUnit.SECONDS);
    }

    private static String error(CompletableFuture<?> future) throws Exception {
        // Returns the message of the exception passed to onError, or null if the call succeeded; a
        // timeout is not caught here and propagates.
        try {
            future.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            return e.getCause().getMessage();
        }
        return null;
    }

    private static void register(Application app) throws Exception {
        Client.init(app, "", "");
        // Waits up to 100 × 50 ms, 5 seconds, for init to store a token, and moves on either way,
        // since the token is replaced right after.
        for (int i = 0; i < 100 && Token.getInstance().getToken(app).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // each test as a new user (the client keeps its token in memory from test to test)
        Token.getInstance().setToken(app, com.mirenor.client.http.DataApi.register(app));
    }

    private static View find(View root, int id) {
        return root.findViewById(id);
    }

    /** The views under root with that id and text. */
    private static java.util.List<View> find(View root, int id, String text, java.util.List<View> out) {
        // A view matches only when both its id and its text are equal; the cast assumes any view
        // with that id is a TextView and would throw ClassCastException otherwise.
        if (root.getId() == id && ((TextView) root).getText().toString().equals(text)) {
            out.add(root);
        }
        // Recurses depth first through every ViewGroup child, so matches come back in tree order;
        // out is shared across the recursion and returned.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            find(((ViewGroup) root).getChildAt(i), id, text, out);
        }
        return out;
    }

    /** Idles the main looper until the view with that id and text shows under root (up to a minute, on a loaded machine). */
    private static View await(View root, int id, String text) throws Exception {
        // Up to 1200 rounds of a 50 ms sleep plus 50 ms of looper time, about a minute. If the
        // view is still absent, get(0) throws IndexOutOfBoundsException and fails the test.
        for (int i = 0; i < 1200 && find(root, id, text, new java.util.ArrayList<>()).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return find(root, id, text, new java.util.ArrayList<>()).get(0);
    }

    private static HongbaoActivity openHongbao(Application app) throws Exception {
        // Phone-state and storage permissions are granted before the screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register(app);
        // visible() attaches the views and lays them out, which scratch needs for a nonzero card
        // size.
        return Robolectric.buildActivity(HongbaoActivity.class).setup().visible().get();
    }

    /** Opens the card whose tile shows that prize and scratches it all, until the result text shows. */
    private static void scratch(View root, String prize, int resultId, String result) throws Exception {
        // The prize text sits inside the tile; the loop climbs to the first ancestor with a click
        // listener, which is the view that opens the card.
        View card = await(root, R.id.tv_view_card_reward_count, prize);
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        scratch(root, resultId, result);
    }

    /** Scratches all over the card open on the scratch screen, until the result text shows. */
    private static void scratch(View root, int resultId, String result) throws Exception {
        View ggl = null;
        // Waits up to 100 steps of 50 ms for view_ggl to exist and have a width; find returns null
        // until it is in the tree.
        for (int i = 0; i < 100 && ((ggl = find(root, R.id.view_ggl)) == null || ggl.getWidth() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One stroke, all stamped with the same uptime: down at the top-left corner, a move to
        // (width, height) and up there, covering the whole card in one diagonal.
        long now = android.os.SystemClock.uptimeMillis();
        ggl.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        ggl.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, ggl.getWidth(), ggl.getHeight(), 0));
        ggl.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, ggl.getWidth(), ggl.getHeight(), 0));

        // the frames drawn once the scratch is checked (off the main thread) show the result
        for (int i = 0; i < 200 && find(root, resultId, result, new java.util.ArrayList<>()).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each round draws the card onto a fresh ARGB_8888 bitmap of its size. After at most
            // 200 rounds (about 10 seconds of sleep), await gives the result up to another minute.
            ggl.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(ggl.getWidth(), ggl.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        }
        assertEquals(View.VISIBLE, await(root, resultId, result).getVisibility());
    }

    @Test
    public void winningCardIsShownWonAndDoubled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View root = openHongbao(app).getWindow().getDecorView();
        // the 100-coin card, scratched
        scratch(root, "100", R.id.tv_result_ok_content, "100金币");
        // Polls the server until remainCoin reads 100, at most 100 tries 50 ms apart, so the
        // doubling below starts from the recorded win.
        for (int i = 0; i < 100 && !"100".equals(get(call((DataController.DataCallback<RewardInfo> cb)
                -> DataController.getInstance().loadRewardResult(app, cb))).remainCoin); i++) {
            Thread.sleep(50);
        }
        // the reward video doubles it
        await(root, R.id.btn_try_again, "看视频奖励翻倍").performClick();
        await(root, R.id.tv_ok_title, "奖励翻倍，得 ");
        // After the doubling, the server's balance must read 200, twice the 100 won.
        assertEquals("200", get(call((DataController.DataCallback<RewardInfo> cb)
                -> DataController.getInstance().loadRewardResult(app, cb))).remainCoin);
    }

    @Test
    public void cardOpenedAfterAGroupsCountdownEndedShowsItsScratchCard() throws Exception {
        // the countdown ticks on its own thread; the open group's last tick runs once the card page is laid out
        java.lang.reflect.Field timer = com.mirenor.client.view.CardView.class.getDeclaredField("mTimerHandler");
        timer.setAccessible(true);
        Looper timerLooper = ((android.os.Handler) timer.get(null)).getLooper();
        shadowOf(timerLooper).pause();
        View root = openHongbao(RuntimeEnvironment.getApplication()).getWindow().getDecorView();
        await(root, R.id.tv_view_card_reward_count, "100");
        // The main looper is idled before the timer is released, so the held ticks run against a
        // laid-out card page.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(timerLooper).unPause();
        scratch(root, "100", R.id.tv_result_ok_content, "100金币");
    }

    @Test
    public void goodsDetailOpensItsTradePageWithTheUsersToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View root = openHongbao(app).getWindow().getDecorView();
        View view = null;
        // The coin entry appears only once the screen's data has loaded, so this waits up to 100
        // rounds for it.
        for (int i = 0; i < 100 && (view = find(root, R.id.ll_coin_view)) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        view.performClick();
        // scrolled to the third goods
        await(root, R.id.tv_goods_title, "充电宝");
        ((android.widget.ListView) find(root, R.id.lv_coin_exchange_goods)).setSelection(2);
        // The loop header does all the work: it climbs from the title to the first ancestor with a
        // click listener.
        for (view = await(root, R.id.tv_goods_title, "雨伞"); !view.hasOnClickListeners(); view = (View) view.getParent()) {
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((android.webkit.WebView) find(root, R.id.goods_web_view)).getLastLoadedUrl();
        // The page URL ends with goodsId=3, the third goods.
        assertTrue(url, url.endsWith("&goodsId=3"));
        // The WebView cookie for that URL must carry the token stored by register under x-token.
        assertEquals("x-token=" + Token.getInstance().getToken(app), android.webkit.CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void hongbaoScreenShowsTheCardGroupsAndBalances() throws Exception {
        View root = openHongbao(RuntimeEnvironment.getApplication()).getWindow().getDecorView();
        ViewGroup groups = null;
        // Reads the group container each round until it has children; both groups the server
        // returns must show.
        for (int i = 0; i < 100 && (groups == null || groups.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            groups = (ViewGroup) find(root, R.id.ll_card_group_view);
        }
        assertEquals(2, groups.getChildCount());
        // A new user's cash balance shows as 0.00, with two decimals.
        assertEquals("0.00", ((TextView) find(root, R.id.tv_cash_show_count)).getText().toString());
    }

    @Test
    public void coinsEarnedDoubledOnceAndSpent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No screen here: the test registers, then calls DataController directly.
        register(app);
        DataController dc = DataController.getInstance();
        get(call((DataController.DataCallback<String> cb) -> dc.willOpenHb(app, "hb3", cb)));
        get(call((DataController.DataCallback<String> cb) -> dc.ackHbOpenResult(app, "hb3", cb)));
        // Announcing hb3 with willOpenHb and then acknowledging it credits its prize: remainCoin
        // reads 100.
        assertEquals("100", get(call((DataController.DataCallback<RewardInfo> cb) -> dc.loadRewardResult(app, cb))).remainCoin);

        get(call((DataController.DataCallback<String> cb) -> dc.reqHbDouble(app, "hb3", cb)));
        // A second doubling of the same card fails with "remote server error", and the balance
        // stays at 200, the one doubling.
        assertTrue(error(call((DataController.DataCallback<String> cb) -> dc.reqHbDouble(app, "hb3", cb))).contains("remote server error"));
        assertEquals("200", get(call((DataController.DataCallback<RewardInfo> cb) -> dc.loadRewardResult(app, cb))).remainCoin);

        // an opened card can't be acknowledged twice
        assertTrue(error(call((DataController.DataCallback<String> cb) -> dc.ackHbOpenResult(app, "hb3", cb))).contains("remote server error"));
        // goods 1 costs 500 coins, more than the 200 held; goods 3 costs 200
        assertTrue(error(call((DataController.DataCallback<String> cb) -> dc.tradeGoods(app, "1", cb))).contains("金币不足"));
        get(call((DataController.DataCallback<String> cb) -> dc.tradeGoods(app, "3", cb)));
        // Trading goods 3 spends all 200 coins: remainCoin drops to 0 while coinSum still reads
        // 200.
        RewardInfo reward = get(call((DataController.DataCallback<RewardInfo> cb) -> dc.loadRewardResult(app, cb)));
        assertEquals("0", reward.remainCoin);
        assertEquals("200", reward.coinSum);
    }

    @Test
    public void cashIsShownInYuanAndACardWithoutAPrizeIsLost() throws Exception {
        View root = openHongbao(RuntimeEnvironment.getApplication()).getWindow().getDecorView();
        await(root, R.id.tv_view_card_reward_count, "0.50"); // the 50-cent card
        // The card's tile shows "0" as its prize, and scratching it gives the no-win title.
        scratch(root, "0", R.id.tv_result_title, "很遗憾，未中奖");
        await(root, R.id.tv_result_failed_content, "0个幸运币");

        // lost at the first scratch: shared, the same card opens again, once
        View ggl = find(root, R.id.view_ggl);
        await(root, R.id.btn_try_again, "分享好友，再刮一次").performClick();
        // Waits for view_ggl to be a different instance, compared by reference, which shows the
        // same card was opened again.
        for (int i = 0; i < 200 && find(root, R.id.view_ggl) == ggl; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The reopened card is scratched a second time; its result offers a different button text,
        // since the reopening is spent.
        scratch(root, R.id.btn_try_again, "继续刮");
        // The server now refuses willOpenHb for hb6 with the message asserted.
        assertTrue(error(call((DataController.DataCallback<String> cb) -> DataController.getInstance()
                .willOpenHb(RuntimeEnvironment.getApplication(), "hb6", cb))).contains("已刮开"));
    }

    @Test
    public void cashOutPanelListsOnlyCashOuts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View root = openHongbao(app).getWindow().getDecorView();
        DataController dc = DataController.getInstance();
        get(call((DataController.DataCallback<String> cb) -> dc.getCashByVoucher(app, "WELCOME1", cb)));
        get(call((DataController.DataCallback<String> cb) -> dc.updateUserInfo(app, "张三", "zhangsan@example.com", cb)));
        get(call((DataController.DataCallback<String> cb) -> dc.reqCashOut(app, 50, cb)));
        // A voucher credit, an account setting and a cash-out of 50 come first, so the history
        // holds one record that is not a cash-out and one that is.
        View view = null;
        for (int i = 0; i < 100 && (view = find(root, R.id.ll_cash_view)) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        view.performClick();
        await(root, R.id.tv_get_cash_history, "提现记录").performClick();
        // the 兑换码 record is not a cash-out
        android.widget.ListView list = (android.widget.ListView) find(root, R.id.lv_detail_coin_history);
        // Waits for the cash-out row to render before counting; the adapter must hold only that
        // one record.
        await(list, R.id.tv_reward_title, "提现");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void cashOutBeyondTheBalanceTellsTheUserItFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View root = openHongbao(app).getWindow().getDecorView();
        // an account set, and no cash yet
        get(call((DataController.DataCallback<String> cb) -> DataController.getInstance().updateUserInfo(app, "张三", "zhangsan@example.com", cb)));
        // The account is stored before the cash view opens, so the cash-out page later shows it.
        UserTestSupport.idleUntil(() -> find(root, R.id.ll_cash_view) != null);
        find(root, R.id.ll_cash_view).performClick();
        UserTestSupport.idleUntil(() -> find(root, R.id.btn_get_cash) != null);
        find(root, R.id.btn_get_cash).performClick();
        await(root, R.id.tv_setting_ali_pay, "zhangsan@example.com");
        // An amount option is picked and submitted with no cash held, and the test waits until the
        // failure toast is the latest one.
        find(root, R.id.tv_cash_self_1).performClick();
        find(root, R.id.btn_get_cash_to_self).performClick();
        UserTestSupport.idleUntil(() -> "提现失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
