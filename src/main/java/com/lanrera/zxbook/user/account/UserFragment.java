/*
 * Builds the account tab: a header with avatar, name, coin balance, coupon count and recharge
 * discount, above a RecyclerView list. The list has a four-entry row, an optional cash row,
 * entries built from remote config, and fixed settings rows. initData loads the user on an io
 * thread. refreshView then rebuilds the headerItems, accountItems and settingItems sections and
 * merges them into displayItems through updateItemList. Listeners registered in initView let the
 * cash, user, coin and feedback managers push changes into the view; clicks go through the
 * adapter's ArchClickListener or ButterKnife, and fall back to promptLogin when user is null.
 */
package com.lanrera.zxbook.user.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.update.UpdateManager;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.BaseEmptyItem;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.UserCenterItemV2;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.user.account.cash.CashManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.user.account.item.UserCashItem;
import com.lanrera.zxbook.user.account.item.UserFourEntryItem;
import com.lanrera.zxbook.user.account.view.UserCashViewHolder;
import com.lanrera.zxbook.user.account.view.UserFourEntryViewHolder;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.feedback.HelpAndFeedbackActivity;
import com.lanrera.zxbook.user.feedback.MessageCallback;
import com.lanrera.zxbook.user.feedback.MyFeedbackFragment;
import com.lanrera.zxbook.user.feedback.OnMessageDeletedListener;
import com.lanrera.zxbook.user.feedback.UserFeedbackActivity;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchasedBookFragment;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.user.recharge.UserCoinsActivity;
import com.lanrera.zxbook.user.setting.SettingFragment;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.utils.ClickUtil;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.widget.LoadingDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the listener interfaces so the managers can call back into this fragment; initView
 * registers it with them and onDestroyView removes it again.
 */
