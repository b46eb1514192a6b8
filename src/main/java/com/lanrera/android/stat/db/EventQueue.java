/*
 * Buffers events in SQLite and uploads them in batches, using two HandlerThreads. "stat_db" runs
 * every database step and upload decision; "stat_up" runs the network upload. saveEvent() posts a
 * write; each write raises eventCount and, when no upload is running, asks for a step check. That
 * check starts a load when the count reaches a multiple of 50 while online, unpaused and on Wi-Fi.
 * A load reads up to 500 rows and posts them to the upload thread. The events that uploaded are
 * sent back and deleted at the front of the db queue, which then clears the uploading flag.
 * dropEvents() recounts and trims the table, then runs a status check.
 */
package com.lanrera.android.stat.db;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.ZxStatApi;
import com.lanrera.android.stat.upload.EventUploader;
import com.lanrera.android.stat.utils.NetworkUtils;

import java.util.List;

public class EventQueue {
    boolean closed = false;
    /**
     * Read once in the constructor; every upload check requires it.
     */
    boolean online;
    /**
     * Starts true; while true, scheduleLoad() posts nothing and all three upload checks fail.
     */
    boolean paused = true;
    private EventDbHelper dbHelper;
    private Handler dbHandler;
    private HandlerThread dbThread = new HandlerThread("stat_db", 1);
    /**
     * Changed only on the db thread: raised by each write, lowered by the rows actually deleted,
     * and reset from the table count in initEventCount(). It starts at 0, so before dropEvents()
     * it counts only writes made since construction.
     */
    private long eventCount;
    /**
     * true if in the middle of uploading
     */
    private volatile boolean uploading = false;
    private Handler uploadHandler;
    private HandlerThread uploadThread = new HandlerThread("stat_up", 10);

    EventQueue(Context context) {
        // The threads are started before the handlers are built, because getLooper() needs a
        // running thread.
        dbThread.start();
        uploadThread.start();
        dbHelper = new EventDbHelper(context);
        dbHandler = new Handler(dbThread.getLooper(), createDbCallback());
        uploadHandler = new Handler(uploadThread.getLooper(), createUploadCallback());
        online = NetworkUtils.isOnline(context);
    }

    /**
     * schedule upload
     */
    private void scheduleLoad(long delay) {
        if (paused) {
            return;
        }
        Message message = dbHandler.obtainMessage(MSG_LOAD_EVENTS);
        // The delay is 0 from triggerUpload(), or 900000 ms (15 minutes) for the next round after
        // an upload.
        dbHandler.sendMessageDelayed(message, delay);
    }

    private void clearEvents(Object obj) {
        if (obj instanceof List) {
            List<Long> deleteList = dbHelper.deleteEvents((List<Event>) obj);
            // Reduced by the rows actually removed, so ids that were already gone are not
            // subtracted.
            eventCount -= deleteList.size();
        }
        // Reset here rather than in uploadEvents(), so no new batch starts until its rows are
        // deleted.
        uploading = false;
    }

    private void requestClearEvents(List<Event> events) {
        Message message = dbHandler.obtainMessage(MSG_CLEAR_EVENTS, events);
        // Front of the queue, so the uploaded rows are deleted before any pending load can read
        // them again.
        dbHandler.sendMessageAtFrontOfQueue(message);
    }

    private boolean uploadEvents(Object obj) {
        // Drops queued duplicate upload requests before handling this batch.
        uploadHandler.removeMessages(MSG_UPLOAD_EVENTS);
        uploadHandler.removeMessages(MSG_LOAD_EVENTS);
        if (obj instanceof List) {
            List<Event> events = (List<Event>) obj;
            // Empty and failed batches clear the flag and schedule no next round; their rows stay
            // for a later trigger.
            if (events.isEmpty()) {
                uploading = false;
                return false;
            }
            List<Event> successEvents = EventUploader.getInstance().uploadEvents(events);
            if (successEvents == null) {
                // failed to upload
                uploading = false;
                return false;
            }
            requestClearEvents(successEvents);
        } else {
            uploading = false;
        }

        // After a successful upload, the next load is scheduled 15 minutes later.
        if (!paused) {
            // schedule next round
            scheduleLoad(900000L);
        }
        return true;
    }

    /**
     * Code 3 goes to uploadHandler; all the others go to dbHandler.
     */
    private static final int MSG_WRITE_EVENT = 1;
    private static final int MSG_LOAD_EVENTS = 2;
    private static final int MSG_UPLOAD_EVENTS = 3;
    private static final int MSG_CLEAR_EVENTS = 4;
    private static final int MSG_CHECK_UPLOAD_FOR_STEP = 5;
    private static final int MSG_CHECK_UPLOAD_FOR_STATUS = 6;
    private static final int MSG_DROP_EVENTS = 7;

