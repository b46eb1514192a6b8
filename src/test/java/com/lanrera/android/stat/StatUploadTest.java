package com.lanrera.android.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrera.android.stat.db.EventDbHelper;
import com.lanrera.testing.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;

/** Events wait in the stat database and go to the stats endpoint in one batch once 50 are stored on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void fiftiethEventSendsTheBatchAndClearsTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ZxStatApi.init(app);
        EventDbHelper db = new EventDbHelper(app);

        for (int i = 1; i < 50; i++) {
            ZxStatApi.onEvent("read_chapter", Collections.singletonMap("chapter", String.valueOf(i)));
        }
        waitFor(() -> db.countEvents() == 49);
        Thread.sleep(300);
        assertTrue("no upload before 50 events", uploads().isEmpty());

        ZxStatApi.onEventValue("read_time", Collections.singletonMap("book", "7"), 120);
        waitFor(() -> !uploads().isEmpty() && db.countEvents() == 0);

        List<JsonObject> uploads = uploads();
        assertEquals(1, uploads.size());
        JsonArray events = uploads.get(0).getAsJsonArray("events");
        assertEquals(50, events.size());
        JsonObject last = null;
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getAsJsonObject().get("name").getAsString().equals("read_time")) {
                last = events.get(i).getAsJsonObject();
            }
        }
        assertEquals("action_v", last.get("type").getAsString());
        assertTrue(last.get("uxipStr").getAsString().contains("\"_v_\":\"120\""));
        assertTrue(uploads.get(0).getAsJsonObject("device").has("udid"));
    }

    private static List<JsonObject> uploads() {
        List<JsonObject> uploads = new ArrayList<>();
        for (Backend.Request request : Backend.seen()) {
            if (request.host.equals("events.example")) {
                uploads.add(JsonParser.parseString(request.text()).getAsJsonObject());
            }
        }
        return uploads;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        // the database is written on the stat thread meanwhile: a read that finds it busy is tried again
        for (int i = 0; i < 200; i++) {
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
