/*
 * Checks that the reader's start-up brings the ad SDK to a usable state and that a reward video
 * then runs its listener callbacks in order. The app comes from AdTestEnv.network(). After init
 * and the consent grant, the test waits for the reward_video rule to appear in
 * AdRuleConfigManager. It then loads one ad through AdLoader with a listener that records only the
 * request outcome, the reward and the close.
 */
package com.lanrera.zxbook.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.AdTestEnv;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.video.RewardVideoAdConfig;
import com.lanrera.android.ad.base.video.ZXRewardVideoAdListener;
import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.utils.CtaHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The reader's start (InitHelper, called from the App) sets the ad SDK up once the user has agreed and granted the
 * permissions: the Fish network registered, the ad rules fetched, ads then load.
 */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    @Test
    public void readerStartRegistersTheNetworkAndFetchesTheRules() throws Exception {
        Application app = AdTestEnv.network();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InitHelper.init(app);
        // Consent is granted after init; the ad setup depends on this grant.
        CtaHelper.getInstance().grantPermission();
        // Up to 100 polls of 50 ms, about five seconds, for the fetched rules to arrive.
        for (int i = 0; i < 100 && AdRuleConfigManager.getInstance().getAdConfig(PositionCode.reward_video) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(AdRuleConfigManager.getInstance().getAdConfig(PositionCode.reward_video));

        List<String> calls = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardVideoAdConfig config = new RewardVideoAdConfig();
        config.setActivity(activity);
        config.setPositionCode(PositionCode.reward_video);
        // Only four callbacks are recorded; an error would add "error <code>" and break the
        // expected string.
        config.setListener(new ZXRewardVideoAdListener() {
            public void onAdClose() { calls.add("close"); }
            public void onVideoComplete() { }
            public void onVideoError() { }
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) { calls.add("reward"); }
            public void onAdSkip() { }
            public void onAdRequest() { }
            public void onAdRequestSuccess(AdRequest adRequest) { calls.add("success"); }
            public void onAdRequestError(int errorCode, String errorMsg, AdRequest adRequest) { calls.add("error " + errorCode); }
            public void onAdStats(String eventName, Map<String, String> extras) { }
            public void onAdExposed() { }
            public void onAdClicked() { }
        });
        AdLoader.load(config);
        // Runs the work the load posted to the main looper, so every callback has fired before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // Order matters: success, then reward, then close.
        assertEquals("[success, reward, close]", calls.toString());
    }
}
