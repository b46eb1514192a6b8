/*
 * Builds and initializes an IUpdate backend from a numeric type: 1 selects ZxUpdateImpl, 2 selects
 * BuglyUpdateImpl, and any other value is logged as an error and falls back to Bugly. Each
 * backend's init() runs before it is returned, so callers receive a ready instance.
 */
package com.lanrera.android.update;

import android.app.Application;

import com.lanrera.android.logger.Logger;

public class UpdateFactory {

    public static IUpdate createUpdate(Application application, int updateType, UpdateConfig config) {
        IUpdate iUpdate;
        if (updateType == 1) {
            iUpdate = createZxUpdate(application, config);
        } else if (updateType == 2) {
            iUpdate =  createBuglyUpdate(application, config);
        } else {
            Logger.e("UpdateFacoty", "createUpdate: type unknown!!! type: " + updateType);
            iUpdate = createDefaultUpdate(application, config);
        }
        return iUpdate;
    }

    private static IUpdate createZxUpdate(Application application, UpdateConfig config) {
        IUpdate update = new ZxUpdateImpl();
        update.init(application, config);
        return update;
    }

    private static IUpdate createBuglyUpdate(Application application, UpdateConfig config) {
        IUpdate update = new BuglyUpdateImpl();
        update.init(application, config);
        return update;
    }

    private static IUpdate createDefaultUpdate(Application application, UpdateConfig config) {
        return createBuglyUpdate(application, config);
    }
}
