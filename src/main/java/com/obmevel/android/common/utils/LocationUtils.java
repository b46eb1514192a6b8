/*
 * Finds a device location through LocationManager: a cached fix from the enabled providers is
 * tried first, and live updates start only when none exists. Live updates run on every enabled
 * provider while the caller blocks up to a timeout. Each live request delivers callbacks on its
 * own HandlerThread, writes fixes into a shared concurrent map and signals a shared FutureThings
 * that the caller waits on. Whichever path fills the map, getBestLocation picks the answer, and
 * every live request is closed in a finally block. Failures are logged and become a null result.
 */
package com.obmevel.android.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.obmevel.android.common.log.LOG;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * @hide
 */
public class LocationUtils {

    private static final String TAG = "LocationUtils";

    /**
     * 检测定位是否已经授权
     *
     * @param context 上下文Context
     * @return 是否授权
     */
    public static boolean hasPermission(Context context) {
        // Before API 23, location permission is granted at install time, so no runtime check is
        // made; from 23 on, either a fine or a coarse grant counts.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }
        //noinspection ConstantConditions
        return (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 获取地理位置
     *
     * @param context 上下文Context
     * @return 地理位置
     */
    public static Location getCurrentLocation(Context context) {
        Location location = getLastLocation(context);
        // Falls back to a live request waiting at most 2 seconds. On the main thread FutureThings
        // refuses to block unless a fix already arrived, and requestLocation turns that refusal
        // into null.
        if (location == null) {
            // wait 2 seconds
            location = requestLocation(context, 2);
        }

        return location;
    }

    /**
     * 获取最后一次已知的地理位置
     *
     * @param context 上下文Context
     * @return 地理位置
     */
    public static Location getLastLocation(Context context) {
        final Map<String, Location> locationMap = new HashMap<String, Location>();

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Only enabled providers are queried; an empty or null list skips to the null return
            // at the end.
            List<String> providerList = locationManager.getProviders(true);

            if (providerList != null && providerList.size() > 0) {
                for (String provider : providerList) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    // Fixes are keyed by their own provider name so getBestLocation can spot GPS.
                    // Providers without a cached fix are skipped, and if none has one, the vote
                    // returns null.
                    if (location != null) {
                        // 可能返回为null
                        locationMap.put(location.getProvider(), location);
                    }
                }

                LOG.i(TAG, "vote best: locations=" + locationMap);
                return getBestLocation(locationMap);
            }
        } catch (Throwable e) {
            // Catches Throwable, so a denied permission, which LocationManager reports as a
            // SecurityException, also ends in a null result rather than a crash.
            LOG.w(TAG, "get last location failed", e);
        }

        return null;
    }

    /**
     * 强制请求地理位置
     *
     * @param context 上下文Context
     * @param timeout 超时时间, 单位秒
     * @return 地理位置
     */
    public static Location requestLocation(Context context, long timeout) {
        FutureThings<Boolean> statusFuture = new FutureThings<Boolean>();
        // Concurrent because listeners write into it from their own HandlerThreads while this
        // thread later reads it.
        final Map<String, Location> locationMap = new ConcurrentHashMap<String, Location>();
        List<LocationRequest> requestList = new ArrayList<LocationRequest>();

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providerList = locationManager.getProviders(true);
            if (providerList == null || providerList.isEmpty()) {
                LOG.w(TAG, "there's no location provider ...");
                return null;
            }

            for (String provider : providerList) {
                LocationRequest request = new LocationRequest(locationManager, provider, statusFuture, locationMap);
                // The request is listed before it starts, so the finally block closes it even if a
                // later provider fails.
                requestList.add(request);
                request.request();
            }

            // Blocks until the first listener calls setResult(true). On timeout FutureThings
            // throws IllegalStateException, which the catch below turns into a null result.
            Boolean status = statusFuture.get(timeout, TimeUnit.SECONDS);
            if (status != null && status) {
                LOG.i(TAG, "vote best: locations=" + locationMap);
                return getBestLocation(locationMap);
            } else {
                LOG.w(TAG, "request location failed ...");
            }
        } catch (Throwable e) {
            LOG.w(TAG, "request location failed: " + e);
        } finally {
            // Runs on every exit, including the early return, removing listener registrations and
            // quitting each HandlerThread.
            close(requestList);
        }

