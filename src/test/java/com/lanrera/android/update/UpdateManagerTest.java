/*
 * Tests UpdateManager in its own-server mode and its Bugly mode, with every answer collected
 * through the version listener. In own mode, each check sets up ApiServiceFactory again with a
 * chosen installed version code. The local server then answers with a newer version or with none.
 * Downloading the offered version must show a toast and write the served bytes to the app's
 * Download folder. In Bugly mode, listener callbacks map status 0 to the empty info and -1 to
 * null.
 */
package com.lanrera.android.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lanrera.android.logger.LogHandler;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.NetworkConfig;
import com.lanrera.testing.TestBackend;
import com.tencent.bugly.beta.Beta;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.FileService;
import okhttp3.Interceptor;

/** UpdateManager asks the update server (own mode) or hears from Bugly, and downloads the new version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Only baseUrl and versionCode carry values here. The version code is the installed version
     * that the update server compares against.
     */
    static class Config implements NetworkConfig {
        final int versionCode;

        Config(int versionCode) {
            this.versionCode = versionCode;
        }

        @Override public String baseUrl() { return "https://api.reader.example/"; }
        @Override public long uid() { return 0; }
        @Override public String pushId() { return null; }
        @Override public String pushType() { return null; }
        @Override public String uniqueId() { return null; }
        @Override public String accessToken() { return null; }
        @Override public boolean refreshToken() { return false; }
        @Override public void onEvent(String event, String url, Map<String, String> map) { }
        @Override public List<Interceptor> interceptors() { return null; }
        @Override public LogHandler logHandler() { return null; }
        @Override public String getZxUdid() { return null; }
        @Override public String androidId() { return null; }
        @Override public int versionCode() { return versionCode; }
        @Override public String versionName() { return null; }
    }

    /**
     * The show override returns null, so no dialog opens. The small icon is what the download
     * notification needs.
     */
    static UpdateConfig updateConfig() {
        return new UpdateConfig() {
            @Override
            public Dialog show(Activity activity, IUpdate update, ZxUpgradeInfo versionInfo, DialogInterface.OnDismissListener onDismissListener) {
                return null;
            }
        }.setSmallIconId(android.R.drawable.stat_sys_download);
    }

    /**
     * Filled by the version listener; check clears it before each request.
     */
    private final List<ZxUpgradeInfo> answers = new ArrayList<>();

    /**
     * Sets up the network layer again with the given installed version and clears earlier answers.
     * checkUpdate(true) must accept the request. The method then polls up to 200 times at 20 ms,
     * idling the main looper, and requires exactly one answer.
     */
    private ZxUpgradeInfo check(int installedVersion) throws InterruptedException {
        ApiServiceFactory.getInstance().init(RuntimeEnvironment.getApplication(), new Config(installedVersion));
        answers.clear();
        assertTrue(UpdateManager.getInstance().checkUpdate(true));
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void ownServerReportsUpdateOrNoneAndTheNewVersionDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The network state permission is granted before the check, which the update check may
        // read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        AppUtils.setApplication(app);
        UpdateManager.getInstance().init(app, UpdateManager.TYPE_ZX, updateConfig(), null);
        UpdateManager.getInstance().setVersionListener((info, manual) -> answers.add(info));

        // 6001001 is older than the served 6002001, so an update comes back along with its
        // download URL.
        ZxUpgradeInfo available = check(6001001);
        assertEquals(6002001, available.versionCode);
        assertEquals("https://res.reader.example/files/zxbook-6.2.001.apk", available.getUrl());

        // With the installed version equal to the served one, the answer is empty rather than
        // null.
        assertTrue(check(6002001).isEmpty());

        UpdateManager.getInstance().downloadRecommend(available);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast());
        File apk = new File(app.getExternalFilesDir(null), "Download/zxbook-6.2.001.apk");
        // Expected bytes are the 24576-byte content FileService serves for this file name.
        byte[] expected = FileService.content("zxbook-6.2.001.apk", 24576);
        // The download runs off the test's flow, so this polls up to 200 times at 50 ms until the
        // file matches.
        for (int i = 0; i < 200 && !(apk.exists() && java.util.Arrays.equals(expected, Files.readAllBytes(apk.toPath()))); i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void buglyAnswersMapToNoUpdateOrFailure() {
        UpdateFactory.createUpdate(RuntimeEnvironment.getApplication(), UpdateManager.TYPE_BUGLY, updateConfig().setBuglyAppId("test"));
        UpdateManager.getInstance().setVersionListener((info, manual) -> answers.add(info));

        // Calls the listener that createUpdate installed on Beta directly. Status 0 must map to
        // ZxUpgradeInfo.EMPTY and -1 to null.
        Beta.upgradeListener.onUpgrade(0, null, true, false);
        Beta.upgradeListener.onUpgrade(-1, null, true, false);

        assertEquals(2, answers.size());
        assertSame(ZxUpgradeInfo.EMPTY, answers.get(0));
        assertNull(answers.get(1));
    }
}
