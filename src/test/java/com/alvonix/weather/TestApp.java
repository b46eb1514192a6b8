/*
 * Prepares the process before App's own start, in an order that matters: ButterKnife clicks are
 * switched back on, the logger's handler set is replaced, the backend starts and the active
 * network is named, all before super.onCreate() reads them. Only after App's start is
 * PurchaseManager's instance created, so it captures the app's own setting.
 */
package com.alvonix.weather;

/**
 * The Application of the tests (Robolectric takes "Test" + the manifest's Application from the same package):
 * App itself, with the stand-in backend serving the app's hosts before App.onCreate makes its first requests
 * (its HTTP clients keep the proxy setting they were built with). PurchaseManager's instance keeps the API
 * service of the network setting in place when it is first made: it is made here, with the app's own, since
 * some tests put a setting of their own in place meanwhile. ButterKnife's click listeners take no click until a
 * runnable they post has run; a test that ends first would leave every later test's clicks ignored, so clicks are
 * turned back on for each test. The device's network gets the type name a phone's has. Each start registers its
 * log handlers in a set of its own, as a new process does: the threads of earlier tests still log while this one's
 * App registers them, which on the app's unsynchronised set (made for one start per process) could fail.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            // Reflection reaches the private static flag; a renamed field fails the start with
            // IllegalStateException rather than leaving clicks off unnoticed.
            java.lang.reflect.Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A CopyOnWriteArraySet lets other threads iterate the handlers while App adds its own.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.lanrera.android.logger.Logger.class, "sHandlers",
                new java.util.concurrent.CopyOnWriteArraySet<>());
        com.lanrera.testing.TestBackend.start();
        // the device's network has a type name, as a phone's has (Robolectric's has none; the stats read it)
        org.robolectric.util.ReflectionHelpers.setField(((android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mTypeName", "MOBILE");
        super.onCreate();
        com.lanrera.zxbook.user.purchase.PurchaseManager.getInstance();
    }
}
