/*
 * Tests AdStrategyConfig against the ad test environment. A new config fetches strategies
 * asynchronously, and the tests poll it while idling the main looper. persist() caches the
 * strategies in shared preferences. A later config reads that cache or, when the last-update time
 * is old, refetches and merges today's exposure counts. The default time zone, changed by one
 * test, is restored after each.
 */
package com.lanrera.zxbook.reader.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrera.android.ad.base.AdTestEnv;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reading ad strategy: fetched from the server, cached, and today's exposures kept across a refresh. */
@RunWith(RobolectricTestRunner.class)
public class AdStrategyConfigTest {
    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }


    @Before
    public void setUp() {
        AdTestEnv.start();
    }

    @Test
    public void strategyIsFetchedPerBookTypeAndCached() {
        AdStrategyConfig config = new AdStrategyConfig();
        AdStrategyBean online = await(config, AdStrategyBean.BookType.onlineBook);
        AdStrategyBean.Strategy.Stage first = online.strategyList.get(0).stageList.get(0);
        assertEquals(PositionCode.interstitial, first.positionCode);
        assertEquals(AdStrategyBean.FrequencyUnit.page, first.frequencyUnit);
        assertEquals(AdStrategyBean.AdType.window, online.strategyList.get(1).type);
        // The local-book strategy arrives with the same fetch, with id 2 against the online book's
        // 1.
        assertEquals(2, config.getBookStrategy(AdStrategyBean.BookType.localBook).id);

        config.persist();
        AdStrategyConfig cached = new AdStrategyConfig();
        // Read right after construction with no idling, so the id must come from the persisted
        // cache rather than a fetch.
        assertEquals(1, cached.getBookStrategy(AdStrategyBean.BookType.onlineBook).id);
    }

    @Test
    public void todaysExposuresSurviveARefresh() {
        AdStrategyConfig config = new AdStrategyConfig();
        await(config, AdStrategyBean.BookType.onlineBook).strategyList.get(0).hasExposed = 3;
        config.persist();
        // the cache is past the update interval: a new config refetches and merges today's counts. The zone puts
        // local noon at this hour, so that 21 minutes ago is still today whenever the test runs.
        long hour = System.currentTimeMillis() / 3600000 % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", 12 - hour)));
        SharedPrefsUtil.putLong2("key_ad_last_update_time", System.currentTimeMillis() - 21 * 60 * 1000);
        AdStrategyConfig refreshed = new AdStrategyConfig();
        for (int i = 0; i < 100 && refreshed.getBookStrategy(AdStrategyBean.BookType.onlineBook) == null; i++) {
            idle();
        }
        // The cached strategy can be present before the refetch lands, so awaitFetch() gives the
        // fetch and its merge time to finish.
        awaitFetch();
        assertEquals(3, refreshed.getBookStrategy(AdStrategyBean.BookType.onlineBook).strategyList.get(0).hasExposed);
        // Only the online strategy had exposures set, so the local one stays at 0 after the merge.
        assertEquals(0, refreshed.getBookStrategy(AdStrategyBean.BookType.localBook).strategyList.get(0).hasExposed);
    }

    private static AdStrategyBean await(AdStrategyConfig config, AdStrategyBean.BookType type) {
        // At most 100 rounds of 50 ms, about 5 s, before the non-null assertion fails.
        for (int i = 0; i < 100 && config.getBookStrategy(type) == null; i++) {
            idle();
        }
        AdStrategyBean bean = config.getBookStrategy(type);
        assertNotNull(bean);
        return bean;
    }

    /** Lets a request on the io scheduler finish and deliver on the main looper. */
    private static void awaitFetch() {
        // A fixed 20 rounds, about 1 s of wall time, with no condition that ends them earlier.
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }

    private static void idle() {
        try {
            // The sleep lets background threads progress; the idle then runs what they posted to
            // the main thread.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
