/*
 * Drives AdLoader through the feed, reward-video, splash, own-splash and banner forms and through
 * two failure paths. For each, it checks the order of listener callbacks, the stats AdTestEnv
 * records and the show counts AdRuleConfigManager keeps. setUp starts AdTestEnv, forces a rule
 * fetch and builds an activity before every test. Every listener is an inner class appending to
 * the shared calls list, so each expected string lists callbacks in arrival order. idle runs
 * posted main-looper work, and sleepAndIdle adds 50 ms of real time for work done off the main
 * thread.
 */
package com.lanrera.android.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.ZXBannerAdListener;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.FirstScreenAd;
import com.lanrera.android.ad.base.config.Item;
import com.lanrera.android.ad.base.config.SourceType;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdConfig;
import com.lanrera.android.ad.base.interaction.InteractionAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.ad.base.video.RewardVideoAdConfig;
import com.lanrera.android.ad.base.video.ZXRewardVideoAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Each ad form, loaded through AdLoader with the rules the ad server gives, reaches the caller's listener and the stats. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadTest {
    /**
     * Starts empty in every test, because JUnit creates a new instance for each test method; the
     * inner listeners append to it.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        AdTestEnv.start();
        // Forces the rules to be fetched again, so each test reads the rules AdTestEnv serves.
        AdRuleConfigManager.getInstance().forceUpdateConfig();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void adConfigIsFetchedAndCached() {
        AdRuleConfig config = AdRuleConfigManager.getInstance().getAdConfig(PositionCode.reward_video);
        assertNotNull(config);
        assertEquals(AdCode.FISH, config.getAdGroup().getAdCode());
        // The reward_video rule must name FISH as its network, with fish_reward_video as the first
        // REWARD_VIDEO slot id.
        assertEquals("fish_reward_video", config.getAdGroup().getSlotId(AdCode.FISH, ZxAdSlot.REWARD_VIDEO, false).get(0));
    }

    @Test
    public void feedAdShowsItsViewAndCountsTheExposure() {
        FeedAdConfig config = new FeedAdConfig();
        config.setActivity(activity);
        config.setPositionCode(PositionCode.interstitial);
        List<View> views = new ArrayList<>();
        config.setListener(new FeedListener() {
            @Override
            public void onAdViewCreated(List<View> adViews, AdRequest request) {
                views.addAll(adViews);
            }
        });
        AdRuleConfigManager rules = AdRuleConfigManager.getInstance();
        // Reads the FISH show count before loading, so the final check is relative: one exposure
        // adds exactly one, whatever earlier tests counted.
        int shown = rules.getShowTime(rules.getAdConfig(PositionCode.interstitial).getAdGroup(), AdCode.FISH);
        AdLoader.load(config);
        // After this idle the view has been delivered; exposure is asserted only after it is
        // attached below.
        idle();
        assertEquals(1, views.size());
        FrameLayout parent = new FrameLayout(activity);
        // Attaching the view to a parent, then idling, is followed by the exposed callback, the
        // ad_exposed stat and the higher show count.
        parent.addView(views.get(0));
        idle();
        assertEquals("[request, success, exposed]", calls.toString());
        assertTrue(AdTestEnv.EVENTS.contains("ad_exposed@null"));
        // config.getAdGroup() is read after the load, when AdLoader has filled it in.
        assertEquals(shown + 1, rules.getShowTime(config.getAdGroup(), AdCode.FISH));
    }

    @Test
    public void rewardVideoPlaysAndRewards() {
        RewardVideoAdConfig config = new RewardVideoAdConfig();
        config.setActivity(activity);
        config.setPositionCode(PositionCode.reward_video);
        config.setListener(new VideoListener());
        AdLoader.load(config);
        idle();
        // One idle runs the whole reward-video flow, and the six callbacks must come in exactly
        // this order.
        assertEquals("[request, success, exposed, complete, reward, close]", calls.toString());
    }

    @Test
    public void splashShowsInTheContainerThenDismisses() {
        FrameLayout container = new FrameLayout(activity);
        SplashAdConfig config = new SplashAdConfig();
        config.setActivity(activity);
        config.setContainer(container);
        config.setPositionCode(PositionCode.first);
        config.setListener(new SplashListener());
        AdLoader.load(config);
        idle();
        assertTrue(container.getChildCount() > 0);
        // Advancing the looper by 6 s lets the splash run its course, so the dismissed callback
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[request, success, exposed, dismissed]", calls.toString());
    }

    @Test
    public void ownSplashShowsTheServersImageThenTimesOut() {
        FrameLayout container = new FrameLayout(activity);
        // Unlike the other splash test, this container is put on screen as the activity's content.
        activity.setContentView(container);
        // The rule is built by hand and passed with setAdRuleConfig: a SELF group with one ZX item
        // at rate 100 and one first-screen ad, with end times of Long.MAX_VALUE so nothing has
        // expired.
        FirstScreenAd ad = new FirstScreenAd();
        // a plain placeholder picture: a 16x16 blue square
        ad.imageUrl = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGOwr99PEmIY1TCqYfhqAAANOX0QsekhDQAAAABJRU5ErkJggg==";
        ad.imageRedirectUrl = "https://reader.example/welfare";
        // A stay of 3 s is why advancing the looper 4 s below is enough for the time-over
        // callback.
        ad.staySeconds = 3;
        ad.endTime = Long.MAX_VALUE;
        AdGroup group = new AdGroup();
        group.sourceType = SourceType.SELF;
        group.endTime = Long.MAX_VALUE;
        group.items = new ArrayList<>();
        Item item = new Item();
        item.adCode = AdCode.ZX;
        item.rate = 100;
        group.items.add(item);
        group.firstScreenAds = Collections.singletonList(ad);
        AdRuleConfig rule = new AdRuleConfig();
        rule.positionCode = PositionCode.first;
        rule.adGroups = Collections.singletonList(group);
        SplashAdConfig config = new SplashAdConfig();
        config.setActivity(activity);
        config.setContainer(container);
        config.setAdRuleConfig(rule);
        config.setListener(new SplashListener());
        AdLoader.load(config);
        // Polls up to 100 rounds of real sleep plus idle, about 5 s, because the image loads off
        // the main thread before the exposed callback.
        for (int i = 0; i < 100 && !calls.contains("exposed"); i++) {
            sleepAndIdle();
        }
        assertEquals("[request, success, exposed]", calls.toString());
        // Clicking the image adds "self clicked"; 4 s later "time over" follows, and no dismissed
        // callback appears.
        container.findViewById(R.id.self_ad_iv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("[request, success, exposed, self clicked, time over]", calls.toString());
        assertTrue(AdTestEnv.EVENTS.contains("ad_exposed@null"));
    }

    @Test
    public void bannerShowsItsView() {
        BannerAdConfig config = new BannerAdConfig();
        config.setActivity(activity);
        config.setPositionCode(PositionCode.reader_bottom_banner);
        List<View> views = new ArrayList<>();
        config.setListener(new BannerListener() {
            @Override
            public void onAdViewCreated(List<View> adViews, AdRequest request) {
                views.addAll(adViews);
            }
        });
        AdLoader.load(config);
        idle();
        assertEquals(1, views.size());
        assertEquals("[request, success, exposed]", calls.toString());
    }

    @Test
    public void aPositionWithoutRulesFailsToTheListener() {
        FeedAdConfig config = new FeedAdConfig();
        config.setActivity(activity);
        config.setPositionCode(PositionCode.reader_bottom_banner_local);
        config.setListener(new FeedListener());
        // This position has no rule, so the only callback is an error with AD_RULE_CONFIG_IS_NULL,
        // with no request callback first; the returned request is released at the end.
        AdRequest request = AdLoader.load(config);
        idle();
        assertEquals("[error " + ZxAdError.AD_RULE_CONFIG_IS_NULL.code + "]", calls.toString());
        request.release();
    }

    @Test
    public void formsTheNetworkDoesNotOfferFailToTheListener() {
        InteractionAdConfig interaction = new InteractionAdConfig();
        interaction.setActivity(activity);
        interaction.setPositionCode(PositionCode.ad_task);
        interaction.setListener(new BaseListener());
        // Both the interaction and the full-screen video form fail with AD_LOADER_IS_NULL, and
        // each failure also records one ad_error stat, two in total.
        AdLoader.load(interaction);
        FullScreenVideoAdConfig video = new FullScreenVideoAdConfig();
        video.setActivity(activity);
        video.setPositionCode(PositionCode.fullscreen_video);
        video.setListener(new BaseListener());
        AdLoader.load(video);
        idle();
        int code = ZxAdError.AD_LOADER_IS_NULL.code;
        assertEquals("[error " + code + ", error " + code + "]", calls.toString());
        assertEquals(2, AdTestEnv.EVENTS.stream().filter(e -> e.startsWith("ad_error@")).count());
    }

    /**
     * Wraps InterruptedException in an unchecked exception, so the polling loop needs no throws
     * clause.
     */
    private static void sleepAndIdle() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records the callbacks all forms share; onAdStats records nothing, because stats are checked
     * through AdTestEnv.EVENTS instead.
     */
    private class BaseListener implements AdListener {
        public void onAdRequest() { calls.add("request"); }
        public void onAdRequestSuccess(AdRequest adRequest) { calls.add("success"); }
        public void onAdRequestError(int errorCode, String errorMsg, AdRequest adRequest) { calls.add("error " + errorCode); }
        public void onAdStats(String eventName, Map<String, String> extras) { }
        public void onAdExposed() { calls.add("exposed"); }
        public void onAdClicked() { calls.add("clicked"); }
    }

    /**
     * Adds nothing to calls; tests that need the views override onAdViewCreated.
     */
    private class FeedListener extends BaseListener implements ZXFeedAdListener {
        public void onAdViewCreated(List<View> views, AdRequest request) { }
        public void onAdFreeClicked() { }
    }

    private class BannerListener extends BaseListener implements ZXBannerAdListener {
        public void onAdViewCreated(List<View> adViews, AdRequest request) { }
        public void onDislikeConfirmClick() { }
    }

    /**
     * Logs the video callbacks, so the reward flow's order can be checked; a "video error" or
     * "skip" entry would break the expected strings.
     */
    private class VideoListener extends BaseListener implements ZXRewardVideoAdListener {
        public void onAdClose() { calls.add("close"); }
        public void onVideoComplete() { calls.add("complete"); }
        public void onVideoError() { calls.add("video error"); }
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) { calls.add("reward"); }
        public void onAdSkip() { calls.add("skip"); }
    }

    /**
     * The splash tests tell the network splash from the own splash by dismissed versus self
     * clicked and time over.
     */
    private class SplashListener extends BaseListener implements ZXSplashAdListener {
        public void onADDismissed() { calls.add("dismissed"); }
        public void onAdSkip() { calls.add("skip"); }
        public void onAdTimeOver() { calls.add("time over"); }
        public void onSelfAdClicked(String targetUri) { calls.add("self clicked"); }
    }
}
