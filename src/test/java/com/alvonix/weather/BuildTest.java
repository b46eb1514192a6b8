/*
 * One Robolectric check that the build's package name, R ids, resources and manifest fit together:
 * app_name's id is pinned, its text must equal the app_name of the other R class named in full,
 * and the launcher intent must resolve to SplashActivity.
 */
package com.alvonix.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource apk, R and the manifest are produced and read as the host reads them. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void resourcesAndLauncherResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.alvonix.weather", app.getPackageName());
        assertEquals(0x7f0f002a, R.string.app_name);
        assertEquals(app.getString(com.meizu.storage2.R.string.app_name), app.getString(R.string.app_name));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals("com.alvonix.weather.ui.SplashActivity", info.activityInfo.name);
    }
}
