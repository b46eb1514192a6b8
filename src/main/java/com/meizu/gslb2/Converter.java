/*
 * Resolves a domain to an IP through a cache shared by all instances. convert first looks in
 * memory. On a miss it queues a ConvertTask on the manager's thread pool and waits on the domain's
 * lock for up to the convert timeout. The task reads the stored raw response, falls back to a
 * server request, parses the JSON and reports the IPs to the event listener. It then caches the
 * result and wakes the waiter, which looks in the cache again. Entries are keyed by domain plus
 * the sign of its custom parameters.
 */
package com.meizu.gslb2;

import com.meizu.storage2.GlobalStorage;
import com.meizu.storage2.IStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class Converter {

    /**
     * Static, so every Converter, and so every GslbManager, shares one cache. It can also hold
     * placeholder entries that have no IPs.
     */
    private static Map<String, DomainIpInfo> mCachedDomainIpInfo = new HashMap<String, DomainIpInfo>();
    /**
     * Holds one task per cache key, created on first use and never removed, so repeated requests
     * reuse the same task and its mRunning guard.
     */
    private static Map<String, ConvertTask> mConvertTaskMap = new HashMap<String, ConvertTask>();
    private GslbManager mGslbManager;
    private IStorage mStorage;
    private ServerRequest mServerRequest;

    public Converter(GslbManager manager) {
        mGslbManager = manager;
        mServerRequest = new ServerRequest(mGslbManager);
        if (mGslbManager.globalStorageEnable()) {
            mStorage = new GlobalStorage(Constants.GLOBAL_STORAGE_PATH + mGslbManager.globalStorageSubDir(),
                    Constants.GLOBAL_STORAGE_FILE_NAME);
        } else {
            mStorage = new GslbPreferenceStorage(mGslbManager.context(), Constants.PREFERENCE_STORAGE_NAME);
        }
    }

    /**
     * Expired entries are dropped here, and that is what lets ConvertTask.run convert the key
     * again. An unexpired placeholder with no IPs returns null but stays cached, so run skips
     * conversion until it expires.
     */
    private IpInfo get(String cachedKey, String tag) {
        synchronized (mCachedDomainIpInfo) {
            DomainIpInfo info = mCachedDomainIpInfo.get(cachedKey);
            if (info != null) {
                if (!info.isExpired()) {
                    if (info.getIpInfo() != null) {
                        mGslbManager.logger().i(tag);
                        return info.getIpInfo();
                    }
                } else {
                    mGslbManager.logger().w(tag + " expired, remove it!");
                    mCachedDomainIpInfo.remove(cachedKey);
                }
            }
            return null;
        }
    }

    /**
     * When a task already exists, the lock, domain and custom parameters passed in are ignored and
     * the task keeps those from its creation.
     */
    private ConvertTask getConvertTask(Object lock, String domain, String cachedKey, Map<String,String> customParams) {
        synchronized (mConvertTaskMap) {
            ConvertTask task = mConvertTaskMap.get(cachedKey);
            if (task != null) {
                return task;
            }
            task = new ConvertTask(lock, domain, cachedKey, customParams);
            mConvertTaskMap.put(cachedKey, task);
            return task;
        }
    }

    /**
     * The key is rebuilt from the custom parameters registered in GlobalConfiguration, so it only
     * matches entries converted with those same parameters. Removing both the stored and the
     * in-memory copy makes the next convert go to the server.
     */
    void remove(String domain) {
        String cachedKey = domain + GslbUtil.generateSign(GlobalConfiguration.getInstance().getCustomerParams(domain));
        mStorage.remove(cachedKey);
        synchronized (mCachedDomainIpInfo) {
            mCachedDomainIpInfo.remove(cachedKey);
        }
    }

    public IpInfo convert(String domain, Map<String,String> customParams) {
        String cachedKey = domain + GslbUtil.generateSign(customParams);
        Object lock = mGslbManager.getLock(domain);
        // get from cache[0]
        IpInfo info = get(cachedKey, "convert " + domain + " from cache[0]");
        if (info != null) {
            return info;
        }

        // The task is submitted while this thread holds the lock, and the task's notifyAll needs
        // the same lock. So the task cannot notify until wait has released the lock, and the
        // wake-up is not lost.
        synchronized (lock) {
            mGslbManager.threadPool().execute(getConvertTask(lock, domain, cachedKey, customParams));
            try {
                // A timeout, a notify or an interrupt all end here, and the interrupt is not
                // re-raised. For example, with a 500 ms timeout and a server that replies after
                // 800 ms, this call returns null and a later call finds the result in the cache.
                lock.wait(mGslbManager.convertTimeout());
            } catch (InterruptedException e) {
            }
        }
        // A second cache read picks up whatever the task stored. It is null if the task is still
        // running or produced only a placeholder.
        info = get(cachedKey, "convert " + domain + " from cached[1]!");
        return info;
    }

    private class ConvertTask implements Runnable {

        Object mLock;
        String mDomain;
        String mRequestKey;
        Map<String,String> mCustomParams;
        /**
         * Read before the synchronized block as a cheap check and read again inside it, so only
         * one thread converts at a time and later submissions return at once.
         */
        boolean mRunning;

        ConvertTask(Object lock, String domain, String requestKey, Map<String,String> customParams) {
            mLock = lock;
            mDomain = domain;
            mRequestKey = requestKey;
            mCustomParams = customParams;
        }

        /**
         * Only entries whose available() is true are reported. The listener is still called with
         * an empty list when none qualify.
         */
        private void callbackAppIps(DomainIpInfo info, boolean fromStorage) {
            List<String> ips = new ArrayList<String>();
            if (info.mIpInfos.size() > 0) {
                for (IpInfo ipInfo : info.mIpInfos) {
                    if (ipInfo.available()) {
                        ips.add(ipInfo.getIp());
                    }
                }
            }
            mGslbManager.eventListener().onGslbResponse(info.getDomain(), ips, fromStorage);
        }

        /**
         * Storage comes first: a stored response that parses to data is used and no server request
         * is made.
         */
        private void convert() {
            byte[] bytes = mStorage.get(mRequestKey);
            JSONObject jObj = null;
            if (bytes != null && bytes.length > 0) {
                String responseString = new String(bytes);
                mGslbManager.logger().d("load response:" + responseString);
                try {
                    jObj = new JSONObject(responseString);
                } catch (JSONException e) {
                    mGslbManager.logger().e("load from global storage", e);
                }
            }

            DomainIpInfo info = null;
            // get from storage
            if (jObj != null) {
                try {
                    info = ServerResponseParser.parser(jObj);
                    if (info != null) {
                        callbackAppIps(info, true);
                    }
                    mGslbManager.logger().i("convert " + mDomain + " from global storage success");
                } catch (JSONException e) {
                    mGslbManager.logger().e("parser from storage response", e);
                    // Unparseable stored JSON is deleted so the next conversion fetches from the
                    // server.
                    if (bytes != null) {
                        mStorage.remove(mRequestKey);
                    }
                }
            }

            // get from server
            if (info == null) {
                try {
                    // Any exception from the request or the parse is caught below, so the task
                    // always reaches the cache write and the notify.
                    JSONObject j = mServerRequest.execute(mDomain, mRequestKey, mCustomParams);
                    if (j != null) {
                        mGslbManager.logger().i("convert " + mDomain + " from server success");
                        // The raw JSON is persisted before parsing, so it is stored even if
                        // parsing then fails.
                        mStorage.set(mRequestKey, j.toString().getBytes());
                        info = ServerResponseParser.parser(j);
                        if (info != null) {
                            callbackAppIps(info, false);
                        }
                    } else {
                        mGslbManager.logger().i("convert " + mDomain + " from server failed");
                    }
                } catch (Exception e) {
                    mGslbManager.logger().e("convert " + mDomain + " form server", e);
                }
                // A placeholder with no IPs and the EXPIRE_NO_SERVER lifetime is cached instead of
                // nothing. While it lasts, get returns null and run skips conversion because the
                // key exists.
                if (info == null) {
                    info = new DomainIpInfo(mDomain, mRequestKey, Constants.EXPIRE_NO_SERVER, System
                            .currentTimeMillis());
                }
            }

            // The result is cached before the notify, so the woken caller's second get sees it.
            synchronized (mCachedDomainIpInfo) {
                mCachedDomainIpInfo.put(mRequestKey, info);
            }
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        @Override
        public void run() {
            if (!mRunning) {
                synchronized (this) {
                    if (!mRunning) {
                        mGslbManager.logger().d("ready to convert");
                        mRunning = true;
                        boolean hasKey = false;
                        synchronized (mCachedDomainIpInfo) {
                            hasKey = mCachedDomainIpInfo.containsKey(mRequestKey);
                        }
                        mGslbManager.logger().d("hasKey = " + hasKey);
                        // Any cached entry, including a placeholder, makes the task skip work; an
                        // expired entry is gone only once get has removed it.
                        if (!hasKey) {
                            convert();
                        }
                        mRunning = false;
                    } else {
                        mGslbManager.logger().d("convert running[1] in synchronized block");
                    }
                }
            } else {
                mGslbManager.logger().d("convert running[0]");
            }
        }

    }

}
