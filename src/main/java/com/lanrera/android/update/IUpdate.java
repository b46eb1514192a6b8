/*
 * Backend contract that UpdateManager drives: initialize, check for a version, download, install.
 */
package com.lanrera.android.update;

import android.app.Application;

public interface IUpdate {

    void init(Application application, UpdateConfig config);

    void checkUpdate(boolean isManual);

    void install();

    void download(ZxDownloadListener listener);

}
