/*
 * Checks that the reader's own event stats upload one batch of at least 50 stored events over
 * Wi-Fi. The test fakes a Wi-Fi network and gives consent, then waits for the fetched settings to
 * switch the stats on. If an earlier test started the stats, it moves them onto this application.
 * Then it runs the reader's start and dispatches events. The backend's recorded requests to the
 * stats host are parsed as batches. The test waits for the batch that holds its own read_time
 * event and for the stored count to drop below 50.
 */
package com.lanrera.android.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrera.android.stat.db.EventDatabase;
import com.lanrera.android.stat.db.EventDbHelper;
import com.lanrera.testing.TestBackend;
import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.UserTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;

/**
 * The reader's own event stats, started by the reader's start when the server's useZxEventV2 setting is on:
 * events wait in the stat database and go to the stats endpoint in one batch once 50 are stored on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void theFiftiethStoredEventSendsTheBatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as a phone names it
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Uploads from earlier tests are counted, so that only later uploads are searched.
        int earlier = uploads().size();
        // the first start fetches the settings (useZxEventV2 on); the next start of the reader starts its own stats
        UserTestSupport.consent();
        waitFor(() -> Config.USE_ZX_STATS.getBooleanValue());
        // the stats are the process's, started once: if an earlier test in this JVM started them with its own app,
        // they are moved to this one (its store, network) and that test's sinks dropped, as a new process has them
        if (ZxStatApi.sContext != null) {
            ZxStatApi.sContext = app;
            ReflectionHelpers.setStaticField(EventDatabase.class, "sInstance", null);
            ZxStatManager.getInstance().init(app);
        }
        // Clears earlier tests' stat sinks before InitHelper.init adds them again, so events go
        // only to this run's sinks.
        ReflectionHelpers.<List<?>>getStaticField(StatsUtils.class, "stats").clear();
        InitHelper.init(app);
        EventDbHelper db = new EventDbHelper(app);

        // with the start's own event, these make 50 and more
        StatsUtils.dispatchEventValue("read_time", "reader", Collections.singletonMap("book", "7"), 120);
        // Dispatches 48 read_chapter events, numbered 1 to 48. With read_time and the start's own
        // event that makes 50.
        for (int i = 1; i < 49; i++) {
            StatsUtils.dispatchEvent("read_chapter", "reader", Collections.singletonMap("chapter", String.valueOf(i)));
        }
        // this start's batch: the one that holds its read_time event (an earlier test's store may still send its own)
        JsonObject[] batch = new JsonObject[1];
        JsonObject[] last = new JsonObject[1];
        waitFor(() -> {
            for (JsonObject upload : uploads().subList(earlier, uploads().size())) {
                for (JsonElement event : upload.getAsJsonArray("events")) {
                    if (event.getAsJsonObject().get("name").getAsString().equals("read_time")) {
                        batch[0] = upload;
                        last[0] = event.getAsJsonObject();
                    }
                }
            }
            // Done once this run's batch is seen and the stored count is under 50, that is, the
            // sent events have left the database.
            return batch[0] != null && db.countEvents() < 50;
        });

        int sent = batch[0].getAsJsonArray("events").size();
        assertTrue("the batch waits for 50 events: " + sent, sent >= 50);
        assertEquals("action_v", last[0].get("type").getAsString());
        assertTrue(last[0].get("uxipStr").getAsString().contains("\"_v_\":\"120\""));
        assertTrue(batch[0].getAsJsonObject("device").has("udid"));
    }

    /**
     * Keeps only requests to events.example and parses each body as one JSON batch object.
     */
    private static List<JsonObject> uploads() {
        List<JsonObject> uploads = new ArrayList<>();
        for (Backend.Request request : Backend.seen()) {
            if (request.host.equals("events.example")) {
                uploads.add(JsonParser.parseString(request.text()).getAsJsonObject());
            }
        }
        return uploads;
    }

    /**
     * Lets a condition throw checked exceptions, which waitFor passes on.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Checks the condition up to 1200 times at 50 ms, one minute in all. A RuntimeException counts
     * as a busy read and is retried. The last check runs outside the catch, so a false result or
     * an exception fails the test.
     */
    private static void waitFor(Condition condition) throws Exception {
        // the database is written on the stat thread meanwhile: a read that finds it busy is tried again
        for (int i = 0; i < 1200; i++) { // up to a minute: a loaded machine answers slowly
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (RuntimeException busy) {
                // try again
            }
            Thread.sleep(50);
        }
        assertTrue(condition.holds());
    }
}
