/*
 * Runs HTTP requests with OkHttp one at a time on a single background HandlerThread and reports
 * results through HandlerDispatcher callbacks. Public methods pack their arguments into a Message
 * (a what code, a Bundle of data, and the dispatcher in obj) and post it. RequestHandler then
 * executes the matching request synchronously on that thread. Code 1 posts a signed push register
 * or delete form, 3 fetches float-widget data, 5 fetches a text body, and 6 downloads a file with
 * progress reports. Downloads are canceled through a shared queue of task ids that cancelTask
 * fills and the handler polls.
 */
package com.lanrera.android.hybrid.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrera.android.hybrid.data.FloatWidgetBean;
import com.lanrera.android.hybrid.data.ResultBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.IOUtil;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.HttpResultBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description 网络请求集中入口
 */

public class NetworkRequester {
    /**
     * Created lazily on the handler thread when the first message arrives, and only used on that
     * thread.
     */
    private OkHttpClient client;

    /**
     * Process-wide instance; the application context of the first caller is the one kept.
     */
    private static NetworkRequester instance;

    /**
     * Ids passed to cancelTask; they are added from any thread and read and removed on the handler
     * thread, hence the concurrent queue.
     */
    private volatile ConcurrentLinkedQueue<Long> pendingTasks = new ConcurrentLinkedQueue<>();

    private Handler handler;
    private Context appContext;

