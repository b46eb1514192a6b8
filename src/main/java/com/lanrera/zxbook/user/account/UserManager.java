/*
 * Keeps the app's signed-in user as a process-wide singleton, with the current User held in an
 * EncryptedUserRepository. loginByType and switchLogin obtain an AuthEntity and both end in
 * completeLogin, which loads the profile, replaces the stored user, syncs reading records,
 * bookmarks, notes and shelf to the new id, and posts the change to listeners on the main thread.
 * Most methods call the network on the calling thread; the Observable wrappers move that work to
 * Schedulers.io and show a LoadingDialog. autoLogin chooses between an MZ login and a guest login,
 * and on a non-LoginException failure registers networkChangeListener so it runs again when the
 * network returns. The class also caches per-user UserInfo, the getFlymeUid value in
 * SharedPreferences, and VIP end times under "VIP_END_" plus the user id.
 */
package com.lanrera.zxbook.user.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LongSparseArray;

import com.lanrera.android.auth.AuthorityException;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthHelper;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.user.migration.MigrationManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.AesUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.view.widget.LoadingDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class UserManager {

    /**
     * Created eagerly when the class loads, so the repository, UserService and LoginHandler built
     * in the constructor exist before any caller uses getInstance.
     */
    private static final UserManager instance = new UserManager();

    /**
     * Plain HashSet with no locking; notifyUserChanged iterates over a copy, so a listener may add
     * or remove itself inside its callback.
     */
    private Set<UserChangeListener> userChangeListeners = new HashSet<>();
    /**
     * Only handleAutoLoginError registers this, for failures other than LoginException; when the
     * network is connected again it reruns autoLogin through retryAutoLogin.
     */
    private NetworkManager.NetworkChangeListener networkChangeListener = new NetworkManager.NetworkChangeListener() {
        @Override
        public void onNetworkChange() {
            if (NetworkManager.getInstance().isNetWorkConnected()) {
                retryAutoLogin();
            }
        }
    };
    /**
     * Volatile because loginByType writes it on a worker thread and getLoginTypeName may read it
     * on another. Only loginByType sets it; switchLogin leaves it unchanged.
     */
    private volatile String loginTypeName;
    /**
     * Keyed by user id. Every read and write locks on UserInfo.class, in getCachedUserInfo and in
     * the success callback of fetchUserInfo.
     */
    private LongSparseArray<UserInfo> userInfoCache = new LongSparseArray<>();
    private UserDao userStorage;
    private UserService userService;
    /**
     * Bound to the main looper so that onUserChanged callbacks always run on the UI thread,
     * whichever thread changed the user.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoginHandler authHelper;

    public static UserManager getInstance() {
        return instance;
    }

    private UserManager() {
        userStorage = new EncryptedUserRepository();
        userService = ApiServiceFactory.getInstance().create(UserService.class);
        authHelper = new LoginHandler();
    }

    public String getLoginTypeName() {
        return loginTypeName;
    }

    public LoginHandler getAuthHelper() {
        return authHelper;
    }

    /**
     * Blocks until waitForLogin returns. The callers in this class run it inside an Observable
     * subscribed on Schedulers.io.
     */
    public LoginHandler.LoginResult login(Context context) throws Exception {
        return authHelper.waitForLogin(context, LoginAction.LOGIN);
    }

    /**
     * Synchronized and blocking. The grant type comes from the AuthType, and the bean's value is
     * returned unchecked; a null result becomes an empty AuthEntity in loginByType.
     */
    public synchronized AuthEntity validateAuthToken(AuthType type, String token) {
        AuthService appAuthService = ApiServiceFactory.getInstance().create(AuthService.class);
        HttpResultBean<AuthEntity> authBean = appAuthService.validateToken(Config.FUSER_HOST.getValue(), type.getGrantType(), "YOUR_APP_ID", token);
        return authBean.getValue();
    }

    /**
     * Copies only grantTypes from the freshly loaded profile. If that request fails, the old grant
     * types stay. The user is saved in both cases, but unlike updateUser no listener is notified.
     */
    public User refreshGrantTypes(User user) {
        try {
            HttpResultBean<User> resultBean = userService.loadUserInfo(Config.FUSER_HOST.getValue(), user.accessToken);
            User u2 = resultBean.getValue();
            user.grantTypes = u2.grantTypes;
        } catch (Exception e) {
            Logger.e("UserManager", "updateGrantTypes: ", e);
        }
        UserManager.getInstance().saveCurrentUser(user);
        return user;
    }

    public User completeLogin(AuthEntity authEntity, boolean checkMigration) throws LoginException {
        // The profile is requested with the new token passed explicitly, because that token has
        // not been stored yet.
        HttpResultBean<User> userBean = userService.loadUserInfo(Config.FUSER_HOST.getValue(), authEntity.accessToken);
        User authUser = userBean.getValue();
        authUser.accessToken = authEntity.accessToken;
        // Prefer the refresh token from the new AuthEntity. Otherwise reuse the stored user's
        // token, which is still readable here because logout below has not run yet.
        if (authEntity.refreshToken!=null){
            authUser.refreshToken = authEntity.refreshToken;
        }else if (UserManager.getInstance().getCurrentUser() != null){
            authUser.refreshToken = UserManager.getInstance().getCurrentUser().refreshToken;
        }
        if (checkMigration) {
            // A failed migration check throws before anything local changes, so the previous user
            // stays stored.
            if (!MigrationManager.getInstance().canMigrate(authUser.id, authUser.accessToken)) {
                throw new LoginException("migration failure");
            }
        }
        // logout must run before saveCurrentUser; otherwise the record it deletes would be the
        // user just saved. It also posts a null user to listeners ahead of the new one.
        logout();
        UserManager.getInstance().saveCurrentUser(authUser);
        // The syncs all take the new id and run after the save, so any of them that reads the
        // current user sees the new one.
        ReadingRecordManager.getInstance().syncRecord(authUser.id);
        BookmarkManager.getInstance().syncRecords(authUser.id);
        BookNoteManager.getInstance().syncRecords(authUser.id);
        BookShelfManager.getInstance().reassignRecordsToUser(authUser.id);
        // forceUpdate is true, so the cached UserInfo is refetched even when needUpdate says it is
        // fresh.
        fetchUserInfo(authUser.id, true);

        //通知用户登录
        notifyUserChanged(authUser);
        return authUser;
    }

    /**
     * For profile edits: persists the user and posts it to listeners, unlike refreshGrantTypes.
     */
    public void updateUser(User user) {
        UserManager.getInstance().saveCurrentUser(user);
        notifyUserChanged(user);
    }

    private void notifyUserChanged(final User user) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d("onUserChanged: " + user);
                // Iterate over a copy so that listeners changing the set during dispatch cannot
                // break the loop.
                for (UserChangeListener listener : new HashSet<>(userChangeListeners)) {
                    listener.onUserChanged(user);
                }
            }
        });
    }

    public void addUserChangeListener(UserChangeListener listener) {
        userChangeListeners.add(listener);
    }

    public void removeUserChangeListener(UserChangeListener listener) {
        userChangeListeners.remove(listener);
    }

    /**
     * When no user is stored, this only logs and posts no notification. Otherwise listeners
     * receive null.
     */
    public synchronized void logout() {
        User currentUser = userStorage.getUser();
        if (currentUser != null) {
            userStorage.deleteUser(currentUser);
            notifyUserChanged(null);
        } else {
            Logger.w("user is null");
        }
    }

    public synchronized User getCurrentUser() {
        return userStorage.getUser();
    }

    private synchronized void saveCurrentUser(User user) {
        userStorage.insertUser(user);
    }


    /**
     * Synchronized with the other user accessors. Only accessToken is replaced and the existing
     * refreshToken is kept. Returns false when there is no user or when AuthHelper returns null,
     * and in that case the stored user is untouched.
     */
    public synchronized boolean refreshAccessToken() {
        User user = getCurrentUser();
        if (user != null) {
            Logger.d("UserManager", "refreshToken");
            AuthEntity auth = AuthHelper.getInstance().refreshToken(user.refreshToken);
            if (auth != null) {
                user.accessToken = auth.accessToken;
                userStorage.insertUser(user);
                return true;
            }
        } else {
            Logger.d("UserManager", "user=null");
        }
        return false;
    }

    /**
     * default user id is -1
     *
     * @return id
     */
    public long getUserId() {
        User user = userStorage.getUser();
        return user != null ? user.id : -1;
    }

    public String getAccessToken() {
        User user = userStorage.getUser();
        // Returns an empty string, never null, when no user is stored.
        return user != null ? user.accessToken : "";
    }

    public boolean isLoggedIn() {
        User user = getCurrentUser();
        // A stored user whose id is -1 still counts as logged out, matching the -1 default of
        // getUserId.
        return user != null && user.id != -1;
    }

    public Observable<Boolean> isLoggedInAsync() {
        // Runs the storage read on Schedulers.io.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return UserManager.getInstance().isLoggedIn();
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<Long> loginForUserId(final Context context) {
        // This map runs on the io thread that isLoggedInAsync emits on, so the blocking login
        // stays off the main thread. If login returns without storing a user, the emitted id is
        // -1.
        return isLoggedInAsync().map(loggedIn -> {
            if (!loggedIn) {
                UserManager.getInstance().login(context);
            }
            return UserManager.getInstance().getUserId();
        })
                .compose(new LoadingTransformer<>(new LoadingTransformer.LoadingViewFactory() {
                    @Override
                    public LoadingTransformer.LoadingView createLoadingView() {
                        return new LoadingDialog(context, AppUtils.getContext().getResources().getString(R.string.zx_loading_to_login));
                    }
                }));
    }

    public Observable<Boolean> loginOrRun(Activity activity, Runnable runnable) {
        // Emits true only after a fresh login leaves a user stored. When already logged in, it
        // runs runnable on the io thread and emits false. So a caller must check the value and not
        // expect the runnable after a login.
        return isLoggedInAsync().map(loggedIn -> {
            if (!loggedIn) {
                UserManager.getInstance().login(activity);
                return UserManager.getInstance().isLoggedIn();
            }
            if (runnable != null) {
                runnable.run();
            }
            return false;
        })
                .compose(new LoadingTransformer<>(new LoadingTransformer.LoadingViewFactory() {
                    @Override
                    public LoadingTransformer.LoadingView createLoadingView() {
                        return new LoadingDialog(activity, AppUtils.getContext().getResources().getString(R.string.zx_loading_to_login));
                    }
                }));
    }

    public synchronized User switchLogin(AuthType authType) throws Exception {
        long id = UserManager.getInstance().getUserId();
        // Decides two things: whether the server is asked to clear guest data, and whether the
        // guest account is cleared locally when the same user id comes back.
        boolean needClear = GuestManager.getInstance().isGuestLoaded(id);

        String token = AuthHelper.getInstance().authorize(authType);

        //授权
        AuthEntity authEntity;
        // For PHONE the authorize result is the AuthEntity JSON itself, so no server exchange is
        // made.
        if (authType == AuthType.PHONE) {
            authEntity = JsonUtil.fromJson(token, AuthEntity.class);
        } else {
            AuthService appAuthService = ApiServiceFactory.getInstance().create(AuthService.class);
            HttpResultBean<AuthEntity> authBean = appAuthService.switchLogin(Config.FUSER_HOST.getValue(),
                    authType.getGrantType(), "YOUR_APP_ID", token, needClear,
                    UserManager.getInstance().getAccessToken());
            // An unsuccessful switch throws with the server's message before anything is stored.
            if (!authBean.isSuccess()) {
                throw new LoginException(authBean.getMessage());
            }
            authEntity = authBean.getValue();
        }
        if (authEntity == null){
            authEntity = new AuthEntity("");
        }else if (authEntity.userId == id && needClear){
            GuestManager.getInstance().clearGuestAccount(id);
            if (GuestManager.getInstance().getAwardCredits(authType) > 0){
                awardGuestBind(authType);
            }
        }

        // The grant type is saved before completeLogin, so it stays saved even if completeLogin
        // throws.
        saveGrantType(authType);
        // Migration is checked only for MZ logins.
        return completeLogin(authEntity, authType.equals(AuthType.MZ));
    }

    public Boolean awardGuestBind(AuthType authType){
        // Returns false when the response is unsuccessful or the request throws; otherwise returns
        // the server's value.
        try {
            HttpResultBean<Boolean> awardBean = ApiServiceFactory.getInstance().create(AuthService.class).guestBindAward(authType.getBindUserType());
            if (!awardBean.isSuccess()) {
                return false;
            }
            return awardBean.getValue();
        } catch (Exception e) {
            Logger.d("UserManager","guestAward: " + e);
            return false;
        }
    }

    /**
     * Blocking. Same flow as switchLogin but without guest binding. Migration is checked only for
     * MZ.
     */
    public synchronized User loginByType(AuthType authType) throws Exception {
        // Set before authorize, so it names this attempt even if the attempt fails.
        loginTypeName = authType.name();

        String token = AuthHelper.getInstance().authorize(authType);

        //授权
        AuthEntity authEntity;
        if (authType == AuthType.PHONE) {
            authEntity = JsonUtil.fromJson(token, AuthEntity.class);
        } else {
            // Unlike switchLogin, no guest flag or current token is sent; the third-party token is
            // only validated.
            authEntity = validateAuthToken(authType, token);
        }
        if (authEntity == null) {
            authEntity = new AuthEntity("");
        }
        saveGrantType(authType);
        Logger.d("UserManager", "authEntity = " + authEntity);
        return completeLogin(authEntity, authType.equals(AuthType.MZ));
    }

    public String getFlymeUid() {
        // Cache keyed by the current user id as a string, so logged-out calls share the key "-1".
        SharedPreferences sharedPreferences = AppUtils.getContext().getSharedPreferences("id_map", Context.MODE_PRIVATE);
        String key = Long.toString(getUserId());
        String flymeUid = sharedPreferences.getString(key, null);
        // An empty cached string counts as a miss and triggers a server fetch.
        if (TextUtils.isEmpty(flymeUid)) {
            // If getValue() is null, the log line throws inside the try after httpResultBean is
            // already assigned, so the decode below checks the value as well as the bean.
            HttpResultBean<FlymeInfo> httpResultBean = null;
            try {
                httpResultBean = ApiServiceFactory.getInstance().create(UserService.class).getFlymeInfo();
                Logger.i("UserManager", "getFlymeUid: " + httpResultBean.getValue().flymeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (httpResultBean != null && httpResultBean.getValue() != null) {
                // The server sends the id as URL-safe Base64 ciphertext, and AesUtil decrypts it
                // with the key bytes decoded on the next line.
                byte[] encryptedId = Base64.decode(httpResultBean.getValue().flymeId, Base64.URL_SAFE);
                byte[] key2 = Base64.decode("bG9jYWwtZmx5bWUta2V5IQ==", Base64.DEFAULT);
                byte[] bytes = AesUtil.decrypt(encryptedId, key2);
                flymeUid = new String(bytes);
            }
            // Only a non-empty result is cached, so a failed fetch is retried on the next call. In
            // that case the method returns null.
            if (!TextUtils.isEmpty(flymeUid)) {
                sharedPreferences.edit().putString(key, flymeUid).apply();
            }
            Logger.i("UserManager", "getFlymeUid: server: " + flymeUid);
        } else {
            Logger.i("UserManager", "getFlymeUid:  cache: " + flymeUid);
        }
        return flymeUid;
    }

    public VipBeanResult receiveFreeVip() {
        // Returns null when the request throws. Otherwise it returns whatever value the response
        // holds, even when result is false.
        VipBeanResult vipBean = null;
        HttpResultBean<VipBeanResult> httpResultBean = null;
        try {
            httpResultBean = ApiServiceFactory.getInstance().create(VipService.class).receiveFreeStatus(DeviceUtils.getGuestDeviceId());
        } catch (Exception e) {
            return vipBean;
        }

        if (httpResultBean != null && httpResultBean.getValue() != null) {
            // On success, data present means the end time is stored under its own userId; data
            // absent means the current user's stored end time is removed.
            if (httpResultBean.getValue().result) {
                if (httpResultBean.getValue().data != null) {
                    VipBean data = httpResultBean.getValue().data;
                    SharedPrefsUtil.putLong2("VIP_END_" + data.userId, data.endTime);
                } else {
                    User currentUser = UserManager.getInstance().getCurrentUser();
                    if (currentUser != null) {
                        SharedPrefsUtil.remove2("VIP_END_" + currentUser.id);
                    }
                }
            }
            vipBean = httpResultBean.getValue();
        }
        return vipBean;
    }

    public boolean checkVipStatus(boolean refresh, long id) {
        // An id of -1 never has VIP and makes no request.
        if (id == -1) {
            return false;
        }
        boolean hasVip = false;
        String vipKey = "VIP_END_" + id;
        // Example: with refresh false and a stored end time of 5000, the result is 5000 >
        // ElapsedTimeUtil.getElapsedTime(). A stored 0 falls through to the server.
        if (!refresh) {
            long vipEndTime = SharedPrefsUtil.getLong(vipKey);
            if (vipEndTime > 0) {
                return vipEndTime > ElapsedTimeUtil.getElapsedTime();
            }
        }
        HttpResultBean<VipBean> httpResultBean;
        try {
            httpResultBean = ApiServiceFactory.getInstance().create(VipService.class).getFreeStatus();
        } catch (Exception e) {
            Logger.i("UserManager", "getFreeStatus: ", e);
            return false;
        }
        // Any non-null bean from the server stores its endTime and returns true, without comparing
        // that endTime to the clock. A null bean removes the key.
        if (httpResultBean != null && httpResultBean.getValue() != null) {
            SharedPrefsUtil.putLong2(vipKey, httpResultBean.getValue().endTime);
            hasVip = true;
        } else {
            SharedPrefsUtil.remove2(vipKey);
        }
        return hasVip;
    }

    public Observable<LoginHandler.LoginResult> switchAccountAsync(final Activity activity) {
        // Runs the switch-account login on Schedulers.io behind a LoadingDialog and emits the
        // LoginResult from waitForLogin.
        return Observable.fromCallable(() -> authHelper.waitForLogin(activity, LoginAction.SWITCH_ACCOUNT))
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<>(new LoadingTransformer.LoadingViewFactory() {
                    @Override
                    public LoadingTransformer.LoadingView createLoadingView() {
                        return new LoadingDialog(activity, AppUtils.getContext().getResources().getString(R.string.zx_loading_to_login));
                    }
                }));
    }

    /**
     * 获取所有可登录方式
     */
    public List<AuthType> getLoginTypes() {
        // Example: a BuildFlags.isHuawei build with phone support gives [PHONE, HW]. Other builds
        // outside the isMeizu or isSdkBuild branch get MZ only on ChannelUtil.isMeizuZg(), and WX
        // otherwise.
        List<AuthType> authTypes = new ArrayList<>();
        if (AuthType.supportPhone()) {
            authTypes.add(AuthType.PHONE);
        }
        if (BuildFlags.isHuawei) {
            authTypes.add(AuthType.HW);
        } else if (BuildFlags.isMeizu || BuildFlags.isSdkBuild) {
            if (AuthType.supportWechatAuth()) {
                authTypes.add(AuthType.WX);
            }
            if (AuthType.supportMZ()) {
                authTypes.add(AuthType.MZ);
            }
        } else {
            if (ChannelUtil.isMeizuZg()) {
                authTypes.add(AuthType.MZ);
            } else if (AuthType.supportWechatAuth()) {
                authTypes.add(AuthType.WX);
            }
        }
        return authTypes;
    }

    /**
     * 获取可切换的登录方式
     */
    public List<AuthType> getSwitchableLoginTypes() {
        // Unlike getLoginTypes, PHONE is always added. On BuildFlags.isHuawei builds, HW is left
        // out when it is already the saved grant type.
        List<AuthType> authTypes = new ArrayList<>();
        // 手机号码必有
        authTypes.add(AuthType.PHONE);
        if (BuildFlags.isHuawei){
            if (!TextUtils.equals(AuthType.HW.getGrantType(), getSavedGrantType())) {
                authTypes.add(AuthType.HW);
            }
        } else if (BuildFlags.isMeizu || BuildFlags.isSdkBuild) {
            if (AuthType.supportWechatAuth()) {
                authTypes.add(AuthType.WX);
            }
            // In this branch MZ is added whether or not AuthType.supportMZ() holds.
            authTypes.add(AuthType.MZ);
        } else {
            if (ChannelUtil.isMeizuZg()) {
                if (AuthType.supportWechatAuth()) {
                    authTypes.add(AuthType.WX);
                }
                authTypes.add(AuthType.MZ);
            } else if (AuthType.supportWechatAuth()) {
                authTypes.add(AuthType.WX);
            }
        }
        return authTypes;
    }

    private void saveGrantType(AuthType authType) {
        // A null type is stored as an empty string, which matches no grant type in
        // getSwitchableLoginTypes.
        SharedPrefsUtil.putString2("user_grant_type", authType == null ? "" : authType.getGrantType());
    }

    private String getSavedGrantType() {
        return SharedPrefsUtil.getString("user_grant_type");
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        try {
            // Does nothing when a user is already stored, so a retry after a successful login is
            // harmless.
            if (UserManager.getInstance().isLoggedIn()) {
                return;
            }
            if (!BuildFlags.isMeizu) {
                //游客登录/获取用户id
                GuestManager.getInstance().guestLogin();
            } else {
                Context context = AppUtils.getContext();
                SharedPreferences sharedPreference = context.getSharedPreferences("auto_login", Context.MODE_PRIVATE);
                //检测手机是否存在魅族账号
                boolean hasAccount = hasMeizuAccount();
                Logger.d("UserManager", "autoLogin: hasMeizuAccount =  " + hasAccount);
                //自动登录
                if (hasAccount && !sharedPreference.getBoolean("flyme_auto_login_error", false)) {
                    User user = null;
                    try {
                        user = UserManager.getInstance().loginByType(AuthType.MZ);
                        //魅族登录
                        if (user != null && user.id != -1) {
                            StatsUtils.trackFlymeLogin();
                        }
                        Logger.d("UserManager", "autoLogin: " + user);
                    } catch (AuthorityException authorityException) {
                        // Only AuthorityException is handled here; any other failure from
                        // loginByType reaches the outer catch.
                        sharedPreference.edit().putBoolean("flyme_auto_login_error", true).apply();
                        StatsUtils.trackFlymeAuthError(authorityException);
                        GuestManager.getInstance().guestLogin();
                    }
                } else {
                    //游客登录/获取用户id
                    GuestManager.getInstance().guestLogin();
                }
            }
        } catch (Exception e) {
            // Every failure, including guest login errors, is tracked and then handed to
            // handleAutoLoginError to decide whether to wait for the network.
            Logger.e("UserManager", "autoLogin exception : " + e.toString());
            StatsUtils.trackAutoLoginError(e);
            handleAutoLoginError(e);
        }
    }

    private void handleAutoLoginError(Throwable throwable) {
        // Subscribing on the main thread makes the listener add and remove happen on the main
        // thread, the same thread as the removal in retryAutoLogin.
        Observable.just(throwable).subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d("UserManager", "handleAutoLoginException: ", throwable);
                        // A LoginException is treated as final and stops the retries. Any other
                        // error keeps or adds the network listener so that reconnecting reruns
                        // autoLogin.
                        if (throwable instanceof LoginException) {
                            //登录失败
                            NetworkManager.getInstance().removeNetworkChangeListener(networkChangeListener);
                            Logger.d("UserManager", "removeNetworkChangeListener");
                        } else {
                            //网络错误
                            NetworkManager.getInstance().addNetworkChangeListener(networkChangeListener);
                            Logger.d("UserManager", "addNetworkChangeListener");
                        }
                    }
                })
                .subscribe();
    }

    private void retryAutoLogin() {
        // autoLogin runs on Schedulers.io, and the result is observed on the main thread.
        Observable.just(true).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                Logger.d("UserManager", "retryAutoLogin");
                autoLogin();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Runs once autoLogin returns. autoLogin catches its own exceptions, so
                        // onError is only reached by errors thrown outside it.
                        NetworkManager.getInstance().removeNetworkChangeListener(networkChangeListener);
                        Logger.d("UserManager", "removeNetworkChangeListener");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handleAutoLoginError(throwable);
                    }
                });
    }

    private boolean hasMeizuAccount() {
        // True when any account of this type exists on the device; the first account is picked
        // only to test for non-null and is not used further.
        Account[] accounts = AccountManager.get(AppUtils.getContext())
                .getAccountsByType("com.meizu.account");
        boolean hasAccount = false;
        Account account = null;
        if (accounts.length > 0) {
            Logger.d("UserManager", "accounts.length = " + accounts.length);
            account = accounts[0];
        }
        if (account != null) {
            hasAccount = true;
        }
        return hasAccount;
    }

    public UserInfo getCachedUserInfo(long userId) {
        UserInfo userInfo;
        // Never returns null. An unknown id gets an empty UserInfo placeholder that later fetches
        // replace.
        synchronized (UserInfo.class) {
            userInfo = userInfoCache.get(userId);
            if (userInfo == null) {
                userInfo = new UserInfo();
                userInfoCache.put(userId, userInfo);
            }
        }
        return userInfo;
    }

    public void refreshUserInfo(long userId) {
        // Not forced, so it makes no request while the cached entry's needUpdate() is false.
        fetchUserInfo(userId, false);
    }

    private void fetchUserInfo(final long userId, boolean forceUpdate) {
        final UserInfo userInfo = getCachedUserInfo(userId);
        if (!userInfo.needUpdate() && !forceUpdate) {
            //信息不需要更新，直接返回
            return;
        }

        // The existing entry is stamped before the request starts. On success it is replaced by a
        // new object stamped again; on error the entry for this id is flagged with setError(true).
        userInfo.setUpdateTime(ElapsedTimeUtil.getElapsedTime());
        Observable.fromCallable(new Callable<UserInfo>() {
            @Override
            public UserInfo call() throws Exception {
                HttpResultBean<UserInfo> userInfoBean = userService.getUserInfo();
                if (userInfoBean.isSuccess()) {
                    return userInfoBean.getValue();
                } else {
                    throw new Exception(userInfoBean.getMessage());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingObserver<UserInfo>() {
            @Override
            public void onNext(UserInfo userInfo) {
                Logger.d("UserManager", "updateUserInfo success: userInfo = " + userInfo);
                userInfo.setUpdateTime(ElapsedTimeUtil.getElapsedTime());
                synchronized (UserInfo.class) {
                    userInfoCache.put(userId, userInfo);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.e("UserManager", "updateUserInfo error", throwable);
                getCachedUserInfo(userId).setError(true);
            }
        });
    }

    /**
     * Response body of UserService.getWithDrawalInfo.
     */
    public class WithdrawalInfo {
        int amount;
        int withdrawal_amount;
    }

    public WithdrawalInfo getWithdrawalInfo() {
        // Returns null when the request throws or is unsuccessful.
        WithdrawalInfo withdrawalAmount = null;
        try {
            HttpResultBean<WithdrawalInfo> bean = ApiServiceFactory.getInstance().create(UserService.class).getWithDrawalInfo();
            if (bean != null && bean.isSuccess()) {
                withdrawalAmount = bean.getValue();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return withdrawalAmount;
    }

    public boolean supportsWithdrawal() {
        // Constant: this build always reports withdrawal support.
        return true;
    }

}
