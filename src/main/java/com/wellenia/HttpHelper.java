/*
 * Runs HTTP requests either on the calling thread or on a shared pool of worker threads. Each
 * request, sync or async, builds a new HttpUtils from its HttpConfig and calls execReq. The async
 * path wraps the request in HttpRequest, queues it, and reports the result through Callback.
 */
package com.wellenia;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpHelper {

    /**
     * Read only when the singleton is first created. Changing it afterwards does not resize the
     * pool.
     */
    public static int fixedActiveTaskCount = 5;

    private ExecutorService pool;

    private static HttpHelper instance = null;

    public static HttpHelper getInstance() {

        if(null == instance) {
            instance = new HttpHelper();
            // Core and maximum sizes are equal, so at most fixedActiveTaskCount requests run at
            // once. Further tasks wait in the unbounded queue.
            instance.pool = new ThreadPoolExecutor(fixedActiveTaskCount,fixedActiveTaskCount,0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
        }

        return instance;
    }

    /**
     * 异步请求
     */
    private class HttpRequest extends Thread implements Comparable {

        private HttpConfig mHttpConfig;

        private String mUrl;

        private byte []mBody;

        private Callback mCallback;

        public HttpRequest(String url, HttpConfig httpConfig, byte []body, Callback callback) {

            this.mHttpConfig = httpConfig;

            this.mUrl = url;

            this.mBody = body;

            this.mCallback = callback;

        }

        public HttpResponse doRequest() throws Throwable {

            HttpUtils httpUtils = new HttpUtils(mHttpConfig);

            return  httpUtils.execReq(mUrl, mBody);
        }

        @Override
        public void run() {

            // If mCallback is null, onResponse throws. The catch then skips onFailure because of
            // the null check, so that request reports nothing.
            try {
                HttpResponse response = doRequest();
                mCallback.onResponse(response);
            } catch (Throwable throwable) {
                if (null != mCallback) {
                    mCallback.onFailure(throwable);
                }
            }
        }

        @Override
        public int compareTo(Object o) {
            // Every request ranks equally, so the priority queue gives none precedence and their
            // order among waiting tasks is not defined.
            return 0;
        }
    }

    /**
     * 同步请求
     */
    public HttpResponse execReqSync(String url, HttpConfig httpConfig, byte []body) {

        // Any error is printed and turned into a null return, so null is the only failure signal
        // callers get.
        try {

            HttpUtils httpUtils = new HttpUtils(httpConfig);

            return httpUtils.execReq(url, body);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 异步请求
     */
    public void execReqAsync(String url, HttpConfig httpConfig, byte []body, Callback callback) {
        try {

            HttpRequest request = new HttpRequest(url, httpConfig, body, callback);

            pool.execute(request);

        } catch (Throwable throwable) {
            // Failures while creating or queueing the request are reported on the caller's thread.
            // Failures while the request runs are reported on a pool thread.
            if (null != callback) {
                callback.onFailure(throwable);
            }
        }

    }

}