    /**
     * With one looper thread, requests run strictly in order, so a long download delays every
     * later fetchText until it finishes.
     */
    private NetworkRequester(Context context) {
        HandlerThread handlerThread = new HandlerThread("NetworkRequester");
        handlerThread.start();
        handler = new RequestHandler(handlerThread.getLooper());
        // Only the application context is kept, so the long-lived singleton holds no activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation; the context argument matters only on the first call.
     */
    public static NetworkRequester getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkRequester.class) {
                if (instance == null) {
                    instance = new NetworkRequester(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds device and app identity headers for the widget request; the net value comes from
     * NetworkUtil.getNetworkType, such as wifi, 4g or none.
     */
    private Headers buildHeaders(Context context) {
        Headers headers = new Headers.Builder()
                .add("os", Build.VERSION.RELEASE + "")
                .add("Accept-Language", DeviceUtils.getAcceptLanguage())
                .add("firmware", Build.DISPLAY)
                .add("device_model", DeviceUtils.getModel())
                .add("imei", DeviceUtils.getIMEI(context))
                .add("sn", DeviceUtils.getSN())
                .add("vc", PackageUtil.getPackageVersionCode(context, context.getPackageName()) + "")
                .add("net", NetworkUtil.getNetworkType(context))
                .build();
        return headers;
    }


    private class RequestHandler extends Handler {

        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (client == null) {
                client = new OkHttpClient.Builder().build();
            }

            switch (msg.what) {
                case 1:
                    HandlerDispatcher dispatcher = (HandlerDispatcher) msg.obj;
                    Bundle bundle = msg.getData();
                    // The push id and register flag come from the message data: register true
                    // builds the full device form, while false sends only the id to the delete
                    // endpoint.
                    String pushId = bundle.getString("pushId");
                    boolean isRegister = bundle.getBoolean("register");
                    String url = null;
                    HashMap<String, String> params = new HashMap<>();
                    if (isRegister) {

                        String packageName = appContext.getPackageName();
                        String vcode = String.valueOf(PackageUtil.getPackageVersionCode(appContext, packageName));
                        params.put("pushId", pushId + "");
                        params.put("packageName", packageName + "");
                        params.put("appVersion", vcode + "");
                        params.put("sdkVersion", "2000000");
                        params.put("deviceModel", DeviceUtils.getModel() + "");
                        params.put("androidVersion", Build.VERSION.RELEASE + "");
                        params.put("flymeVersion", Build.DISPLAY + "");
                        params.put("imei", DeviceUtils.getIMEI(appContext) + "");
                        params.put("sn", DeviceUtils.getSN() + "");

                        url = "https://push-service.example/compaign/system/push/up";
                    } else {
                        params.put("pushId", pushId);
                        url = "https://push-service.example/compaign/system/push/delete";
                    }
                    // The signature is computed over all other parameters and only then added
                    // itself, so it must follow every params.put.
                    String sign = SignUtil.signParams(params, "YOUR_SIGN_KEY");
                    params.put("sign", sign + "");
                    final FormBody.Builder builder = new FormBody.Builder();
                    Set<Map.Entry<String, String>> set = params.entrySet();
                    for (Map.Entry<String, String> entry : set) {
                        builder.add(entry.getKey(), entry.getValue());
                    }
                    // success stays false on network, parse or missing-value errors, and the
                    // dispatcher always receives a plain boolean.
                    boolean success = false;
                    try {
                        //创建一个Request
                        final Request request = new Request.Builder()
                                .url(url)
                                .post(builder.build())
                                .build();
                        //同步调用,返回Response
                        Response response = client.newCall(request).execute();
                        String responseBody = response.body().string();
                        Logger.d("NetworkRequester", url + ">>" + responseBody);
                        Type type = new TypeToken<HttpResultBean<ResultBean>>() {
                        }.getType();
                        HttpResultBean responseBean = new Gson().fromJson(responseBody, type);
                        if (responseBean != null && responseBean.getValue() != null) {
                            // Only the ResultBean's own success flag counts; a reply without a
                            // value is treated as failure.
                            success = ((ResultBean) responseBean.getValue()).isSuccess();
                        }
                    } catch (Exception exp) {
                        Logger.e("NetworkRequester", url + ">>" + exp);
                    }
                    if (dispatcher != null) {
                        dispatcher.dispatch(success);
                    }
                    break;

                case 3:
                    HandlerDispatcher dispatcher3 = (HandlerDispatcher) msg.obj;
                    HttpResultBean<FloatWidgetBean> widgetBean = null;
                    try {
                        FormBody body = new FormBody.Builder()
                                .add("packageName", appContext.getPackageName() + "")
                                .build();
                        //创建一个Request
                        final Request request = new Request.Builder()
                                .headers(buildHeaders(appContext))
                                .post(body)
                                .url("https://reader-api.example/api/v2/public/activity/entry")
                                .build();
                        //同步调用,返回Response
                        Response response = client.newCall(request).execute();
                        String responseBody = response.body().string();
                        Logger.d("NetworkRequester", "https://reader-api.example/api/v2/public/activity/entry>>" + responseBody);
                        //body=FloatWidgetBean
                        Type type1 = new TypeToken<HttpResultBean<FloatWidgetBean>>() {
                        }.getType();
                        // Any exception leaves widgetBean null, and the dispatcher then receives
                        // null.
                        widgetBean = new Gson().fromJson(responseBody, type1);
                    } catch (Exception exp) {
                        Logger.e("NetworkRequester", "https://reader-api.example/api/v2/public/activity/entry>>" + exp);
                    }
                    if (dispatcher3 != null) {
                        dispatcher3.dispatch(widgetBean);
                    }
                    break;

                case 5:
                    HandlerDispatcher dispatcher5 = (HandlerDispatcher) msg.obj;
                    String responseBody = null;
                    // The dispatcher receives the body string, or null when the request throws;
                    // HTTP status is not checked here, so an error page body is delivered too.
                    String path = msg.getData().getString("url");
                    try {
                        //创建一个Request
                        final Request request = new Request.Builder()
                                .get()
                                .url(path)
                                .build();
                        //同步调用,返回Response
                        responseBody = client.newCall(request).execute().body().string();
                        Logger.d("NetworkRequester", path + ">>" + responseBody);
                    } catch (Exception exp) {
                        Logger.e("NetworkRequester", path + ">>" + exp);
                    }
                    if (dispatcher5 != null) {
                        dispatcher5.dispatch(responseBody);
                    }
                    break;

                case 6:
                    HandlerDispatcher dispatcher6 = (HandlerDispatcher) msg.obj;
                    Bundle bun = msg.getData();
                    String downloadUrl = bun.getString("url");
                    String filePath = bun.getString("filePath");
                    // A download already canceled before its message is handled is skipped with no
                    // callback at all, and its id is removed in the finally.
                    Long taskId = bun.getLong("taskId");
                    boolean failed = false;
                    try {
                        if (pendingTasks.contains(taskId)) {
                            //如果已经cancel，则不再继续加载
                        } else {
                            //下载的是文件,需要使用字节
                            if (dispatcher6 != null) {
                                // Progress arrives as Pair(current, total): (0,0) at start,
                                // (current,total) per chunk, (-1,total) on cancel, (total,total)
                                // when done and (0,-1) on failure.
                                dispatcher6.dispatch(Pair.create(0, 0));
                            }
                            final Request request = new Request.Builder().url(downloadUrl).build();
                            Response response = client.newCall(request).execute();
                            // contentLength is -1 when the length is unknown, which, like a
                            // non-200 code, counts as failure.
                            int fileSize = (int) response.body().contentLength();
                            if (fileSize <= 0 || response.code() != HttpURLConnection.HTTP_OK) {
                                Logger.e("NetworkRequester", downloadUrl + ">>" + fileSize + ">>" + response.code());
                                response.close();
                                failed = true;
                            } else {
                                File file = FileUtil.createFile(filePath);
                                FileOutputStream outputStream = new FileOutputStream(file);//文件输出流
                                InputStream inputStream = response.body().byteStream();//获取下载输入流
                                BufferedInputStream bis = new BufferedInputStream(inputStream);
                                BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                                int len;//每次写入的长度
                                byte[] buffer = new byte[4096];//缓存
                                int curLength = 0;
                                boolean canceled = false;
                                try {
                                    while ((len = bis.read(buffer)) > 0) {
                                        // Cancellation is checked before each chunk is written, so
                                        // a cancelTask call stops the loop at the next read; bytes
                                        // already written stay in the file.
                                        if (pendingTasks.contains(taskId)) {
                                            //已经取消
                                            if (dispatcher6 != null) {
                                                dispatcher6.dispatch(Pair.create(-1, fileSize));
                                            }
                                            canceled = true;
                                            break;
                                        }
                                        bos.write(buffer, 0, len);
                                        curLength += len;
                                        // Progress is sent only while below the total. For
                                        // example, a total of 10000 with 4096-byte reads reports
                                        // 4096 and 8192; the last chunk reaching 10000 is not
                                        // reported here, and the completion call sends
                                        // (10000,10000).
                                        if (dispatcher6 != null && curLength < fileSize) {
                                            dispatcher6.dispatch(Pair.create(curLength, fileSize));
                                        }
                                    }
                                    if (!canceled) {
                                        bos.flush();
                                        if (dispatcher6 != null) {
                                            dispatcher6.dispatch(Pair.create(fileSize, fileSize));
                                        }
                                    }
                                } finally {
                                    IOUtil.close(bis);
                                    IOUtil.close(bos);
                                }
                            }
                        }
                    } catch (Exception exp) {
                        Logger.e("NetworkRequester", downloadUrl + ">>" + exp);
                        failed = true;
                    } finally {
                        // Removing the id after every download, successful or not, keeps canceled
                        // ids of finished tasks from piling up.
                        pendingTasks.remove(taskId);
                    }
                    // 失败时通知下载出错
                    if (failed && dispatcher6 != null) {
                        dispatcher6.dispatch(Pair.create(0, -1));
                    }
                    break;
            }
        }
    }


    /**
     * Returns the id that cancelTask expects; the download itself starts only when the handler
     * thread reaches this message.
     */
    public long downloadFile(String url, String filePath, HandlerDispatcher<Pair<Integer, Integer>> dispatcher) {
        Message msg = Message.obtain(handler, 6);
        Bundle bundle = new Bundle();
        //使用url的hashcode和自定义随机数的和做taskId元素，不用做重复验证
        long taskId = Math.abs(url.hashCode() + new Random(System.currentTimeMillis()).nextLong());
        bundle.putLong("taskId", taskId);
        bundle.putString("url", url);
        bundle.putString("filePath", filePath);
        msg.setData(bundle);
        msg.obj = dispatcher;
        handler.sendMessage(msg);
        return taskId;
    }

    /**
     * Only marks the id; the handler thread notices it before the download starts or between
     * chunks. An id that never reaches a download stays in the queue.
     */
    public void cancelTask(long taskId) {
        pendingTasks.add(taskId);
    }

    /**
     * dispatch is called on the request thread with the body, or with null on failure.
     */
    public void fetchText(String url, HandlerDispatcher<String> dispatcher) {
        Message msg = Message.obtain(handler, 5);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        msg.setData(bundle);
        msg.obj = dispatcher;
        handler.sendMessage(msg);
    }

}
