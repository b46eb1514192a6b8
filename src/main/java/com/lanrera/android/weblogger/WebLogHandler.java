/*
 * As a registered LogHandler, it forwards each log call to the current socket and drops it when
 * there is none. init must run before the socket or upload commands, which check for the client
 * and URL it sets. The socket reference is shared by logging threads, callers and OkHttp's
 * callback thread. It is volatile for the lock-free read in onLog and is changed only inside
 * synchronized methods. Each upload runs on a new thread and reuses one zip file in the app's
 * cache folder.
 */
package com.lanrera.android.weblogger;

import android.content.Context;
import android.util.Log;

import com.lanrera.android.logger.LogHandler;
import com.lanrera.android.utils.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Remote debugging of logs, switched on by a push command: while the log socket is open every log
 * line is also sent to the log server over a WebSocket, and the log folder can be zipped and
 * uploaded there. Requests carry the app's common headers through the interceptor given to
 * {@link #init}. Without a server URL the commands do nothing.
 */
public class WebLogHandler implements LogHandler {
    private static final String TAG = "WebLogHandler";
    /**
     * Volatile so the double-checked creation in getInstance never hands out a partly built
     * object.
     */
    private static volatile WebLogHandler sInstance;

    private Context mContext;
    private OkHttpClient mClient;
    private String mServerUrl;
    private volatile WebSocket mSocket;

    public static WebLogHandler getInstance() {
        if (sInstance == null) {
            synchronized (WebLogHandler.class) {
                if (sInstance == null) {
                    sInstance = new WebLogHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param serverUrl the log server's http(s) URL; null when there is none
     */
    public void init(Interceptor interceptor, Context context, String serverUrl) {
        // The application context is kept, so this singleton holds no activity.
        mContext = context.getApplicationContext();
        mServerUrl = serverUrl;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        mClient = builder.build();
    }

    @Override
    public void onLog(int level, String tag, String msg, Throwable tr) {
        // Read once into a local, so the null check and the send use the same socket even if
        // another thread clears the field between them.
        WebSocket socket = mSocket;
        if (socket != null) {
            // One message per call: level 3 with tag "Main", message "started" and no throwable
            // gives "3/Main: started".
            socket.send(level + "/" + tag + ": " + msg + (tr == null ? "" : "\n" + Log.getStackTraceString(tr)));
        }
    }

    @Override
    public void setLoggable(boolean loggable) {
        //ignore: what the server asked for is sent whatever the app's log level
    }

    public synchronized void openLogSocket() {
        if (mSocket != null || mServerUrl == null || mClient == null) {
            Log.w(TAG, "openLogSocket: " + (mSocket != null ? "already open" : "no log server"));
            return;
        }
        mSocket = mClient.newWebSocket(new Request.Builder().url(mServerUrl).build(), new WebSocketListener() {
            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                clearSocket(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.w(TAG, "log socket failed", t);
                clearSocket(webSocket);
            }
        });
    }

    private synchronized void clearSocket(WebSocket socket) {
        // The identity check lets a late callback from an already replaced socket leave the newer
        // one in place.
        if (mSocket == socket) {
            mSocket = null;
        }
    }

    public synchronized void closeLogSocket() {
        if (mSocket != null) {
            // Code 1000 is the WebSocket normal-closure status. The field is cleared at once, so
            // onLog stops sending before the close completes.
            mSocket.close(1000, "closed by app");
            mSocket = null;
        }
    }

    public void openLogSocketAndUploadLogFile(File logDir) {
        openLogSocket();
        uploadLog(logDir);
    }

    /**
     * Zips the folder's files and posts them to the log server, on a background thread.
     */
    public void uploadLog(final File logDir) {
        if (mServerUrl == null || mClient == null) {
            Log.w(TAG, "uploadLog: no log server");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same cache file is opened fresh each time, so an older zip is replaced.
                    File zip = zip(logDir, new File(mContext.getCacheDir(), "weblog.zip"));
                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("file", zip.getName(), RequestBody.create(MediaType.parse("application/zip"), zip))
                            .build();
                    Response response = mClient.newCall(new Request.Builder().url(mServerUrl).post(body).build()).execute();
                    response.close();
                    // Deleted only after an answer arrives; a failure leaves it for the next
                    // upload to overwrite.
                    zip.delete();
                } catch (Exception e) {
                    Log.w(TAG, "uploadLog failed", e);
                }
            }
        }, TAG).start();
    }

    /**
     * Writes a flat archive of the folder's regular files under their bare names. Subfolders are
     * skipped, and a folder that cannot be listed gives an empty zip.
     */
    private static File zip(File dir, File zip) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.isFile()) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(file.getName()));
                    FileInputStream in = new FileInputStream(file);
                    try {
                        IOUtil.copy(in, out);
                    } finally {
                        IOUtil.close(in);
                    }
                    out.closeEntry();
                }
            }
        } finally {
            IOUtil.close(out);
        }
        return zip;
    }
}