    private Handler.Callback createDbCallback() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Any Throwable is swallowed so the stat_db thread keeps processing; the failing
                // step is abandoned.
                try {
                    Object obj = msg.obj;
                    switch (msg.what) {
                        case MSG_CLEAR_EVENTS:
                            Logger.d("MsgHandler", "handleMessage: MSG_CLEAR_EVENTS");
                            clearEvents(obj);
                            break;
                        case MSG_WRITE_EVENT:
                            Logger.v("MsgHandler", "handleMessage: MSG_WRITE_EVENT");
                            handleWriteEvent(obj);
                            break;
                        case MSG_LOAD_EVENTS:
                            Logger.v("MsgHandler", "handleMessage: MSG_LOAD_EVENTS");
                            loadEvents();
                            break;
                        case MSG_CHECK_UPLOAD_FOR_STEP:
                            Logger.v("MsgHandler", "handleMessage: MSG_CHECK_UPLOAD_FOR_STEP");
                            checkUploadForStep();
                            break;
                        case MSG_CHECK_UPLOAD_FOR_STATUS:
                            Logger.v("MsgHandler", "handleMessage: MSG_CHECK_UPLOAD_FOR_STATUS");
                            checkUploadForStatus();
                            break;
                        case MSG_DROP_EVENTS:
                            Logger.i("MsgHandler", "handleMessage: MSG_DROP_EVENTS");
                            initEventCount();
                            break;
                        default:
                            break;
                    }
                } catch (Throwable ignored) {
                }

                // Returning false lets the Handler's own handleMessage run too; these plain
                // Handlers add nothing there.
                return false;
            }
        };
    }

    private void handleWriteEvent(Object obj) {
        if (obj instanceof Event) {
            Event event = (Event) obj;
            dbHelper.insertEvent(event);
            eventCount++;
            // While a batch is in flight, writes skip the step check.
            if (!uploading) {
                requestStepCheck();
            }
        }
    }

    private Handler.Callback createUploadCallback() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Object obj = msg.obj;
                switch (msg.what) {
                    case MSG_UPLOAD_EVENTS:
                        Logger.i("MsgHandler", "handleMessage: MSG_UPLOAD_EVENTS");
                        uploadEvents(obj);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
    }

    private void initEventCount() {
        long count = dbHelper.countEvents();
        Logger.i("MsgHandler", "initEventsCount: " + count);
        long maxEvents = 5000L;
        // Above 5000 rows, the table is trimmed to the newest 1000 and the count taken from
        // trimEvents(), e.g. 6200 rows gives eventCount 1000; at 5000 or fewer the count is kept
        // as is.
        eventCount = count > maxEvents ? dbHelper.trimEvents() : count;
        requestStatusCheck();
    }

    private void loadEvents() {
        if (!isUploadAllowed()) {
            return;
        }
        // Takes at most 500 rows per batch; the query sets no ORDER BY.
        int usefulMaxEvents = 500;
        List<Event> list = dbHelper.queryEvents(usefulMaxEvents);
        if (!list.isEmpty()) {
            // remove upload requests in queue
            dbHandler.removeMessages(MSG_LOAD_EVENTS);

            // Set on the db thread before posting, so later writes skip their step checks;
            // volatile because both threads read and write it.
            uploading = true;
            Message message = uploadHandler.obtainMessage(MSG_UPLOAD_EVENTS, list);
            uploadHandler.sendMessageAtFrontOfQueue(message);
        }
    }

    private boolean checkUploadForStep() {
        // Triggers only on an exact multiple of 50 (50, 100, 150...); loadEvents() then checks
        // again using isUploadAllowed().
        if (!uploading
                && eventCount % 50L == 0L
                && online
                && !paused
                && NetworkUtils.isWifi(ZxStatApi.getContext())) {
            triggerUpload();
            return true;
        }
        return false;
    }

    private boolean checkUploadForStatus() {
        // Uses > 50, so exactly 50 stored events do not trigger here, while isUploadAllowed()
        // accepts 50.
        if (!uploading
                && eventCount > 50L
                && online
                && !paused
                && NetworkUtils.isWifi(ZxStatApi.getContext())) {
            triggerUpload();
            return true;
        }
        return false;
    }

    private boolean isUploadAllowed() {
        return eventCount >= 50L
                && online
                && !paused
                && NetworkUtils.isWifi(ZxStatApi.getContext());
    }

    private void triggerUpload() {
        // The load is posted to the db queue, so it runs after messages already waiting there.
        scheduleLoad(0);
    }

    /**
     * request check if allowed to upload for step change
     */
    private void requestStepCheck() {
        Message msg = dbHandler.obtainMessage(MSG_CHECK_UPLOAD_FOR_STEP);
        msg.sendToTarget();
    }

    void dropEvents() {
        // Posted to stat_db, where initEventCount() counts, may trim, and then requests a status
        // check.
        dbHandler.obtainMessage(MSG_DROP_EVENTS).sendToTarget();
    }

    void saveEvent(Event event) {
        // May be called from any thread; the insert itself runs later on stat_db.
        dbHandler.obtainMessage(MSG_WRITE_EVENT, event).sendToTarget();
    }

    void requestStatusCheck() {
        dbHandler.obtainMessage(MSG_CHECK_UPLOAD_FOR_STATUS).sendToTarget();
    }
}
