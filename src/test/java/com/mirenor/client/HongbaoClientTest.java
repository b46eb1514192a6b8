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
import com.mirenor.client.bean.info.RewardInfo;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.controller.Token;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** The red-packet client driven by its DataController against the stand-in red-packet server. */
@RunWith(RobolectricTestRunner.class)
public class HongbaoClientTest {
    @BeforeClass
    public static void backend() {
        com.lanrera.testing.TestBackend.start();
    }

    /** Result or error of one DataController call. */
    private static <T> CompletableFuture<T> call(java.util.function.Consumer<DataController.DataCallback<T>> request) {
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
        return future.get(10, TimeUnit.SECONDS);
    }

    private static String error(CompletableFuture<?> future) throws Exception {
        try {
            future.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            return e.getCause().getMessage();
        }
        return null;
    }

    private static void register(Application app) throws Exception {
        Client.init(app, "", "");
        for (int i = 0; i < 100 && Token.getInstance().getToken(app).isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    private static View find(View root, int id) {
        return root.findViewById(id);
    }

    @Test
    public void hongbaoScreenShowsTheCardGroupsAndBalances() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register(app);
        HongbaoActivity activity = Robolectric.buildActivity(HongbaoActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        ViewGroup groups = null;
        for (int i = 0; i < 100 && (groups == null || groups.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            groups = (ViewGroup) find(root, R.id.ll_card_group_view);
        }
        assertEquals(2, groups.getChildCount());
        assertEquals("0.00", ((TextView) find(root, R.id.tv_cash_show_count)).getText().toString());
    }

    @Test
    public void coinsEarnedDoubledOnceAndSpent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        register(app);
        DataController dc = DataController.getInstance();
        get(call((DataController.DataCallback<String> cb) -> dc.willOpenHb(app, "hb3", cb)));
        get(call((DataController.DataCallback<String> cb) -> dc.ackHbOpenResult(app, "hb3", cb)));
        assertEquals("100", get(call((DataController.DataCallback<RewardInfo> cb) -> dc.loadRewardResult(app, cb))).remainCoin);

        get(call((DataController.DataCallback<String> cb) -> dc.reqHbDouble(app, "hb3", cb)));
        assertTrue(error(call((DataController.DataCallback<String> cb) -> dc.reqHbDouble(app, "hb3", cb))).contains("remote server error"));
        assertEquals("200", get(call((DataController.DataCallback<RewardInfo> cb) -> dc.loadRewardResult(app, cb))).remainCoin);

        // an opened card can't be acknowledged twice
        assertTrue(error(call((DataController.DataCallback<String> cb) -> dc.ackHbOpenResult(app, "hb3", cb))).contains("remote server error"));
        // goods 1 costs 500 coins, more than the 200 held; goods 3 costs 200
        assertTrue(error(call((DataController.DataCallback<String> cb) -> dc.tradeGoods(app, "1", cb))).contains("金币不足"));
        get(call((DataController.DataCallback<String> cb) -> dc.tradeGoods(app, "3", cb)));
        RewardInfo reward = get(call((DataController.DataCallback<RewardInfo> cb) -> dc.loadRewardResult(app, cb)));
        assertEquals("0", reward.remainCoin);
        assertEquals("200", reward.coinSum);
    }
}
