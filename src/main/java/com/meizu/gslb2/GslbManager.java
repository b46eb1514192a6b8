/*
 * Entry point of the resolver. It is built through Builder or the Context-only constructor, and
 * null arguments are replaced by defaults or null-tolerant proxies. The Converter it owns reads
 * its context, storage settings, thread pool, timeout, logger, listener and per-domain locks.
 * Every instance adds itself to a static list that is never trimmed here, so
 * GslbDataRefreshReceiver can invalidate a domain in every manager.
 */
package com.meizu.gslb2;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.internet.ssl.SSLExtensionSocketFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLSocketFactory;

public class GslbManager {

    /**
     * Guarded by synchronizing on the list itself, in both this constructor and the receiver.
     */
    static List<GslbManager> sManagerList = new ArrayList<GslbManager>();
    private Context mContext;
    /**
     * Locks for Converter's wait and notify, one per domain, created lazily and kept for the
     * manager's life.
     */
    private Map<String, Object> mLocks = new HashMap<String, Object>();
    private long mConvertTimeoutMilli;
    private Converter mConverter;
    private ServerRequest.IExecutor mExecutor;
    private Executor mThreadPool;
    private GslbLogProxy mLogProxy;
    private GslbUsageProxy mUsage;
    private boolean mGlobalStorageEnable;
    private String mGlobalStorageSubDir = "";
    private IEventListener mEventListener;
    private SSLSocketFactory mSslSocketFactory;

    private GslbManager(Context context, ServerRequest.IExecutor executor, IUsage usage,
                        ILogger logger, Executor threadPool, long convertTimeoutMilli, boolean globalStorageEnable, String globalStorageSubDir,
                        boolean persistentSslSessionCacheEnable, IEventListener eventListener) {
        // Keeping the application context means the manager, and the static list holding it, never
        // pin a shorter-lived context.
        mContext = context.getApplicationContext();
        // The socket factory is made before the executor because the default UrlExecutor receives
        // it; when disabled, null is passed.
        if (persistentSslSessionCacheEnable) {
            mSslSocketFactory = new SSLExtensionSocketFactory(mContext);
        }
        mExecutor = executor == null ? new UrlExecutor(mSslSocketFactory) : executor;
        mUsage = new GslbUsageProxy(mContext, usage);
        mLogProxy = new GslbLogProxy(logger);
        if (threadPool == null) {
            mThreadPool = new ThreadPool();
        } else {
            mThreadPool = threadPool;
        }
        mConvertTimeoutMilli = convertTimeoutMilli;
        mGlobalStorageEnable = globalStorageEnable;
        // A null or empty subdirectory keeps the default empty string, so the storage path is used
        // without a subdirectory.
        if (!TextUtils.isEmpty(globalStorageSubDir)) {
            mGlobalStorageSubDir = globalStorageSubDir;
        }
        mEventListener = new GslbEventListenerProxy(eventListener);
        // Created last because the Converter constructor reads context, globalStorageEnable and
        // globalStorageSubDir, which must already be set.
        mConverter = new Converter(this);
        synchronized (sManagerList) {
            sManagerList.add(this);
        }
    }

    public GslbManager(Context context) {
        // Uses a 500 ms timeout, preference storage, no SSL session cache and a default executor,
        // thread pool, logger, usage and listener.
        this(context, null, null, null, null, Constants.CONVERT_TIMEOUT, false, null, false, null);
    }

    Context context() {
        return mContext;
    }

    ServerRequest.IExecutor executor() {
        return mExecutor;
    }

    long convertTimeout() {
        return mConvertTimeoutMilli;
    }

    Executor threadPool() {
        return mThreadPool;
    }

    GslbLogProxy logger() {
        return mLogProxy;
    }

    GslbUsageProxy usage() {
        return mUsage;
    }

    boolean globalStorageEnable() {
        return mGlobalStorageEnable;
    }

    String globalStorageSubDir() {
        return mGlobalStorageSubDir;
    }

    public IEventListener eventListener() {
        return mEventListener;
    }

    void remove(String domain) {
        mConverter.remove(domain);
    }

    /**
     * Synchronized so two threads asking for a new domain at once get the same object. Locks are
     * per manager, so different managers use different locks for the same domain.
     */
    synchronized Object getLock(String domain) {
        Object lock = mLocks.get(domain);
        if (lock == null) {
            lock = new Object();
            mLocks.put(domain, lock);
        }
        return lock;
    }

    public SSLSocketFactory sslSocketFactory() {
        return mSslSocketFactory;
    }

    /**
     * Blocks for up to the convert timeout on a cache miss, and returns null if no IP is ready by
     * then or the domain resolved to nothing.
     */
    public IpInfo convert(String domain, Map<String, String> customParams) {
        return mConverter.convert(domain, customParams);
    }

    public IpInfo convert(String domain) {
        return convert(domain, null);
    }

    public static class Builder {

        private Context mContext;
        private ServerRequest.IExecutor mExecutor;
        private IUsage mUsage;
        private ILogger mLogger;
        private Executor mThreadPool;
        /**
         * Defaults to 500 ms, the same as the Context-only constructor.
         */
        private long mConvertTimeoutMilli = Constants.CONVERT_TIMEOUT;
        private boolean mGlobalStorageEnable;
        private boolean mPersistentSslSessionCacheEnable = false;
        private String mGlobalStorageSubDir = "";
        private IEventListener mEventListener;

        public Builder(Context context) {
            // Checked here because the manager constructor calls getApplicationContext on it.
            if (context == null) {
                throw new NullPointerException("context must not be null");
            }
            mContext = context;
        }

        public Builder executor(ServerRequest.IExecutor executor) {
            mExecutor = executor;
            return this;
        }

        public Builder usage(IUsage usage) {
            mUsage = usage;
            return this;
        }

        public Builder globalStorageEnable(boolean enable) {
            mGlobalStorageEnable = enable;
            return this;
        }

        /**
         * A null or empty subDir falls back to the empty default in the manager constructor.
         */
        public Builder globalStorageEnable(boolean enable, String subDir) {
            mGlobalStorageEnable = enable;
            mGlobalStorageSubDir = subDir;
            return this;
        }

        public Builder logger(ILogger logger) {
            mLogger = logger;
            return this;
        }

        public Builder threadPool(Executor executor) {
            mThreadPool = executor;
            return this;
        }

        public Builder convertTimeout(long time) {
            mConvertTimeoutMilli = time;
            return this;
        }

        public Builder persistentSslSessionCacheEnable(boolean persistentSslSessionCacheEnable) {
            mPersistentSslSessionCacheEnable = persistentSslSessionCacheEnable;
            return this;
        }

        public Builder eventListener(IEventListener eventListener) {
            mEventListener = eventListener;
            return this;
        }

        /**
         * Every call makes and registers a new manager. Its Converter still shares the static
         * cache and task map with the others.
         */
        public GslbManager build() {
            GslbManager manager = new GslbManager(mContext, mExecutor, mUsage, mLogger, mThreadPool,
                    mConvertTimeoutMilli, mGlobalStorageEnable, mGlobalStorageSubDir,
                    mPersistentSslSessionCacheEnable, mEventListener);
            return manager;
        }

    }


}
