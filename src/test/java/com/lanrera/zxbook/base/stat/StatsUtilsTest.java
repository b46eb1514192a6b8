/*
 * Checks how StatsUtils passes calls on to its StatSink objects. Two recording sinks write one
 * tagged line per call into a shared list, so the list shows both which sink heard a call and in
 * what order. The test adds the first sink twice and then a second sink. It fires an event, a page
 * start, a resume and a page end, and compares the whole list in one assertion.
 */
package com.lanrera.zxbook.base.stat;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Every added sink hears each event, page and resume once, in the order the sinks were added. */
@RunWith(RobolectricTestRunner.class)
public class StatsUtilsTest {

    @Test
    public void sinksHearEachCallOnceAndInOrder() {
        List<String> heard = new ArrayList<>();
        RecordingSink first = new RecordingSink("a", heard);
        StatsUtils.addStat(first);
        // Adding the same sink again must not register it twice: the expected list below holds a
        // single "a" line per call.
        StatsUtils.addStat(first);
        StatsUtils.addStat(new RecordingSink("b", heard));

        StatsUtils.trackEvent("app_start");
        StatsUtils.dispatchPageStart("main");
        StatsUtils.onResume(RuntimeEnvironment.getApplication());
        StatsUtils.dispatchPageStop("main");

        assertEquals(Arrays.asList("a event app_start", "b event app_start", "a start main", "b start main",
                "a resume", "b resume", "a end main", "b end main"), heard);
    }

    private static class RecordingSink implements StatSink {
        private final String name;
        private final List<String> heard;

        RecordingSink(String name, List<String> heard) {
            this.name = name;
            this.heard = heard;
        }

        @Override public void onResume(Context context) { heard.add(name + " resume"); }
        @Override public void onPageStart(String pageName) { heard.add(name + " start " + pageName); }
        @Override public void onPageEnd(String pageName) { heard.add(name + " end " + pageName); }
        // the reader that App starts in every test reports its own requests (request_*) to the sinks as well
        @Override public void logEvent(String event, String pageName, Map<String, String> extras) {
            // Filtering on the prefix keeps the compared list the same however many requests the
            // started reader makes during the test.
            if (!event.startsWith("request_")) {
                heard.add(name + " event " + event);
            }
        }
        /**
         * Levelled and delayed events and release record nothing, so they can never appear in the
         * compared list.
         */
        @Override public void logEventWithLevel(String event, String pageName, Map<String, String> extras, int level) { }
        @Override public void release(Context context) { }
        @Override public void logEventDelayed(String event, String pageName, Map<String, String> extras) { }
    }
}
