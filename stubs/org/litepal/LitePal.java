// Stand-in for LitePal (org.litepal.LitePal): the app's models kept in one SQLite database, for the calls the app makes.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class LitePal {
    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    /** A new application context opens its own database on next use. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != sContext && sDatabase != null) {
            sDatabase.close();
            sDatabase = null;
        }
        sContext = app;
    }

    /** The database, opened on first use. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            if (sContext == null) {
                throw new IllegalStateException("LitePal.initialize was not called");
            }
            // The name is fixed here; LitePal takes the database name, and its version, from
            // litepal.xml.
            File file = sContext.getDatabasePath("litepal.db");
            file.getParentFile().mkdirs();
            sDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return sDatabase;
    }
}
