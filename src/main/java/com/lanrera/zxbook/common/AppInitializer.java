/*
 * Runs the start-up that follows consent; only BookShelfManager's init is called, and the
 * Application argument is unused.
 */
package com.lanrera.zxbook.common;

import android.app.Application;

import com.lanrera.zxbook.user.shelf.BookShelfManager;

/**
 * The app's own managers that need the network and the database, started once consent is given.
 */
public class AppInitializer {

    public static void initApp(Application app) {
        BookShelfManager.getInstance().init();
    }
}