public class UserFragment extends ArchFragment implements CashManager.OnCashChangedListener, UserChangeListener,
        OnMessageDeletedListener, MessageCallback, PurchaseManager.CoinsUpdateListener {
    @BindView(R.id.img_user)
    ImageView mImgUser;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_coins)
    TextView mTvCoins;
    @BindView(R.id.tv_limit)
    TextView mTvLimit;
    @BindView(R.id.tv_coupon_count)
    TextView mTvCouponCount;
    @BindView(R.id.tv_recharge_discount)
    TextView mTvRechargeDiscount;

    ArchAdapter adapter;
    /**
     * The three section lists are cleared and refilled by refreshView; displayItems is their merge
     * in header, cash, account, settings order, and is what the adapter shows.
     */
    ArrayList<BaseItem> headerItems = new ArrayList<>();
    ArrayList<AccountItem> accountItems = new ArrayList<>();
    ArrayList<BaseItem> settingItems = new ArrayList<>();
    ArrayList<BaseItem> displayItems = new ArrayList<>();
    /**
     * Null while nobody is logged in; most click paths check it to choose between opening a page
     * and calling promptLogin.
     */
    private User user;
    /**
     * A single spacer instance, added several times to displayItems as the separator between
     * sections.
     */
    private BaseEmptyItem emptyItem;
    UserCashItem cashItem;
    /**
     * Last known unread feedback count, used to build the "my_feedback" tip and to decide whether
     * its red point changed.
     */
    private int unreadCount;
    /**
     * Timer and counter used only by isRepeatTap.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_tab_user_fragment_charge;
    }

    @Override
    public void initView(View view) {
        // Each item class is mapped to its layout and view holder here, before the adapter is
        // created, so the adapter can build rows for those types.
        ItemRegistry.getInstance().register(AccountItem.class, R.layout.zx_item_account_view,
                AccountViewHolder.class);
        ItemRegistry.getInstance().register(UserCoinItem.class, R.layout.zx_item_user_coin,
                UserCoinItemHolder.class);
        ItemRegistry.getInstance().register(TextItem.class, R.layout.zx_item_user_text_view,
                TextViewHolder.class);
        ItemRegistry.getInstance().register(UserCashItem.class, R.layout.zx_item_user_cash,
                UserCashViewHolder.class);
        ItemRegistry.getInstance().register(UserFourEntryItem.class, R.layout.zx_item_user_four_entry,
                UserFourEntryViewHolder.class);
        // Spacer height comes from the 12 distance dimension.
        emptyItem = new BaseEmptyItem((int) ResourceUtil.getDimension2(R.dimen.zx_distance_12), 0);
        cashItem = new UserCashItem();
        CashManager.getInstance().addOnCashChangedListener(this);
        BookShelfManager.getInstance(); // make sure the shelf manager exists
        UserManager.getInstance().addUserChangeListener(this);
        PurchaseManager.getInstance().addOnUserCoinsUpdatedListener(this);

        // The adapter starts empty; rows arrive only when updateItemList calls replaceItems.
        adapter = new ArchAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object item, int position) {
                // Dispatch is by the clicked item's class. The coin row needs a user, the text row
                // counts taps, and the cash row and account rows have their own handlers.
                if (item instanceof UserCoinItem) {
                    if (user != null)
                        UserCoinsActivity.start(mActivity);
                    else
                        promptLogin();
                } else if (item instanceof TextItem) {
                    // Only the fifth quick tap passes isRepeatTap. The channel is then read
                    // asynchronously, and the app channel is shown in a toast only when the system
                    // channel equals the literal compared below.
                    if (isRepeatTap()) {
                        ChannelUtil.readSystemChannel(getActivity(), new ChannelUtil.InitListener() {
                            @Override
                            public void onInitFinish(String channel) {
                                if (TextUtils.equals(channel, "samsungnz")) {
                                    ToastUtil.showShort(ChannelUtil.getAppChannel(getActivity()));
                                }
                            }
                        });
                    }
                } else if (item instanceof UserCashItem) {
                    handleCashClick(action, (UserCashItem) item);
                } else if (item instanceof AccountItem) {
                    onAccountItemClick((AccountItem) item);
                }
            }
        });

        FeedbackManager.getInstance().addOnNewMessageReceivedListener(UserFragment.this);
        FeedbackManager.getInstance().addOnFeedbackReadStateChangeListener(this);
    }

    private void handleCashClick(ArchClickListener.Action action, UserCashItem item) {
        // loginOrRun runs dispatchCashAction once a user is available; a login failure is only
        // logged, so the cash page does not open.
        UserManager.getInstance().loginOrRun(getActivity(), () -> dispatchCashAction(action))
                .subscribe(ignored -> { }, error -> Logger.e(TAG, "cash login failed: " + error));
    }

    private void dispatchCashAction(ArchClickListener.Action action) {
        // An empty Observable completes right away, so doOnComplete runs runCashAction once;
        // subscribeOn(mainThread) makes that happen on the main thread, where starting activities
        // is expected.
        Observable.empty()
                .doOnComplete(() -> runCashAction(action))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver());
    }

    /**
     * A thin wrapper whose throws clause fits the RxJava Action lambda used in dispatchCashAction.
     */
    private void runCashAction(ArchClickListener.Action action) throws Exception {
        handleCashAction(action);
    }

    private void handleCashAction(ArchClickListener.Action action) {
        // COMMON_ITEM_CLICK opens the balance page and ACTION_ITEM_CLICK opens the withdrawal
        // page; each sends its own stats event. Any other action does nothing.
        switch (action) {
            case COMMON_ITEM_CLICK:
                WebViewActivity.start(getContext(), "https://books.example/system/balance/mall", "我的红包");
                trackUserEvent("click_user_cash");
                break;
            case ACTION_ITEM_CLICK:
                WebViewActivity.start(getContext(), "https://books.example/system/withdrawal/mall", "提现");
                trackUserEvent("click_user_cash_withdrawal");
                break;
            default:
                break;
        }
    }

    private void trackUserEvent(String eventName) {
        HashMap<String, String> map = new HashMap<>();
        final UserCashItem currentCash = cashItem;
        // balance_enough is reported only after real cash data has been loaded. For example, cash
        // 150 with withDrawalLimit 100 gives "true", while a default item sends an empty map.
        if (currentCash != null && !currentCash.isDefault()) {
            map.put("balance_enough", String.valueOf(currentCash.cash >= currentCash.withDrawalLimit));
        }
        StatsUtils.dispatchEvent(eventName, "user", map);
    }

    private void onAccountItemClick(AccountItem item) {
        // The type string set when each AccountItem was built picks the destination. Stats events
        // are sent after the page is started.
        switch (item.type) {
            case "coins":
                if (user != null) {
                    UserCoinsActivity.start(mActivity);
                } else
                    promptLogin();
                break;
            case "buyed":
                PurchasedBookFragment.open(mActivity, "已购买");
                StatsUtils.trackEventOnPage("user_buyed_click", "user");
                break;
            case "history":
                EmptyActivity.startHistory(mActivity, getString(R.string.zx_open_history));
                StatsUtils.trackEventOnPage("user_history_click", "user");
                break;
            case "about":
                String url;
                // These two build flags pick the other about URL from config; the row title is
                // used as the page title.
                if (BuildFlags.isMeizu || BuildFlags.isSdkBuild) {
                    url = Config.ABOUT_URL_V6.getValue();
                } else {
                    url = Config.CBOOK_ABOUT_URL_V6.getValue();
                }
                WebViewActivity.start(mActivity, url, item.title);
                StatsUtils.trackPageExposedSimple("about");
                StatsUtils.trackEventOnPage("user_about_click", "user");
                break;
            case "bind":
                // The bind red point is cleared in the visible row and in RedPointStore before the
                // bind page opens, so it stays hidden after later rebuilds. Nothing happens when
                // the guest feature is unsupported.
                if (GuestManager.getInstance().isSupported()) {
                    setRedPointVisibility("bind", false, false);
                    RedPointStore.setRedPointEnabled(getUserId(), "bind", false);
                    GuestManager.getInstance().openBindAccount(mActivity);
                }
                break;
            case "check_update":
                checkUpdate();
                break;
            case "feedback":
                if (BuildFlags.isMeizu || BuildFlags.isSdkBuild) {
                    HelpAndFeedbackActivity.start(mActivity);
                } else {
                    UserFeedbackActivity.start(mActivity);
                }
                StatsUtils.trackEventOnPage("user_feedback_click", "user");
                break;
            case "my_feedback":
                MyFeedbackFragment.openMyFeedback(mActivity, ResourceUtil.getString2(R.string.zx_feedback_my_feedback));
                StatsUtils.trackEventOnPage("my_feedback_click", "user");
                setRedPointVisibility("my_feedback", false, false);
                break;
            case "jump_v2":
                // jump_v2 rows come from loadUserCenterItems and carry a prebuilt Intent; without
                // one the tap is ignored.
                if (item.intent == null) {
                    return;
                }
                // Any Throwable from clearing the red point, starting the activity or logging is
                // swallowed, so a failed launch leaves no trace.
                try {
                    // The red point is keyed by this entry's config key in the store, but cleared
                    // in the view by the shared "jump_v2" type.
                    RedPointStore.setRedPointEnabled(getUserId(), String.valueOf(item.key), false);
                    setRedPointVisibility("jump_v2", false, false);
                    mActivity.startActivity(item.intent);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("pkg", item.intent.getPackage());
                    map.put("action", item.intent.getAction());
                    map.put("uri", item.intent.getDataString());
                    map.put("key", String.valueOf(item.key));
                    StatsUtils.logAndDispatchEvent("user_entry_click_v2", "user", map);
                } catch (Throwable ignored) {
                }

                break;
            case "setting":
                SettingFragment.start(mActivity, ResourceUtil.getString2(R.string.zx_settings));
                break;
            default:
                break;
        }
    }

    private boolean isRepeatTap() {
        // The window starts at the first tap after a 3000 ms gap and is not moved by later taps.
        // Taps at 0, 500, 1000, 1500 and 2000 ms give counts 0 to 4, so the fifth returns true and
        // a sixth inside the window returns false.
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime < 3000) {
            ++clickCount;
        } else {
            clickCount = 0;
            lastClickTime = SystemClock.elapsedRealtime();
        }
        return clickCount == 4;
    }

    /**
     * Passed to ClickUtil as the repeat-click interval for the update check.
     */
    private int updateCheckInterval = 1000;

    private void checkUpdate() {
        // A repeat tap inside the interval is dropped before it starts a second update check.
        if (ClickUtil.getInstance().isRepeatClick(updateCheckInterval)) {
            return;
        }
        UpdateManager.getInstance().checkUpdate(true);
        StatsUtils.trackEventOnPage("user_check_version_click", "user");
    }

    @Override
    public void initData() {
        loadUserData();
    }

    private void loadUserData() {
        // The user is fetched on io and applied on main. In RxJava 2, a null from fromCallable
        // becomes an error, so with no user, onUserLoadFailed builds the logged-out view and
        // flatMap is skipped, meaning no cash request.
        addDisposable(Observable.fromCallable(this::fetchUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::applyUser)
                .doOnError(this::onUserLoadFailed)
                .flatMap(this::loadCashIfNeeded)
                .subscribe(ignored -> { }, error -> Logger.e(TAG, "load user data failed: " + error)));
    }

    private User fetchUser() throws Exception {
        User currentUser = UserManager.getInstance().getCurrentUser();
        // The unread count is read here as well, so buildSettingItems has it when refreshView
        // runs.
        unreadCount = FeedbackManager.getInstance().getMessageCount();
        if (currentUser == null) {
            return null;
        }
        // 更新用户grant_types
        if (currentUser.grantTypes == null) {
            // The refreshed user returned here replaces the cached one when grant types were
            // missing.
            currentUser = UserManager.getInstance().refreshGrantTypes(currentUser);
        }
        return currentUser;
    }

    private void applyUser(User user) throws Exception {
        this.user = user;
        refreshView(this.user);
    }

    private void onUserLoadFailed(Throwable error) throws Exception {
        refreshView((User) null);
    }

    /**
     * The placeholder just(true) keeps the chain completing when cash is disabled.
     */
    private ObservableSource loadCashIfNeeded(User user) throws Exception {
        if (isCashEnabled()) {
            return getWithdrawalInfoObservable();
        }
        return Observable.just(true);
    }

    private Observable<UserManager.WithdrawalInfo> getWithdrawalInfoObservable() {
        // The fetch runs on io; results and errors are handled on main, where cashItem and the
        // adapter are touched.
        return Observable.fromCallable(UserFragment::fetchWithdrawalInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::onWithdrawalError)
                .doOnNext(this::applyWithdrawalInfo);
    }

    private static UserManager.WithdrawalInfo fetchWithdrawalInfo() throws Exception {
        return UserManager.getInstance().getWithdrawalInfo();
    }

    private void onWithdrawalError(Throwable error) throws Exception {
        // Even on failure the list is rebuilt, so the cash row still appears with whatever
        // cashItem holds.
        updateItemList();
    }

    private void applyWithdrawalInfo(UserManager.WithdrawalInfo info) throws Exception {
        // A null result leaves cashItem and the list untouched.
        if (info != null) {
            cashItem.update(info.amount, info.withdrawal_amount);
            updateItemList();
        }
    }

    void refreshView(User user) {
        // The order matters: refreshAccountItems must run before updateHeaderItems, because the
        // header moves a coupon entry out of accountItems. updateItemList must run after all three
        // sections are filled.
        headerItems.clear();
        accountItems.clear();
        settingItems.clear();
        displayItems.clear();
        refreshAccountItems();
        updateHeaderItems(user);
        buildSettingItems();
        updateItemList();
        refreshPurchasesIfLoggedIn(user);
        if (user != null) {
            // Stored red-point keys the current config no longer registers are dropped for this
            // user.
            RedPointStore.removeUnregisteredKeys(user.id);
        }
        if (user != null) {
            loadRechargePlan(); // 加载充值套餐信息
            loadCouponCount();
        }
    }

    private void loadCouponCount() {
        // A single true value drives one coupon fetch on io; the count or the error is shown on
        // main.
        addDisposable(Observable.just(true)
                .map(ignored -> fetchCouponCount(ignored))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        o -> showCouponCount(o),
                        this::onCouponError));
    }

    private static Object fetchCouponCount(Boolean ignored) throws Exception {
        return ApiServiceFactory.getInstance().create(UserService.class).couponCount().getValue();
    }

    private void showCouponCount(Object count) throws Exception {
        // The result is shown as its string form plus the "available" suffix, e.g. 3 gives "3张可用".
        mTvCouponCount.setText(count + "张可用");
        mTvCouponCount.setVisibility(View.VISIBLE);
    }

    private void onCouponError(Throwable error) throws Exception {
        Logger.e(TAG, "init data exception : " + error);
        mTvCouponCount.setVisibility(View.GONE);
    }

    private void loadRechargePlan() {
        // The build flag picks which recharge-plan endpoint is called; both receive 0.
        Observable<HttpResultBean<RechargePlanBean>> obs = BuildFlags.isHuawei ?
                ApiServiceFactory.getInstance().create(UserService.class).getRechargePlanHuawei(0) :
                ApiServiceFactory.getInstance().create(UserService.class).getRechargePlan(0);

        addDisposable(obs
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        bean -> handleRechargePlanResult((HttpResultBean) bean),
                        this::onRechargePlanError));
    }

    private void handleRechargePlanResult(HttpResultBean bean) throws Exception {
        // A non-success result is thrown as an Exception. RxJava's lambda observer sends it to
        // onRechargePlanError, so the discount label keeps its previous state.
        if (bean.isSuccess()) {
            showRechargeDiscount((RechargePlanBean) bean.getValue());
        } else {
            throw new Exception(bean.getMessage());
        }
    }

    private void onRechargePlanError(Throwable error) throws Exception {
        Logger.e(TAG, "init data exception : " + error);
    }

    private void showRechargeDiscount(RechargePlanBean bean) {
        // The package with the largest creditsGift is chosen across both lists, and ties keep the
        // first one seen. For example, basic gifts 0 and 50 and special gifts 50 and 30 pick the
        // basic 50 and show "赠50书币".
        RechargePlanBean.PackagesBean bestSelling = null;

        if (bean.basicPackages != null) {
            for (RechargePlanBean.PackagesBean b : bean.basicPackages) {
                if (bestSelling == null || b.creditsGift > bestSelling.creditsGift) {
                    bestSelling = b;
                }
            }
        }

        if (bean.specialPackages != null) {
            for (RechargePlanBean.PackagesBean b : bean.specialPackages) {
                if (bestSelling == null || b.creditsGift > bestSelling.creditsGift) {
                    bestSelling = b;
                }
            }
        }

        // With no packages, or a best gift of 0, the label is hidden.
        if (bestSelling != null && bestSelling.creditsGift != 0) {
            mTvRechargeDiscount.setVisibility(View.VISIBLE);
            mTvRechargeDiscount.setText("赠" + bestSelling.creditsGift + "书币");
        } else {
            mTvRechargeDiscount.setVisibility(View.GONE);
        }
    }

    private void updateHeaderItems(User user) {
        if (user != null) {
            Logger.d(TAG, "updateHeaderItems: " + user.toString());
            String name = user.nickname;
            // The fallback avatar shown when the icon fails depends on whether a bound account
            // exists.
            int defRes = GuestManager.getInstance().hasBindAccount(this.user.id) ? R.drawable.zx_icon_avatar_guest_48 :
                    R.drawable.zx_icon_avatar_fail_48;
            ImageUtils.loadImageWithError(mImgUser, user.icon, defRes);
            mTvName.setText(name);
            AccountItem buyed = new AccountItem(R.drawable.zx_ic_user_buyed, "已购买", "buyed").setHint("");
            AccountItem watchHistory = new AccountItem(R.drawable.zx_ic_history, "浏览历史", "history").setHint("");
            AccountItem bindAccount = null;
            // The bind entry exists only for users without a bound account; its red point comes
            // from RedPointStore.
            if (!GuestManager.getInstance().hasBindAccount(user)) {
                boolean showRedPoint = RedPointStore.isRedPointEnabled(getUserId(), "bind");
                bindAccount = GuestManager.getInstance().buildBindAccountItem("bind", showRedPoint);
                bindAccount.setShowRedPoint(showRedPoint);
            }

            AccountItem coupons = null;
            // The first config entry whose key starts with "jifensc" is moved out of the account
            // list and into the four-entry header. remove(null) leaves the list unchanged when
            // there is none.
            for (AccountItem accountItem : accountItems) {
                if (accountItem.key != null && accountItem.key.startsWith("jifensc")) {
                    coupons = accountItem;
                    break;
                }
            }
            accountItems.remove(coupons);

            // Slot order is purchased, history, bind, coupons; bind and coupons may be null here.
            UserFourEntryItem fourEntryItem = new UserFourEntryItem();
            fourEntryItem.add(buyed);
            fourEntryItem.add(watchHistory);
            fourEntryItem.add(bindAccount);
            fourEntryItem.add(coupons);
            headerItems.add(fourEntryItem);
        } else {
            // Logged out: the header shows a login prompt and the fallback avatar, and no
            // four-entry row is added.
            mTvName.setText("点击登录");
            ImageUtils.loadImageWithError(mImgUser, "", R.drawable.zx_icon_avatar_fail_48);
        }
    }

    private void buildSettingItems() {

        // The settings section starts with the spacer, so updateItemList adds no separator before
        // it.
        settingItems.add(emptyItem);

        settingItems.add(new AccountItem(R.drawable.zx_ic_user_setting, "设置", "setting"));
        settingItems.add(new AccountItem(R.drawable.zx_ic_user_feedback, "帮助与反馈", "feedback"));
        AccountItem myFeedbackItem = new AccountItem(R.drawable.zx_ic_my_feedback, "我的反馈", "my_feedback");
        // For example, unreadCount 3 gives the tip "3条消息未读" with a red point, and 0 gives an empty
        // tip with no red point.
        myFeedbackItem.tip = unreadCount > 0 ? String.format(Locale.CHINA, "%d条消息未读", unreadCount) : "";
        myFeedbackItem.showRedPoint = unreadCount > 0;
        settingItems.add(myFeedbackItem);
        // The update-check row, with the installed version name as its hint, is left out when
        // either build flag is set.
        if (!BuildFlags.isHuawei && !BuildFlags.isSdkBuild) {
            Context context = AppUtils.getContext();
            String versionFormat = ResourceUtil.getFormattedString(R.string.zx_user_cur_version_,
                    PackageUtil.getPackageVersionName(context, context.getPackageName()));
            settingItems.add(new AccountItem(R.drawable.zx_ic_user_update, "检查更新", "check_update").setHint(
                    versionFormat));
        }
        settingItems.add(new AccountItem(R.drawable.zx_ic_user_about, "关于", "about"));

        // This plain text row is also the target of the five-tap gesture in initView.
        String customServiceQQ = "官方客服QQ群:" + "123456789";
        settingItems.add(new TextItem(customServiceQQ));
    }

    private Collection<AccountItem> loadUserCenterItems() {
        // Entries are parsed from the ENTRY_IN_USER_CENTER_V2 config as a Gson list. A missing or
        // empty list returns null, which refreshAccountItems treats as no entries.
        ArrayList<UserCenterItemV2> itemsV2 = (ArrayList<UserCenterItemV2>) Config.ENTRY_IN_USER_CENTER_V2.getObjectValue(
                new TypeToken<ArrayList<UserCenterItemV2>>() {
                }.getType());
        if (itemsV2 == null || itemsV2.size() == 0) {
            return null;
        }

        ArrayList<AccountItem> items = new ArrayList<>();
        for (UserCenterItemV2 item : itemsV2) {
            if (item != null && item.data != null) {
                // An entry is kept only while the elapsed time lies within startTime to endTime,
                // both inclusive.
                long currentTime = ElapsedTimeUtil.getElapsedTime();
                if (currentTime < item.startTime || currentTime > item.endTime) {
                    // 跳过不在规定时间内的内容
                    continue;
                }
                Intent intent = item.data.getIntent();
                if (intent.resolveActivity(AppUtils.getContext().getPackageManager()) != null) {
                    // 跳过不存在的内容
                    int color = 0;
                    int colorV2 = 0;
                    // A missing or malformed colour string makes parseColor throw; that is caught,
                    // and the colour stays 0.
                    try {
                        color = Color.parseColor(item.guideColor);
                    } catch (Throwable ignored) {
                    }
                    try {
                        colorV2 = Color.parseColor(item.guideColorV2);
                    } catch (Throwable ignored) {
                    }

                    // Every entry gets the "jump_v2" type, which routes its taps to the intent
                    // branch of onAccountItemClick.
                    AccountItem accountItem = new AccountItem(
                            item.iconUrlV6, item.title, intent, "jump_v2")
                            .setLabelV2(item.guideV2)
                            .setLabelColorV2(colorV2)
                            .setHint(item.summary)
                            .setCoinLabel(item.guide)
                            .setLabelColor(color)
                            .setKey(item.key)
                            .setTip(item.tips)
                            .setShowRedPoint(RedPointStore.isRedPointEnabled(getUserId(), item.key));
                    items.add(accountItem);
                }
            }
        }

        return items;
    }

    private long getUserId() {
        // The UID_NONE fallback keys red points while logged out.
        return user == null ? User.UID_NONE : user.id;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coins and coupons are refreshed on each resume, only when a user is loaded.
        refreshPurchasesIfLoggedIn(user);
        refreshCouponIfLoggedIn(user);
    }

    private void refreshCouponIfLoggedIn(User user) {
        if (user != null) {
            loadCouponCount();
        }
    }

    private void refreshPurchasesIfLoggedIn(User user) {
        if (user != null) {
            PurchaseManager.getInstance().refreshUserCoins();
        }
    }

    /**
     * Header taps: profile, close, recharge, coins and coupons. The first four need a user or fall
     * back to promptLogin or finish; the coupon link opens without a login check.
     */
    @OnClick({R.id.ll_user, R.id.img_close, R.id.ll_recharge, R.id.ll_coins, R.id.ll_coupons})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_user:
                if (user != null) {
                    // 进入用户账户页面
                    AccountActivity.start(mActivity);
                } else {
                    promptLogin();
                }
                break;
            case R.id.img_close:
                getActivity().finish();
                break;
            case R.id.ll_recharge:
                if (user != null) {
                    // The recharge page is started from this fragment with request code 7 and
                    // source "normal".
                    RechargePlanActivity.startFromFragment(this, 7, "normal");
                } else {
                    promptLogin();
                }
                break;
            case R.id.ll_coins:
                if (user != null)
                    UserCoinsActivity.start(mActivity);
                else
                    promptLogin();
                break;
            case R.id.ll_coupons:
                // Builds a router "/website" URI. Its url parameter is the coupons config URL plus
                // pageType=record, and its menu link is a nested "/website_callback" URI with type
                // 4.
                Uri.Builder builder = Router.buildUri("/website");
                builder.appendQueryParameter("url", Uri.parse(Config.COUPONS_URL.getValue())
                        .buildUpon()
                        .appendQueryParameter("pageType", "record")
                        .build()
                        .toString());
                builder.appendQueryParameter("title", "我的优惠券");
                builder.appendQueryParameter("menuText", "使用说明");
                builder.appendQueryParameter("menuLinkUrl", Router.buildUri("/website_callback")
                        .appendQueryParameter("type", String.valueOf(4))
                        .toString());
                Router.handleUri(mActivity, builder.build());
                break;
        }
    }

    private void promptLogin() {
        // The click is logged before login starts. Success and failure each send their own event,
        // and failure also shows a toast.
        StatsUtils.logAndDispatchEvent("login_click", "user", new HashMap<>());
        addDisposable(UserManager.getInstance().loginOrRun(mActivity, null).subscribe(
                ignored -> onLoginSuccess(ignored),
                error -> onLoginFailed(error)
        ));
    }

    private static void onLoginSuccess(Boolean ignored) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("login_type", UserManager.getInstance().getLoginTypeName());
        StatsUtils.logAndDispatchEvent("login_success", "user", map);
    }

    private void onLoginFailed(Throwable error) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        // The error message is sent as the login result code.
        map.put("login_result_code", error.getMessage());
        map.put("login_type", UserManager.getInstance().getLoginTypeName());
        StatsUtils.logAndDispatchEvent("login_fail", "user", map);
        ToastUtil.showLong(R.string.zx_toast_login_fail);
        Logger.w(TAG, error);
    }

    /**
     * Called from UserManager, possibly before the view shows the new user. When cash is disabled,
     * the field is updated and the view is refreshed right away. Otherwise the view is rebuilt
     * after the withdrawal request ends, whether it succeeds or fails.
     */
    @Override
    public void onUserChanged(User user) {
        this.user = user;
        if (!isCashEnabled()) {
            refreshView(user);
            return;
        }
        // 重置提现信息
        cashItem.reset();
        // The withdrawal observable's doOnNext already updates cashItem; doOnTerminate then calls
        // refreshView once after success or error, while the loading dialog is shown.
        getWithdrawalInfoObservable()
                .compose(new LoadingTransformer<>(new LoadingDialog(getContext(), "正在加载...")))
                .doOnTerminate(() -> refreshUserView())
                .subscribe(new LoggingObserver());
    }

    private void refreshUserView() throws Exception {
        refreshView(user);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible, the page exposure is logged, the list is rebuilt from
        // the cached user, and a feedback sync is asked for.
        if (isVisibleToUser) {
            StatsUtils.trackPageExposedSimple("user");
            refreshView(user);
            FeedbackManager.getInstance().syncMessages();
        }
    }

    private void updateItemList() {
        // For example, header, spacer, cash, spacer, two config entries, then the settings
        // (spacer, settings rows, text row). Cash is left out when disabled, and the second spacer
        // when there are no config entries.
        displayItems.clear();
        displayItems.addAll(headerItems);
        if (cashItem != null && isCashEnabled()) {
            displayItems.add(emptyItem);
            displayItems.add(cashItem);
        }
        if (!accountItems.isEmpty()) {
            displayItems.add(emptyItem);
            displayItems.addAll(accountItems);
        }
        displayItems.addAll(settingItems);
        updateItemPositions();
        adapter.replaceItems(displayItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the first AccountItem of each unbroken run with pos 1 and the last with pos 2. Any
     * other item ends the run. For [spacer, A, B, C, spacer], A gets 1 and C gets 2; a lone item
     * gets 1 and then 2.
     */
    private void updateItemPositions() {
        AccountItem lastItem = null;
        boolean top = true;
        Iterator<BaseItem> iterator = displayItems.iterator();
        while (iterator.hasNext()) {
            BaseItem next = iterator.next();
            if (next instanceof AccountItem) {
                lastItem = (AccountItem) next;
                if (top) {
                    lastItem.setPos(1);
                    top = false;
                }
            } else if (lastItem != null) {
                lastItem.setPos(2);
                lastItem = null;
                top = true;
            } else {
                top = true;
            }
        }
        if (lastItem != null) {
            lastItem.setPos(2);
        }
    }

    private void refreshAccountItems() {
        // Config entries are reloaded on every refreshView, so time windows and red points are
        // checked again each time.
        accountItems.clear();
        Collection<AccountItem> userCenterItems = loadUserCenterItems();
        if (userCenterItems != null && userCenterItems.size() > 0) {
            accountItems.addAll(userCenterItems);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in initView.
        PurchaseManager.getInstance().removeOnUserCoinsUpdatedListener(this);
        UserManager.getInstance().removeUserChangeListener(this);
        FeedbackManager.getInstance().removeOnNewMessageReceivedListener(this);
        FeedbackManager.getInstance().removeOnFeedbackReadStateChangeListener(this);
        CashManager.getInstance().removeOnCashChangedListener(this);
    }

    @Override
    public void onCoinsUpdated(CreditsBean bean) {
        // The total is shown as coins. The expiry line is shown only for a positive expiring
        // amount.
        mTvCoins.setText(bean.totalAmount + "书币");
        if (bean.expireSoonAmount > 0) {
            mTvLimit.setVisibility(View.VISIBLE);
            mTvLimit.setText(bean.expireSoonAmount + "书币即将过期");
        } else {
            mTvLimit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessage(FeedbackMessage message) {
        // A new message reloads the count and turns the feedback red point on.
        loadUnreadCount(true);
    }

    private void loadUnreadCount(boolean showRedPoint) {
        addDisposable(Observable.fromCallable(UserFragment::fetchUnreadCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        integer -> onUnreadCountLoaded(showRedPoint, integer),
                        error -> onUnreadError(error)));
    }

    private static Integer fetchUnreadCount() throws Exception {
        return FeedbackManager.getInstance().getMessageCount();
    }

    private void onUnreadCountLoaded(boolean showRedPoint, Integer count) throws Exception {
        // When the count changed, force makes setRedPointVisibility update the tip even if the red
        // point already matches.
        boolean changed = unreadCount != count;
        unreadCount = count;
        setRedPointVisibility("my_feedback", showRedPoint, changed);
    }

    private void onUnreadError(Throwable error) throws Exception {
        Logger.e(TAG, error);
    }

    private void setRedPointVisibility(String type, boolean showRedPoint, boolean force) {
        Logger.d(TAG, "UserFragment---setRedPointVisibility() called with: type = [" + type + "], showRedPoint = [" +
                showRedPoint + "]");
        // Searches the adapter's current rows, not displayItems. The first plain AccountItem with
        // the type is updated and ends the search. Rows inside four-entry items are updated for
        // every match.
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            BaseItem item = adapter.getItem(i);
            if (item instanceof AccountItem) {
                AccountItem accountItem = (AccountItem) item;
                if (type.equals(accountItem.type)) {
                    // When nothing changed and force is off, the search stops without rebinding.
                    if (!force && accountItem.showRedPoint == showRedPoint) {
                        return;
                    }
                    Logger.d(TAG, "invoke update showRedPoint, force = [" + force + "]");
                    accountItem.showRedPoint = showRedPoint;
                    if ("my_feedback".equals(type)) {
                        accountItem.tip = unreadCount > 0 ? String.format(Locale.CHINA, "%d条消息未读", unreadCount) : "";
                    }
                    adapter.notifyItemChanged(i);
                    return;
                }
            } else if (item instanceof UserFourEntryItem) {
                UserFourEntryItem fourEntryItem = (UserFourEntryItem) item;
                for (AccountItem smallItem : fourEntryItem.getItems()) {
                    if (smallItem.showRedPoint != showRedPoint && type.equals(smallItem.type)) {
                        smallItem.showRedPoint = showRedPoint;
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public void onMessageDeleted(long deletedCount) {
        // After a delete, the red point stays on only while unread messages remain.
        loadUnreadCount(!FeedbackManager.getInstance().isAllRead());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 1000 is handled; it reloads the recharge plan so the discount
            // label is refreshed.
            case 1000:
                loadRechargePlan();//加载充值套餐信息
                break;
        }
    }

    @Override
    public void onCashChanged(int newCash) {
        // With cash disabled, the change is ignored and the cash row is not touched.
        if (!isCashEnabled()) {
            return;
        }
        cashItem.update(newCash);
        List<BaseItem> items = adapter.getItems();
        if (items != null) {
            // The cash item is updated in place and only its row is rebound, found by identity in
            // the adapter's items.
            adapter.notifyItemChanged(items.indexOf(cashItem));
        }
    }

    private boolean isCashEnabled() {
        // Reads the CashManager setting on every call, so each check sees its current value.
        return CashManager.isCashEnabled();
    }
}