        return null;
    }

    /**
     * 投票地理位置
     *
     * @param locationMap 所有的地理位置
     * @return 推荐地理位置
     */
    private static Location getBestLocation(Map<String, Location> locationMap) {
        Location gpsLocation = null;
        Location location = null;

        if (locationMap != null) {
            // A GPS fix wins regardless of its age.
            if (locationMap.containsKey(LocationManager.GPS_PROVIDER)) {
                gpsLocation = locationMap.get(LocationManager.GPS_PROVIDER);
            }

            if (gpsLocation != null) {
                location = gpsLocation;
            }

            // Otherwise the newest fix by getTime() wins; for example, network at 5000 and passive
            // at 7000 gives passive. On a tie the entry seen first in map iteration is kept. An
            // empty map yields null.
            if (location == null) {
                for (Location loc : locationMap.values()) {
                    if (location == null || loc.getTime() > location.getTime()) {
                        location = loc;
                    }
                }
            }
        }

        return location;
    }

    /**
     * One live subscription to a single provider; it owns a HandlerThread from request() until
     * close().
     */
    private static class LocationRequest implements Closeable, LocationListener {

        private final LocationManager mLocationManager;
        private final String mProvider;
        private final FutureThings mStatusFuture;
        private final Map<String, Location> mLocationMap;
        private HandlerThread mHandlerThread = null;

        private LocationRequest(LocationManager locationManager, String provider, FutureThings statusFuture, Map<String, Location> locationMap) {
            mLocationManager = locationManager;
            mProvider = provider;
            mStatusFuture = statusFuture;
            mLocationMap = locationMap;
        }

        /**
         * 请求地理位置
         */
        public void request() {
            try {
                mHandlerThread = new HandlerThread("LocationRequest:" + mProvider);
                mHandlerThread.start();
                // Minimum interval is 1000 ms and minimum distance is 2 m. Passing the thread's
                // looper makes callbacks run there rather than on the caller's thread, which is
                // blocked waiting.
                mLocationManager.requestLocationUpdates(mProvider, 1000L, 2.0F, this, mHandlerThread.getLooper());
            } catch (Throwable e) {
                LOG.w(TAG, "request location updates failed: " + e);
            }
        }

        @Override
        public void close() {
            // Each step has its own try, so a failed removeUpdates still quits the thread. Because
            // the field is nulled afterwards, a second close skips the quit.
            try {
                if (mLocationManager != null) {
                    mLocationManager.removeUpdates(this);
                }
            } catch (Throwable ignored) {
            }

            try {
                if (mHandlerThread != null) {
                    mHandlerThread.quit();
                    mHandlerThread = null;
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            LOG.i(TAG, "[" + mProvider + "] on location changed: location=" + location);
            if (location != null) {
                // A later fix from the same provider replaces the earlier one. setResult may run
                // repeatedly; after the first call, the waiter has already been released.
                mLocationMap.put(location.getProvider(), location);
                mStatusFuture.setResult(true);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LOG.i(TAG, "[" + mProvider + "] on status changed: provider=" + provider + ", status=" + status + ", extras=" + extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            LOG.i(TAG, "[" + mProvider + "] on provider enabled: provider=" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            LOG.i(TAG, "[" + mProvider + "] on provider disabled: provider=" + provider);
        }

    }

    /**
     * Swallows each failure so one bad request cannot stop the rest from closing; a null list and
     * null entries are skipped.
     */
    private static void close(List<LocationRequest> requestList) {
        if (requestList != null) {
            for (LocationRequest request : requestList) {
                if (request != null) {
                    try {
                        request.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * Minimal one-shot future with monitor-based waiting. Completion is signalled only by
     * setResult or cancel; the future runs no task itself.
     */
    public static class FutureThings<R> implements Future<R> {

        // 状态
        private boolean mDone = false;
        private boolean mCancelled = false;

        // 输出
        private R mResult = null;

        @Override
        public boolean isDone() {
            return mDone;
        }

        @Override
        public boolean isCancelled() {
            return mCancelled;
        }

        @Override
        public R get() throws InterruptedException {
            // The main-thread check applies only when the call might block, so a completed future
            // can be read from any thread.
            if (!mDone) {
                ensureNotOnMainThread();
            }
            synchronized (this) {
                if (!mDone) {
                    wait();
                }
            }
            return mResult;
        }

        @Override
        public R get(long timeout, TimeUnit unit) throws InterruptedException {
            if (!mDone) {
                ensureNotOnMainThread();
            }
            synchronized (this) {
                if (!mDone) {
                    long millis = unit.toMillis(timeout);
                    long now = System.currentTimeMillis();
                    wait(millis);
                    // Waits once for the whole span; if the span elapsed with no result, it throws
                    // IllegalStateException rather than TimeoutException. For example, 2 seconds
                    // becomes wait(2000).
                    if (System.currentTimeMillis() - now >= millis) {
                        if (!mDone) {
                            throw new IllegalStateException("timeout");
                        }
                    }
                }
            }
            return mResult;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling clears any result and completes the future, so released waiters read
            // null; it always reports success.
            mCancelled = true;
            mResult = null;
            synchronized (this) {
                notifyAll();
                mDone = true;
                return true;
            }
        }

        public void setResult(R result) {
            mCancelled = false;
            mResult = result;
            // mDone is set inside the same lock as notifyAll, so a woken waiter can resume only
            // after it is true.
            synchronized (this) {
                notifyAll();
                mDone = true;
            }
        }

        private void ensureNotOnMainThread() {
            Looper looper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();
            // A null looper means a plain background thread, which is allowed to block.
            if (looper != null && looper == mainLooper) {
                throw new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
            }
        }

    }

}
