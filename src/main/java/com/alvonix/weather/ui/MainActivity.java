/*
 * Hosts the tabbed main screen: a ViewPager fed by MainFragmentPagerAdapter with a TabLayout of
 * icons, and the status bar shown or hidden per page. It asks for overlay permission, checks
 * permissions and schedules an upgrade check. It recreates itself when theme or module events
 * arrive on the EventBus. It keeps a HomeKeyReceiver registered from onStart to onDestroy. Leaving
 * takes a two-step back press that either ends the process directly or goes through a reward video
 * and an exit dialog with a native ad.
 */
package com.alvonix.weather.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvonix.weather.R;
import com.alvonix.weather.config.FuncEnable;
import com.alvonix.weather.event.ModuleChangedEvent;
import com.alvonix.weather.event.ThemeChangedEvent;
import com.alvonix.weather.service.FloatingService;
import com.alvonix.weather.ui.base.BaseActivity;
import com.alvonix.weather.ui.floating.FloatingPermission;
import com.alvonix.weather.utils.DoubleClickExit;
import com.mirenor.client.Client;
import com.obmevel.android.ad.AdxApi;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.common.log.LOG;
import com.tencent.bugly.beta.Beta;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    private static final int PERMS_REQUEST_CODE = 1001;

    /**
     * Non-null exactly while the receiver is registered; the register and unregister helpers use
     * it as their guard.
     */
    private HomeKeyReceiver mHomeKeyReceiver = null;

    /**
     * 子类实现，初始化Views
     *
     * @param savedInstanceState
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        MainFragmentPagerAdapter fragmentPagerAdapter =
                new MainFragmentPagerAdapter(this, getSupportFragmentManager());
        // The pager needs its adapter before initTabLayout, since setupWithViewPager builds the
        // tabs from the adapter's titles and the icon loop then looks them up by index.
        ViewPager viewPager = initViewPager(fragmentPagerAdapter);
        initTabLayout(fragmentPagerAdapter, viewPager);
    }

    /**
     * 子类实现，进行数据的加载
     */
    @Override
    protected void loadData() {
        boolean canDrawOverlays = FloatingPermission.canDrawOverlays(this);
        // Without overlay permission the system settings screen is opened with PERMS_REQUEST_CODE;
        // doLoadData still runs at once and runs again when that screen returns in
        // onActivityResult.
        if (!canDrawOverlays) {
            FloatingPermission.requestPermission(this, PERMS_REQUEST_CODE);
        }
        doLoadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PERMS_REQUEST_CODE == requestCode) {
            doLoadData();
        }
    }

    private void doLoadData() {
        // The permission check runs now; the upgrade check is posted on the main looper to run
        // 2000 ms later.
        Client.checkPermission(this);
        // check update
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LOG.i(TAG, "check update ...");
                Beta.checkUpgrade(false, false);
            }
        }, 2000);
    }

    private ViewPager initViewPager(final MainFragmentPagerAdapter fragmentPagerAdapter) {
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Shows or hides the status bar to suit the newly selected tab, as the adapter
                // reports through needStatusBar.
                if (fragmentPagerAdapter.needStatusBar(position)) {
                    setStatusBarVisible(true);
                } else {
                    setStatusBarVisible(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return viewPager;
    }

    private void initTabLayout(MainFragmentPagerAdapter fragmentPagerAdapter,
                               ViewPager viewPager) {
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // The bar grows by the navigation bar height and pads its bottom by the same amount, so
        // the tabs keep their original room above it; e.g. a 150 px bar with a 126 px navigation
        // bar becomes 276 px with 126 px of bottom padding.
        int navigationBarHeight = getNavigationBarHeight();
        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        layoutParams.height += navigationBarHeight;
        tabLayout.setLayoutParams(layoutParams);
        tabLayout.setPadding(0, 0, 0, navigationBarHeight);

        // setupWithViewPager creates one tab per adapter page, so index i matches the adapter
        // position.
        for (int i = 0; i < fragmentPagerAdapter.getCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setIcon(fragmentPagerAdapter.getPageIconResId(i));
            }
        }
    }

    /**
     * Both events arrive on the main thread via ThreadMode.MAIN; recreate() tears the activity
     * down and builds it again, which also unregisters and re-registers the receiver and EventBus
     * subscription through onDestroy and onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeChanged(ThemeChangedEvent event) {
        recreate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModuleChanged(ModuleChangedEvent event) {
        recreate();
    }

    @Override
    protected void onStart() {
        // Called on every start but guarded by the null field, so the receiver registers once and
        // stays registered while the activity is stopped, which lets it see home presses after the
        // app leaves the foreground.
        registerHomeKeyReceiver();
        super.onStart();
        // The isRegistered guard keeps a later onStart from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterHomeKeyReceiver();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void registerHomeKeyReceiver() {
        if (mHomeKeyReceiver == null) {
            mHomeKeyReceiver = new HomeKeyReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(mHomeKeyReceiver, filter);
        }
    }

    private void unregisterHomeKeyReceiver() {
        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
            mHomeKeyReceiver = null;
        }
    }

    public void initDrawer(Toolbar toolbar) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_view;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // A press that DoubleClickExit.check rejects only shows the "press again to exit"
        // snackbar; a press it accepts exits, through the ad flow when ads are on and otherwise at
        // once.
        if (!DoubleClickExit.check()) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "再按一次退出 App!",
                    Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (FuncEnable.hasAd(this)) {
            // On the ad path super.onBackPressed is not called: the activity stays until the exit
            // dialog's exit button ends the process.
            loadAndShowRewardVideoAd();
        } else {
            super.onBackPressed();
            realExitApplication();
        }
    }

    /**
     * Both listener callbacks, and any exception from setup or load, lead to
     * exitApplicationWithAd, so the exit dialog appears whether the video errors, closes or never
     * starts.
     */
    private RewardVideoAd loadAndShowRewardVideoAd() {
        try {
            LOG.i(TAG, "load and show reward video AD ...");
            RewardVideoAd ad = AdxApi.getRewardVideoAd(this);
            ad.setSlotId("adx.rewardvideo.004");
            ad.setOnAdEventListener(new OnAdEventListener() {
                @Override
                public void onError(Exception e) {
                    LOG.i(TAG, "on error: " + e);
                    exitApplicationWithAd();
                }

                @Override
                public void onClosed() {
                    LOG.i(TAG, "on closed ...");
                    exitApplicationWithAd();
                }
            });
            ad.load();
            ad.show();
            return ad;
        } catch (Exception e) {
            exitApplicationWithAd();
            LOG.e(TAG, "load and show reward video AD failed: " + e, e);
            return null;
        }
    }

    /**
     * Fills the given container with a native ad and returns it; if any step throws, it logs and
     * returns null, which makes exitApplicationWithAd build the plain dialog.
     */
    private NativeExpressAd loadNativeExpressAd(LinearLayout containerView) {
        try {
            LOG.i(TAG, "load and show native express AD ...");
            NativeExpressAd ad = AdxApi.getNativeExpressAd(this);
            ad.setContainerView(containerView);
            ad.setSlotId("adx.nativeexpress.003");
            ad.setSlotViewSize(360, 300);
            ad.load(1);
            ad.show();
            return ad;
        } catch (Exception e) {
            LOG.e(TAG, "load and show native express AD failed: " + e, e);
            return null;
        }
    }

    private void exitApplicationWithAd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.layout_alert_native, null);
        LinearLayout adContainer = view.findViewById(R.id.native_container);
        builder.setView(view);
        // The dialog can't be dismissed by back or an outside touch, so one of its two buttons
        // must be pressed.
        builder.setCancelable(false);
        final NativeExpressAd nativeExpressAd = loadNativeExpressAd(adContainer);
        // With an ad, both buttons close it first; "再看看" then leaves the app running and "退出" ends
        // it. Without an ad the buttons mean the same, with nothing to close.
        if (nativeExpressAd != null) {
            builder.setPositiveButton("再看看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    nativeExpressAd.close();
                }
            });
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    nativeExpressAd.close();
                    realExitApplication();
                }
            });
        } else {
            builder.setPositiveButton("再看看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    realExitApplication();
                }
            });
        }
        builder.create().show();
    }

    private void realExitApplication() {
        // Starts the floating service when the preference allows, using HomeKeyReceiver only for
        // its preference check. It then waits 100 ms and ends the process with System.exit(0); an
        // interrupted sleep is ignored and the exit still happens.
        if (new HomeKeyReceiver().isFloatingViewEnabled(this)) {
            Intent serviceIntent = new Intent(this, FloatingService.class);
            startService(serviceIntent);
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // ignore
        }
        System.exit(0);
    }

}
