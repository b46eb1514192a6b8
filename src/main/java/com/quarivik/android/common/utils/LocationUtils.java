/*
 * Finds a device location, first from cached fixes across enabled providers and, if there are
 * none, by asking every enabled provider for live updates for a bounded wait. Both paths collect
 * fixes into a map keyed by provider name and pass it to getBestLocation. For live requests, each
 * provider reports on its own HandlerThread, and the first fix completes a shared FutureThings
 * that the calling thread waits on. The finally block then removes every listener and quits its
 * thread. FutureThings refuses to wait on the main thread, so a live request made from there
 * yields null.
 */
package com.quarivik.android.common.utils;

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

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class LocationUtils {

    private static final String TAG = "LocationUtils";

    /**
     * On API 22 and below location permissions are granted at install, so this returns true; on
     * newer versions either fine or coarse location is enough.
     */
    public static boolean hasPermission(Context context) {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            return true;
        } else {
            int gps_perm =
                    context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

            if (gps_perm == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            int net_perm =
                    context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (net_perm == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The live request runs only when no cached fix exists and is capped at 2 seconds; on the main
     * thread the wait throws, requestLocation catches it, and null comes back.
     */
    public static Location getCurrentLocation(Context context) {
        Location location = getLastLocation(context);
        if (null == location) {
            location = requestLocation(context, 2);
        }
        return location;
    }

    /**
     * getProviders(true) lists only enabled providers. An empty list, no cached fixes, or any
     * failure such as a missing permission all end in null.
     */
    public static Location getLastLocation(Context context) {
        Map<String, Location> locations = new HashMap<>();
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            if (null != providers && providers.size() > 0) {
                for (String provider : providers) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (null != location) {
                        // Keyed by the fix's own provider rather than the loop variable, so a
                        // repeated provider name overwrites the earlier fix.
                        locations.put(location.getProvider(), location);
                    }
                }
                // vote
                LOG.i(TAG, "vote best: locations=" + locations);
                return getBestLocation(locations);
            }
        } catch (Throwable e) {
            LOG.w(TAG, "get last location failed", e);
        }
        return null;
    }

    /**
     * A timeout surfaces as the IllegalStateException from FutureThings.get, which the catch below
     * turns into null. A true result means at least one fix was stored in the map first.
     */
    public static Location requestLocation(Context context, long seconds) {
        FutureThings<Boolean> locationFuture = new FutureThings<>();
        // Concurrent because listeners write from their own HandlerThreads while this thread reads
        // the map after the wait.
        Map<String, Location> locations = new ConcurrentHashMap<>();
        // Every started request is kept here so the finally block can close it even if a later
        // request or the wait throws.
        List<LocationRequest> requests = new ArrayList<>();
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            if (null == providers || providers.isEmpty()) {
                LOG.w(TAG, "there's no location provider ...");
            } else {
                for (String provider : providers) {
                    LocationRequest request = new LocationRequest(locationManager, provider,
                            locationFuture, locations);
                    requests.add(request);
                    request.request();
                }
                // Wakes on the first fix from any provider; other providers can still add fixes
                // until close, so the vote may see several.
                Boolean result = locationFuture.get(seconds, TimeUnit.SECONDS);
                if (result != null && result) {
                    LOG.i(TAG, "vote best: locations=" + locations);
                    return getBestLocation(locations);
                } else {
                    LOG.w(TAG, "request location failed ...");
                }
            }
        } catch (Throwable e) {
            LOG.w(TAG, "request location failed: " + e);
        } finally {
            // Runs on success, timeout and failure alike, so no listener or thread outlives the
            // call.
            close(requests);
        }
        return null;
    }

    /**
     * Failures are swallowed one request at a time so that one bad close does not stop the rest.
     */
    private static void close(List<LocationRequest> requests) {
        if (null != requests) {
            for (LocationRequest request : requests) {
                try {
                    if (null != request) {
                        request.close();
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    // Prefers the GPS fix; otherwise picks the most recent one.
    private static Location getBestLocation(Map<String, Location> locations) {
        Location bestLoc = null;
        if (null != locations) {
            if (locations.containsKey(LocationManager.GPS_PROVIDER)) {
                bestLoc = locations.get(LocationManager.GPS_PROVIDER);
            }
            if (null == bestLoc) {
                for (Location loc : locations.values()) {
                    if (null == bestLoc) {
                        bestLoc = loc;
                    } else if (loc.getTime() > bestLoc.getTime()) {
                        bestLoc = loc;
                    }
                }
            }
        }
        return bestLoc;
    }

    /**
     * Bound to one provider, it writes each fix into the caller's shared map and completes the
     * shared future.
     */
    private static class LocationRequest implements LocationListener, Closeable {

        private final LocationManager mLocationManager;
        private final String mProvider;
        private final FutureThings mStatusFuture;
        private final Map<String, Location> mLocationMap;

        /**
         * Stays null until request() runs and is reset to null by close().
         */
        private HandlerThread mHandlerThread = null;

        private LocationRequest(LocationManager locationManager, String provider,
                                FutureThings statusFuture,
                                Map<String, Location> locations) {
            mLocationManager = locationManager;
            mProvider = provider;
            mStatusFuture = statusFuture;
            mLocationMap = locations;
        }

        public void request() {
            try {
                // A dedicated looper thread is needed because the calling thread is blocked in the
                // wait and cannot receive callbacks.
                mHandlerThread = new HandlerThread("LocationRequest:" + mProvider);
                mHandlerThread.start();
                // Asks for updates at least 1000 ms and 2 metres apart. If registration fails it
                // is only logged, and the thread keeps running until close() quits it.
                mLocationManager.requestLocationUpdates(mProvider, 1000, 2,
                        this, mHandlerThread.getLooper());
            } catch (Throwable e) {
                LOG.w(TAG, "request location updates failed: " + e);
            }
        }

        @Override
        public void close() {
            try {
                if (null != mLocationManager) {
                    // Removing updates and quitting the thread are guarded separately, so a
                    // failure in the first still lets the thread stop.
                    mLocationManager.removeUpdates(this);
                }
            } catch (Throwable e) {
            }
            try {
                if (null != mHandlerThread) {
                    mHandlerThread.quit();
                    mHandlerThread = null;
                }
            } catch (Throwable e) {
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            LOG.i(TAG, "[" + mProvider + "] on location changed: location=" + location);
            if (null != location) {
                mLocationMap.put(location.getProvider(), location);
                // Later fixes call this again, which only stores true again and re-notifies.
                mStatusFuture.setResult(true);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LOG.i(TAG, "[" + mProvider + "] on status changed: provider=" + provider
                    + ", status=" + status + ", extras=" + extras);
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
     * Implements Future with the instance monitor: setResult or cancel marks it done and wakes
     * every waiter.
     */
    public static class FutureThings<R> implements Future<R> {

        private boolean mDone = false;
        private boolean mCancelled = false;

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
            // mDone is read outside the lock, so once a result exists the main-thread guard is
            // skipped and the result can be read without blocking.
            if (!mDone) {
                ensureNotOnMainThread();
            }
            synchronized (FutureThings.this) {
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
            synchronized (FutureThings.this) {
                if (!mDone) {
                    // For example, 2 seconds becomes wait(2000); if at least 2000 ms pass without
                    // completion it throws IllegalStateException, not TimeoutException. A zero
                    // timeout becomes wait(0), which in Java waits without limit.
                    long ms = unit.toMillis(timeout);
                    long start = System.currentTimeMillis();
                    wait(ms);
                    long waited = System.currentTimeMillis() - start;
                    if (waited >= ms && !mDone) {
                        throw new IllegalStateException("timeout");
                    }
                }
            }
            return mResult;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // A cancelled future yields null from get, which requestLocation treats as a failed
            // request.
            mCancelled = true;
            mResult = null;
            synchronized (FutureThings.this) {
                notifyAll();
                mDone = true;
                return true;
            }
        }

        public void setResult(R result) {
            // A result set after cancel clears the cancelled flag, and each later call overwrites
            // the previous result.
            mCancelled = false;
            mResult = result;
            synchronized (FutureThings.this) {
                notifyAll();
                mDone = true;
            }
        }

        private void ensureNotOnMainThread() {
            Looper looper = Looper.myLooper();
            // Threads with no looper pass; only a thread whose looper is the main looper is
            // rejected.
            if (null != looper && looper == Looper.getMainLooper()) {
                IllegalStateException e = new IllegalStateException("calling on main thread may " +
                        "lead to deadlock and/or ANRs");
                throw e;
            }
        }

    }

}
