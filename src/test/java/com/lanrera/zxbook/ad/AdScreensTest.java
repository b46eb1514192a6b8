/*
 * Opens each of the reader's ad screens through the same URI handlers the welfare pages use, and
 * checks what they show and what they report back. setUp starts the ad test environment, forces a
 * rule fetch, builds a plain host activity and subscribes a listener to the shared
 * HybridEventDispatcher. tearDown unsubscribes it so the singleton does not keep feeding earlier
 * tests' lists. openTask builds an ad_task route from a type, task JSON and rules serialized from
 * AdRuleConfigManager. next starts whatever activity the route launched, and idle advances the
 * main looper by two seconds.
 */
package com.lanrera.zxbook.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.android.ad.base.AdTestEnv;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoFinishListener;
import com.lanrera.zxbook.ad.task.ReadTaskFragment;
import com.lanrera.zxbook.common.router.booklist.AdTaskUriHandler;
import com.lanrera.zxbook.common.router.booklist.RewardVideoUriHandler;
import com.lanrera.zxbook.hybrid.event.HybridEventDispatcher;
import com.lanrera.zxbook.hybrid.event.HybridEventListener;
import com.lanrera.zxbook.splash.SplashActivity;
import com.lanrera.zxbook.utils.CtaHelper;
import com.lanrera.zxbook.view.addialog.AdFloatDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The reader's ad screens, opened the way the welfare pages open them (their routes), with the Fish stand-in's ads. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    /**
     * Duration 0; showTips "done" is the text the finished ad task is expected to show.
     */
    private static final String TASK = "{\"duration\":0,\"loadingTips\":\"loading\",\"showTips\":\"done\"}";
    private final List<String> results = new ArrayList<>();
    /**
     * Each event is kept as "type:key=result"; type 1, key "k" and result 1 give "1:k=1".
     */
    private final HybridEventListener hybrid = (type, key, result) -> results.add(type + ":" + key + "=" + result);
    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        app = AdTestEnv.start();
        AdRuleConfigManager.getInstance().forceUpdateConfig();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        HybridEventDispatcher.getInstance().addListener(hybrid);
    }

    @org.junit.After
    public void tearDown() {
        HybridEventDispatcher.getInstance().removeListener(hybrid);
    }

    @Test
    public void rewardVideoForReadTimeGrantsTheAward() throws Exception {
        List<String> finished = new ArrayList<>();
        // Each finish is recorded as hasReceive, awardTime, the finish flag and the error flag,
        // separated by spaces.
        RewardVideoFinishListener listener = (info, finish, error) -> finished.add(info.hasReceive + " " + info.awardTime + " " + finish + " " + error);
        AdHelper.getInstance().addRewardVideoListener(listener);
        new RewardVideoUriHandler().open(host, Uri.parse("lanrera://com.alvonix.weather/reward_video?source=gain_read_time&fetchAwardInfo=true"));
        ActivityController<? extends Activity> video = next();
        // Up to 50 rounds, each 50 ms of real time plus two seconds of looper time, until the
        // video screen finishes.
        for (int i = 0; i < 50 && !video.get().isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("恭喜获得30分钟免费阅读时长", ShadowToast.getTextOfLatestToast());
        video.destroy();
        // AdHelper is a singleton, so the listener is removed here so that it does not outlive the
        // test.
        AdHelper.getInstance().removeRewardVideoListener(listener);
        // Exactly one finish: award received, awardTime 1800, finished true, error false.
        assertEquals("[true 1800 true false]", finished.toString());
    }

    @Test
    public void adTaskShowsTheAdAndReportsTheTaskDone() throws Exception {
        // Type 1 with the ad_task rule; the rules travel in the route as JSON.
        openTask(1, TASK, JsonUtil.toJson(AdRuleConfigManager.getInstance().getAdConfig(PositionCode.ad_task)));
        ActivityController<? extends Activity> task = next();
        // The real sleep gives background loading time before idle runs the main-thread work it
        // posted.
        Thread.sleep(200);
        idle();
        ViewGroup container = task.get().findViewById(R.id.ad_container);
        // Exactly one ad view was added.
        assertEquals(1, container.getChildCount());
        assertEquals("done", ((TextView) task.get().findViewById(R.id.tips)).getText().toString());
        task.destroy();
        // Key "k" comes from the route, and the task reports result 1.
        assertEquals("[1:k=1]", results.toString());
    }

    @Test
    public void adTaskWithoutAnAdShowsTheRetryState() {
        // a rule with no mix rates: the request fails and the page offers a retry
        openTask(2, TASK, JsonUtil.toJson(AdRuleConfigManager.getInstance().getAdConfig(PositionCode.interstitial)));
        ActivityController<? extends Activity> task = next();
        TextView action = task.get().findViewById(R.id.action);
        // With no ad to show, the action button carries the retry text from resources.
        assertEquals(app.getString(R.string.zx_retry_now), action.getText().toString());
        task.destroy();
        assertEquals("[2:k=2]", results.toString());
    }

    @Test
    public void adSplashShowsTheSplashAdAndReportsItsExposure() {
        // Type 4 with the ad_task_splash rule; any number of views in the container counts as
        // shown.
        openTask(4, TASK, JsonUtil.toJson(AdRuleConfigManager.getInstance().getAdConfig(PositionCode.ad_task_splash)));
        ActivityController<? extends Activity> splash = next();
        ViewGroup container = splash.get().findViewById(R.id.ad_container);
        assertTrue(container.getChildCount() > 0);
        splash.destroy();
        assertEquals("[4:k=1]", results.toString());
    }

    @Test
    public void readerSplashShowsItsAdUntilItEndsThenTheMainScreen() throws Exception {
        // All four permissions are granted so SplashActivity does not stop to ask for any.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION);
        CtaHelper.getInstance().grantPermission();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().visible();
        // the rules are fetched again before the ad loads (on a busy machine that may take a while)
        ViewGroup container = splash.get().findViewById(R.id.ad_container);
        // At most 1500 rounds of 100 ms looper time plus 40 ms real sleep, about a minute of real
        // time, until the ad view is added.
        for (int i = 0; i < 1500 && container.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
        assertEquals(1, container.getChildCount());
        // the ad shown stops the splash's own timer: the splash stays until the ad's five seconds end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds in, with the ad still showing, the splash must still be open.
        assertFalse(splash.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Six seconds in all, past the ad's five, the splash finishes and starts MainActivity.
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void readTaskSplitsTheChapterAroundItsAdSlots() throws Exception {
        // Two ad slots at offsets 20 and 60 split the chapter; the task also carries stay times of
        // 10 and 5.
        String task = "{\"bookId\":1,\"adPosition\":\"20,60\",\"totalStayTime\":10,\"perStayTime\":5,\"title\":\"read\"}";
        openTask(3, task, JsonUtil.toJson(AdRuleConfigManager.getInstance().getAdConfig(PositionCode.ad_task_read)));
        FragmentActivity page = (FragmentActivity) next().get();
        ReadTaskFragment fragment = (ReadTaskFragment) page.getSupportFragmentManager().getFragments().get(0);
        // The chapter loads in the background; this polls until the adapter has items.
        for (int i = 0; i < 50 && fragment.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        // the text up to the line break after offset 20, ad slot, the text up to offset 60 (the chapter's end), ad
        // slot, continue reading
        assertEquals(5, fragment.getAdapter().getItemCount());
    }

    @Test
    public void floatDialogShowsTheMixedAd() {
        ActivityController<FragmentActivity> main = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup so onCreate builds the activity with an AppCompat theme.
        main.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        main.setup();
        AdFloatDialog dialog = new AdFloatDialog();
        dialog.show(main.get().getSupportFragmentManager(), "ad_float_dialog");
        // show() commits a fragment transaction; idling lets it run so the dialog is attached and
        // showing.
        idle();
        assertTrue(((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("ad_float_dialog")).getDialog().isShowing());
        ViewGroup container = dialog.getView().findViewById(R.id.ad_container);
        assertTrue(container.getChildCount() > 0);
    }

    private void openTask(int type, String task, String rules) {
        // task and rules are URI-encoded so their quotes, braces and commas survive as single
        // query values.
        new AdTaskUriHandler().open(host, Uri.parse("lanrera://com.alvonix.weather/ad_task?key=k&type=" + type
                + "&task=" + Uri.encode(task) + "&rules=" + Uri.encode(rules)));
    }

    private ActivityController<? extends Activity> next() {
        // Takes the intent the route started; if the route launched nothing this is null and the
        // lookup below throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            // The intent is passed on so the screen receives the route's data and extras.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            controller.setup().visible();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Advances the main looper's clock by two seconds, running every task that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
