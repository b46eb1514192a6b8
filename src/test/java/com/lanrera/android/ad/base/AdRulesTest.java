/*
 * Checks two rules of ad selection through the public ad classes. An AdGroup stops offering a
 * source once that source's share of the group's frequency has been shown. A feed load that fails
 * on its first slot id is retried on the next id, so the listener sees only the success. Each test
 * starts from AdTestEnv.start, so event counts cover only the test's own load. The group and item
 * helpers build groups that are open at any time and carry a single frequency attribute.
 */
package com.lanrera.android.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.Attr;
import com.lanrera.android.ad.base.config.Item;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.config.SourceType;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules the loads rest on: frequency caps per source, retry then skip before a failure reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Before
    public void setUp() {
        // Runs before every test, so the provider and the stats sink are in place and EVENTS holds
        // only what the test itself causes.
        AdTestEnv.start();
    }

    @Test
    public void aSourceIsDroppedOnceItsShareOfTheFrequencyIsShown() {
        // Frequency 4 split 50/50 gives each source a share of 2 shows: after two FISH shows only
        // GDT may be picked, and after two GDT shows nothing is left.
        AdGroup group = group("cap", "4", item(AdCode.FISH, 50), item(AdCode.GDT, 50));
        AdRuleConfigManager rules = AdRuleConfigManager.getInstance();
        rules.addShowTime(group, AdCode.FISH);
        rules.addShowTime(group, AdCode.FISH);
        // Repeating the pick twenty times checks that FISH is excluded outright rather than merely
        // losing one weighted choice.
        for (int i = 0; i < 20; i++) {
            assertEquals(AdCode.GDT, group.getAdCode());
        }
        rules.addShowTime(group, AdCode.GDT);
        rules.addShowTime(group, AdCode.GDT);
        // With both shares used up, the group yields null instead of a source.
        assertNull(group.getAdCode());
    }

    @Test
    public void aFailedFeedIsRetriedWithTheNextSlotIdUnseenByTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdRuleConfig rule = new AdRuleConfig();
        rule.positionCode = PositionCode.free_interstitial;
        // the first slot id is one the network has no ad for; each request takes the next id
        rule.adGroups = Arrays.asList(group("retry", "100", item(AdCode.FISH, 100)));
        // The comma-separated list holds two slot ids, and FISH at rate 100 is the only item, so
        // the retry can only move along this list to fish_feed_free.
        rule.adGroups.get(0).attrs.add(new Attr("fishSlotIdArray", ",fish_feed_free"));
        FeedAdConfig config = new FeedAdConfig();
        config.setActivity(activity);
        config.setAdRuleConfig(rule);
        // Allows exactly one retry, which is what reaching the second slot id needs.
        config.setMaxRetryTimes(1);
        List<String> calls = new ArrayList<>();
        config.setListener(new ZXFeedAdListener() {
            public void onAdViewCreated(List<View> views, AdRequest request) { }
            public void onAdFreeClicked() { }
            public void onAdRequest() { }
            // getAdSlotId is read when the callback runs, so it reports the id the successful
            // retry used, not the first.
            public void onAdRequestSuccess(AdRequest adRequest) { calls.add("success " + config.getAdSlotId()); }
            public void onAdRequestError(int errorCode, String errorMsg, AdRequest adRequest) { calls.add("error " + errorCode); }
            public void onAdStats(String eventName, Map<String, String> extras) { }
            public void onAdExposed() { }
            public void onAdClicked() { }
        });
        AdLoader.load(config);
        // Idling the main looper runs the posted load and retry callbacks before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success fish_feed_free"), calls);
        // The failed first request still emits one ad_error stats event, and both requests emit
        // ad_request, though the listener saw only the success.
        assertEquals(1, AdTestEnv.EVENTS.stream().filter(e -> e.startsWith("ad_error@")).count());
        assertEquals(2, AdTestEnv.EVENTS.stream().filter(e -> e.startsWith("ad_request@")).count());
    }

    private static AdGroup group(String name, String frequency, Item... items) {
        AdGroup group = new AdGroup();
        group.sourceType = SourceType.SDK;
        // orderNo comes from the name's hash, so groups built with different names get different
        // orders.
        group.orderNo = name.hashCode();
        group.startTime = 0;
        // The window from 0 to Long.MAX_VALUE keeps the group active at any clock time.
        group.endTime = Long.MAX_VALUE;
        // A mutable list, so a test can append more attributes, as the retry test does with its
        // slot id list.
        group.attrs = new ArrayList<>(Arrays.asList(new Attr("frequency", frequency)));
        group.items = Arrays.asList(items);
        return group;
    }

    private static Item item(AdCode code, int rate) {
        Item item = new Item();
        item.adCode = code;
        item.rate = rate;
        return item;
    }
}
