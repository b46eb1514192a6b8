/*
 * Sends batches of events to a fixed endpoint through one shared OkHttp client, which a holder
 * class creates the first time getInstance is called. uploadEvents wraps the events with the
 * current device and session from ZxStatManager, serializes them with Gson and posts the JSON as
 * UTF-8 text.
 */
package com.lanrera.android.stat.upload;

import com.google.gson.Gson;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.ZxStatManager;
import com.lanrera.android.stat.db.Event;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EventUploader {
    private static final String TAG = "UploadManager";
    private final OkHttpClient httpClient;
    Gson gson = new Gson();

    private EventUploader() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor())
                .build();

    }

    public static EventUploader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Blocks the calling thread on the HTTP call. Returns the same list only on status 200, and
     * null for any other status (201 included) or any thrown error.
     */
    public List<Event> uploadEvents(List<Event> events) {
        try {
            UploadData data = new UploadData();
            data.device = ZxStatManager.getInstance().getDevices();
            data.session = ZxStatManager.getInstance().getSession();
            data.events = events;

            String json = gson.toJson(data);
            Logger.v(TAG, "uploadEvents() called with: size: " + events.size() + " length: " + json.length() + ", content = [" + json + "]");

            Request request = new Request.Builder()
                    .url("https://events.example/v1/event/upload")
                    .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), json))
                    .build();
            // The response is closed once its code has been read.
            Response response = httpClient.newCall(request).execute();
            int code = response.code();
            response.close();

            Logger.i(TAG, "uploadEvents: code: " + code);
            return code == HttpURLConnection.HTTP_OK ? events : null;
        } catch (Throwable ex) {
            Logger.i(TAG, "upload error!", ex);
        }
        return null;
    }

    static class SingletonHolder {
        /**
         * The JVM runs class initialization once, on first access, and makes it thread-safe, so
         * every caller gets this one instance.
         */
        static final EventUploader INSTANCE = new EventUploader();
    }

}
