/*
 * Builds the top settings list and sends each row tap to its page: auto-buy, update notifications,
 * start page, an optional exchange page opened after login, and cache clearing. initView registers
 * the row types and pads the list. initData installs the click listener and then calls
 * populateItems to fill the rows. The click handler first checks for the clear-cache item by
 * identity and only then switches on position, which depends on populateItems placing rows 0 to 3
 * in that exact order.
 */
package com.lanrera.zxbook.user.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.LoginException;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.device.DeviceInfo;
import com.lanrera.zxbook.utils.FileUtils;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.android.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Top settings list. Row positions map straight to actions, so item order here is part of the
 * click contract; only the clear-cache row, always last, is told by its item.
 */
public class SettingFragment extends RecyclerViewFragment {
    /** The last row; found by the item, since the exchange row before it is not always there. */
    private final SettingNextItem clearCacheItem = new SettingNextItem(ResourceUtil.getString2(R.string.zx_clear_cache), true);

    /**
     * Opens the page inside TitleActivity with the title and the type "setting".
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "setting");
        context.startActivity(intent);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        ItemRegistry.getInstance().register(SettingNextItem.class, R.layout.zx_item_setting_next, NextViewHolder.class);
        ItemRegistry.getInstance().register(SettingSwitchItem.class, R.layout.zx_item_switch, SwitchViewHolder.class);
        StatsUtils.trackPageExposedSimple("setting");
        // Adds 8 dp of top padding to the list, converted to pixels for this device.
        getRecyclerView().setPadding(0, DeviceUtils.dip2px(getContext(), 8.0F), 0, 0);
    }

    @Override
    public void initData() {
        getAdapter().setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object model, int position) {
                // This compares identity, not position. Without the exchange row, clear cache sits
                // at position 3, so a position check would open the exchange page instead of
                // clearing the cache.
                if (model == clearCacheItem) {
                    clearCache();
                    return;
                }
                switch (position) {
                    case 0:
                        AutoBuyFragment.start(mActivity, ResourceUtil.getString2(R.string.zx_auto_buy));
                        break;
                    case 1:
                        NotificationFragment.start(mActivity, ResourceUtil.getString2(R.string.zx_update_notification));
                        break;
                    case 2:
                        StartPageFragment.launch(mActivity, ResourceUtil.getString2(R.string.zx_change_start_page));
                        break;
                    case 3:
                        openExchangePage();
                        break;
                }
            }
        });

        populateItems();
    }

    private void openExchangePage() {
        // Login is requested first; the exchange page opens on the main thread only after a user
        // ID comes back.
        addDisposable(UserManager.getInstance().loginForUserId(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long userId) throws Exception {
                        // A user ID of -1 is treated as a failed login, so the exchange page is
                        // not opened.
                        if (userId == -1L) {
                            throw new LoginException("login failed");
                        }
                        WebViewActivity.start(getContext(), "https://res.example/cbook_h5/redeem/pages/index.html",
                                getString(R.string.zx_exchange));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Login errors are only logged, and the user is shown no message here.
                        Logger.w(TAG, throwable);
                    }
                }));

    }

    /** Deletes the reader's page caches off the main thread. */
    private void clearCache() {
        // The file deletion runs on an IO thread. The success toast is shown on the main thread
        // only after it finishes, and a failure is only logged.
        addDisposable(Observable.fromCallable(() -> {
            FileUtils.clearCacheFiles();
            // The callable returns true because RxJava 2 does not allow a null item; the value
            // itself is not used.
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> ToastUtil.showShort(R.string.zx_cache_cleared), throwable -> Logger.w(TAG, throwable)));
    }

    private void populateItems() {
        // Rows 0 to 2 are always present; row 3 is added only on some builds and devices; clear
        // cache comes last.
        getAdapter().clearItems();
        // The rows are cleared first, so calling populateItems again rebuilds the list instead of
        // adding a second set of rows.
        getAdapter().addItemAt(0, new SettingNextItem(ResourceUtil.getString2(R.string.zx_auto_buy), true));
        getAdapter().addItemAt(1, new SettingNextItem(ResourceUtil.getString2(R.string.zx_update_notification), true));
        getAdapter().addItemAt(2, new SettingNextItem(getString(R.string.zx_default_start_page), true));

        String flymeModel = DeviceInfo.getFlymeModel();
        Logger.d(TAG, "getFlymeModel : " + flymeModel);
        boolean showShowExchange = false;
        // With no model string, the config list is not read, and only the channel check can add
        // the exchange row.
        if (!TextUtils.isEmpty(flymeModel)) {
            String sp = Config.EXCHANGE_SHOW_MODEL_LIST.getValue();
            // An entry matches when it contains the model string, not only when it equals it. For
            // example, with the config value "A1,A1X" and the model "A1", both entries match; with
            // the model "1X", only the second one does.
            String[] list = sp.split(",");
            for (String item : list) {
                if (item.contains(flymeModel)) {
                    showShowExchange = true;
                }
            }
        }
        // A model match counts only when the build flag is also set. The channel check on the next
        // line can add the row even when both are false.
        showShowExchange = BuildFlags.isMeizu && showShowExchange;
        if (ChannelUtil.isMeizuZg() || showShowExchange) {
            // Inserted at index 3, after the three fixed rows, which is where the click handler's
            // case 3 expects it.
            getAdapter().addItemAt(3, new SettingNextItem(ResourceUtil.getString2(R.string.zx_exchange), true));
        }
        // Appended after any optional row, so it is last whether the list has four rows or five.
        getAdapter().addItem(clearCacheItem);

        // A single full redraw after all the rows have been added.
        getAdapter().notifyDataSetChanged();
    }
}
