/*
 * Buys books and chapters, recharges coins and reads coin balances, purchase info, gift coins and
 * batch discounts from the server, keeping local copies as fallbacks. Coin balances are stored in
 * SharedPrefsUtil as JSON under "user_coins_<userId>", purchase info in CacheManager under
 * "<userId>_<bookId>", and first-payment flags in this instance's own SharedPreferences. A
 * recharge creates an order, passes its payload to PayRouter, then refetches the balance and
 * reports how it moved compared with the cached value. Three listener groups exist: coin-update
 * listeners fed by refreshUserCoins on the main thread, purchase-complete listeners fed by buyBook
 * on a ThreadUtils thread, and result listeners fed by whoever calls notifyPurchaseResult.
 */
package com.lanrera.zxbook.user.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.cache.CacheManager;
import com.lanrera.zxbook.base.cache.CacheType;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.ConfigService;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.content.ContentUrl;
import com.lanrera.zxbook.common.listener.ObserverList;
import com.lanrera.zxbook.common.listener.ValueListener;
import com.lanrera.zxbook.common.pay.PayRouter;
import com.lanrera.zxbook.reader.welfare.FreeReadApi;
import com.lanrera.zxbook.reader.welfare.FreeReadInfoBean;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.OrderBean;
import com.lanrera.zxbook.user.recharge.RechargeOrderException;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.utils.ThreadUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class PurchaseManager {
    private static final String TAG = "PurchaseManager";

    /**
     * Created eagerly when the class loads, so AppUtils.getContext() must already return a usable
     * context by the first time PurchaseManager is touched.
     */
    private static PurchaseManager instance = new PurchaseManager();
    /**
     * Plain HashSet: an equal listener added twice is kept once, and notification order is
     * unspecified.
     */
    private Set<CoinsUpdateListener> coinsListeners = new HashSet<>();
    private Set<PurchaseResultListener> resultListeners = new HashSet<>();
    /**
     * Purchase-complete listeners, notified with a bookId through ObserverList.notifyValue.
     */
    private ObserverList<Long> purchaseListeners;

    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * Built once per instance and shared by fetchUserCoins and recharge; fetchMaxGiftCoins creates
     * its own UserService instead.
     */
    private UserService userService = ApiServiceFactory.getInstance().create(UserService.class);

    /**
     * Preferences file named after the package, private mode; here it only holds the
     * "has_pay_<userId>" flags, while every other value goes through SharedPrefsUtil.
     */
    SharedPreferences prefs;

    private PurchaseManager() {
        Context context = AppUtils.getContext();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        purchaseListeners = new ObserverList<>();
    }

    /**
     * Server value wins; the cached JSON is used only when the fetch yields null, and null comes
     * back when both miss.
     */
    public CreditsBean getCoins(long userId){
        CreditsBean creditsBean = fetchUserCoins(userId);
        if (creditsBean == null){
            creditsBean = getCachedCoins(userId);
        }

        return creditsBean;
    }

    /**
     * A userId of -1 makes no request and returns null. On success the whole bean is written to
     * the cache before returning, so a later getCachedCoins sees it; any exception is logged and
     * turned into null.
     */
    public CreditsBean fetchUserCoins(long userId) {
        if (userId == -1) {
            return null;
        }
        try {
            CreditsBean value = userService.getCredits().getValue();
            if (value == null) {
                Logger.e(TAG, "getUserCoinsFromService null");
                return null;
            }
            String coinsJson = JsonUtil.toJson(value);
            SharedPrefsUtil.putString2("user_coins_" + userId, coinsJson);
            return value;
        } catch (Exception e) {
            Logger.e(TAG, "getUserCoinsFromService exception : " + e);
            return null;
        }
    }

    /**
     * Null when the key was never written; otherwise the stored JSON is parsed back into a
     * CreditsBean.
     */
    public CreditsBean getCachedCoins(long userId) {
        String key = "user_coins_" + userId;
        if (SharedPrefsUtil.contains(key)) {
            String coinsJson = SharedPrefsUtil.getString(key);
            return JsonUtil.fromJson(coinsJson, CreditsBean.class);
        }
        return null;
    }

    /**
     * Takes the largest creditsGift across special and basic packages, e.g. gifts 50, 200 and 100
     * give 200. Because the maximum starts at 0, a failed request or empty lists still store 0,
     * which getGiftCoins then serves from the cache.
     */
    private int fetchMaxGiftCoins() {
        int maxCreditsGift = 0;
        HttpResultBean<RechargePlanBean> resultBean = ApiServiceFactory
                .getInstance()
                .create(UserService.class)
                .getRechargePlanSync();
        if (resultBean.isSuccess() && resultBean.getValue() != null) {
            List<RechargePlanBean.PackagesBean> specialPackages = resultBean.getValue().specialPackages;
            if (specialPackages != null) {
                for (RechargePlanBean.PackagesBean bean : specialPackages) {
                    if (bean.creditsGift > maxCreditsGift) {
                        maxCreditsGift = bean.creditsGift;
                    }
                }
            }
            List<RechargePlanBean.PackagesBean> basicPackages = resultBean.getValue().basicPackages;
            if (basicPackages != null) {
                for (RechargePlanBean.PackagesBean bean : basicPackages) {
                    if (bean.creditsGift > maxCreditsGift) {
                        maxCreditsGift = bean.creditsGift;
                    }
                }
            }
        }

        saveGiftCoins(maxCreditsGift);

        return maxCreditsGift;
    }

    private int getCachedGiftCoins() {
        return SharedPrefsUtil.getInt("gift_coins");
    }

    /**
     * A cached value of -1 is treated as absent and triggers the server lookup, which also caches
     * its result.
     */
    public int getGiftCoins() {
        int coins = getCachedGiftCoins();
        if (coins == -1) {
            coins = fetchMaxGiftCoins();
        }

        return coins;
    }

    public void saveGiftCoins(int giftCoins) {
        SharedPrefsUtil.putInt2("gift_coins", giftCoins);
    }

    /**
     * Only totalAmount is changed on an existing cached bean, so its other fields survive; without
     * one, a bean is built with the other three constructor arguments set to 0.
     */
    public void saveUserCoins(int coins, long userId){
        CreditsBean creditsBean = getCachedCoins(userId);
        if (creditsBean != null){
            creditsBean.totalAmount = coins;
        } else {
            creditsBean = new CreditsBean(coins, 0, 0, 0);
        }

        String coinsJson = JsonUtil.toJson(creditsBean);
        String key = "user_coins_" + userId;
        SharedPrefsUtil.putString2(key, coinsJson);
    }

    /**
     * Value written by the recharge flow after each payment attempt.
     */
    public String getLastPayType() {
        return SharedPrefsUtil.getString("last_pay_type");
    }

    /**
     * Runs on the io scheduler: the order request, the PayRouter call and the follow-up balance
     * work all happen off the caller's thread. A failed order becomes a RechargeOrderException
     * delivered as onError; otherwise the stream emits whatever PayRouter.pay returns for
     * param.mPayType and the order's queryContent.
     */
    public Observable<Boolean> recharge(final RechargeParam param) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HttpResultBean<OrderBean> resultBean = userService.getOrder(
                        param.paymentType,
                        param.rechargePlanId,
                        param.packageId,
                        param.payAmount,
                        param.credits,
                        param.creditsGift,
                        param.windowId,
                        param.userRechargeCouponId);

                if (!resultBean.isSuccess()) {
                    throw new RechargeOrderException(resultBean.getMessage());
                }

                String payInfo = resultBean.getValue().queryContent;
                return PayRouter.getInstance().pay(param.mPayType, payInfo);
            }
        }).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                handleRechargeResult(result);
            }

            // Runs whether the payment result is true or false. Any error inside is logged and
            // swallowed so the emitted result still reaches subscribers.
            private void handleRechargeResult(Boolean result) throws Exception {
                try {
                    long userId = UserManager.getInstance().getUserId();
                    // The flag is set once per user and never cleared in this class.
                    if (!hasPaid(userId)) {
                        markPaid(userId);
                    }

                    SharedPrefsUtil.putString2("last_pay_type", param.paymentType);

                    PurchaseManager purchaseManager = PurchaseManager.getInstance();
                    // cached coins before recharge, compared with the fetched coins afterwards
                    int cachedCoinsBefore = 0;
                    // Must be read before getCoins, because a successful fetch overwrites this
                    // same cache entry with the new balance.
                    CreditsBean creditsBean = purchaseManager.getCachedCoins(userId);
                    if (creditsBean != null) {
                        cachedCoinsBefore = creditsBean.totalAmount;
                    }

                    // getCoins falls back to the cache when the fetch fails, in which case before
                    // and after can be the same cached value.
                    CreditsBean afterCreditsBean = purchaseManager.getCoins(userId);
                    if (afterCreditsBean != null) {
                        purchaseManager.saveUserCoins(afterCreditsBean.totalAmount, userId);
                        int fetchedCoinsAfter = afterCreditsBean.totalAmount;
                        // Expected increase is the bought credits plus the gift, e.g. credits 600
                        // and gift 100 give 700.
                        reportRechargeResult(cachedCoinsBefore, fetchedCoinsAfter, param.creditsGift + param.credits);
                    }
                } catch (Throwable throwable) {
                    Logger.e(TAG, "getUserCoins after recharge!", throwable);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Checks are ordered from most to least specific. With coinsBefore 100 and chargeCoins 60
     * (expected 160): after 160 is match_except, 200 is more_than_except, 130 is more_than_cache,
     * 100 is match_cache, 90 is less_than_cache.
     */
    private void reportRechargeResult(int coinsBefore, int fetchedCoinsAfter, int chargeCoins) {
        String type;
        if ((coinsBefore + chargeCoins) == fetchedCoinsAfter) {
            type = "match_except";
        } else if (fetchedCoinsAfter > (coinsBefore + chargeCoins)) {
            type = "more_than_except";
        } else if (fetchedCoinsAfter > coinsBefore) {
            type = "more_than_cache";
        } else if (fetchedCoinsAfter == coinsBefore) {
            type = "match_cache";
        } else {
            type = "less_than_cache";
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("charge_coins", String.valueOf(chargeCoins));
        StatsUtils.dispatchEvent("recharge_coin_result", "unknown", map);
    }

    /**
     * @param autoBuy true for an automatic purchase, false for an active one
     */
    public static PurchaseResult buyChapters(long bookId, long[] chapterId, long price, boolean autoBuy) {
        // Request exceptions become PurchaseException(1003) and a missing response or value
        // becomes 1001; PurchaseException is unchecked, since no throws clause is declared here. A
        // server-side failure is still returned as a PurchaseResult, and no purchase-complete
        // listeners are notified.
        Logger.i(TAG, "buyChapters() called with: bookId = [" + bookId + "], chapterIds = [" + Arrays.toString(chapterId) + "], price = [" + price + "], autoBuy = [" + autoBuy + "]");
        String buyType = autoBuy ? "auto" : "active";
        HttpResultBean<PurchaseResult> resultBean = null;
        try {
            resultBean = ApiServiceFactory.getInstance().create(PurchaseService.class).buyChapters(bookId, chapterId, price, buyType);
        } catch (Exception e) {
            Logger.e(TAG, "buyChapters: ", e);
            throw new PurchaseException(1003);
        }
        if (resultBean == null || resultBean.getValue() == null) {
            Logger.e(TAG, "buyChapters: error, result null!");
            throw new PurchaseException(1001);
        }
        return resultBean.getValue();
    }

    /**
     * The buy type is always "active" and checkRecharge goes as a separate flag. Complete listeners
     * are notified on a background thread only when the server reports success.
     */
    public static PurchaseResult buyBook(long bookId, long price, boolean checkRecharge) throws PurchaseException {
        HttpResultBean<PurchaseResult> resultHttpResponseBean;
        try {
            resultHttpResponseBean = ApiServiceFactory.getInstance().create(PurchaseService.class).buyBook(bookId, price, "active", checkRecharge);
        } catch (Exception e) {
            Logger.e(TAG, "buyBook", e);
            throw new PurchaseException(1003);
        }
        // Same error codes as buyChapters: 1003 for a request exception, 1001 for an empty
        // response.
        if (resultHttpResponseBean == null || resultHttpResponseBean.getValue() == null) {
            throw new PurchaseException(1001);
        }
        PurchaseResult value = resultHttpResponseBean.getValue();
        // Only whole-book purchases notify purchase-complete listeners, and only when the server
        // marks success.
        if (value != null && value.success) {
            getInstance().notifyPurchaseCompleteAsync(bookId);
        }
        return value;
    }

    /**
     * Both strategies return a non-null PurchaseInfo, falling back to an empty one.
     */
    public static PurchaseInfo getPurchaseInfo(long userId, long bookId, boolean cacheFirst) {
        if (cacheFirst) {
            return getPurchaseInfoCacheFirst(userId, bookId);
        } else {
            return getPurchaseInfoServerFirst(userId, bookId);
        }
    }

    /**
     * bookId 0 short-circuits to an empty result without cache or network. A cache hit is returned
     * as is and never refreshed here.
     */
    private static PurchaseInfo getPurchaseInfoCacheFirst(long userId, long bookId) {
        if (bookId == 0) {
            return new PurchaseInfo();
        }
        PurchaseInfo purchaseInfo = loadPurchaseInfoFromCache(userId, bookId);
        Logger.d(TAG, "purchaseInfo from cache: " + purchaseInfo);
        if (purchaseInfo == null) {
            purchaseInfo = fetchPurchaseInfo(userId, bookId);
            Logger.d(TAG, "purchaseInfo from server: " + purchaseInfo);
        }
        if (purchaseInfo == null) {
            purchaseInfo = new PurchaseInfo();
        }
        return purchaseInfo;
    }

    /**
     * The cache is read only when the server call fails or throws; a successful fetch also
     * refreshes the cache.
     */
    public static PurchaseInfo getPurchaseInfoServerFirst(long userId, long bookId) {
        if (bookId == 0) {
            return new PurchaseInfo();
        }
        PurchaseInfo purchaseInfo = fetchPurchaseInfo(userId, bookId);
        Logger.d(TAG, "purchaseInfo from server: " + purchaseInfo);
        if (purchaseInfo == null) {
            purchaseInfo = loadPurchaseInfoFromCache(userId, bookId);
            Logger.d(TAG, "purchaseInfo from cache: " + purchaseInfo);
        }
        if (purchaseInfo == null) {
            purchaseInfo = new PurchaseInfo();
        }
        return purchaseInfo;
    }

    /**
     * A successful response with no value is turned into an empty PurchaseInfo and cached, so
     * cache-first lookups for that book skip the server afterwards. A non-success response or an
     * exception returns null and leaves the cache untouched. The key for user 42 and book 1001 is
     * "42_1001".
     */
    public static PurchaseInfo fetchPurchaseInfo(long userId, long bookId) {
        PurchaseInfo value = null;
        try {
            PurchaseService service = ApiServiceFactory.getInstance().create(PurchaseService.class);
            HttpResultBean<PurchaseInfo> resultBean = service.getBookPurchasedInfo(bookId);
            if (resultBean != null && resultBean.isSuccess()) {
                value = resultBean.getValue();
                if (value == null) {
                    //empty result
                    value = new PurchaseInfo();
                }
            }
            if (value != null) {
                String key = userId + "_" + bookId;
                CacheManager.getInstance().putString(CacheType.Purchase, key, JsonUtil.toJson(value));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getBookPurchaseInfo: bookId = " + bookId, e);
        }
        return value;
    }

    public static PurchaseInfo loadPurchaseInfoFromCache(long userId, long bookId) {
        String key = userId + "_" + bookId;
        byte[] bytes = CacheManager.getInstance().getBytes(CacheType.Purchase, key);
        if (bytes == null) {
            return null;
        }
        // Decodes with the platform default charset.
        String json = new String(bytes);
        return JsonUtil.fromJson(json, PurchaseInfo.class);
    }

    /**
     * Defaults to false for users never marked.
     */
    public boolean hasPaid(long userId) {
        return prefs.getBoolean("has_pay_" + userId, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public void markPaid(long userId) {
        prefs.edit().putBoolean("has_pay_" + userId, true).apply();
    }

    /**
     * Any failure, including one while reading the value, becomes PurchaseException(1005); a
     * response without a value returns null.
     */
    public OrderWelfare getOrderWelfare() throws PurchaseException{
        try {
            return ApiServiceFactory.getInstance().create(PurchaseService.class).getOrderWelfare().getValue();
        } catch (Exception e) {
            Logger.e(TAG, "getExclusiveWelfare: fail", e);
            throw new PurchaseException(1005);
        }
    }

    /**
     * Failures are logged at debug level and give null.
     */
    public PurchaseText getPurchaseText(){
        try {
            return ApiServiceFactory.getInstance().create(PurchaseService.class).getPurchaseText().getValue();
        }catch (Exception e){
            Logger.d(TAG,"getPurchaseText: " + e);
        }
        return null;
    }

    /**
     * Null when the request throws, returns nothing, or carries no value.
     */
    public FreeReadInfoBean getFreeReadInfo(){
        HttpResultBean<FreeReadInfoBean> info = null;
        try {
            info = ApiServiceFactory.getInstance().create(FreeReadApi.class).getFreeReadWinInfo();
            if (info != null && info.getValue() != null){
                return info.getValue();
            }
        }catch (Exception e){
            Logger.e(TAG,"getFreeReadInfo fail : " + e);
        }
        return null;
    }

    /**
     * Sent with buy type "active" and a trailing true flag; exceptions map to 1005 and an empty
     * response to 1001, as in the other welfare purchases.
     */
    public PurchaseResult buyExclusiveWelfare2(long userId, long bookId, long chapterId, long luckyToken) throws PurchaseException {
        HttpResultBean<PurchaseResult> resultHttpResponseBean;
        try {
            resultHttpResponseBean = ApiServiceFactory.getInstance().create(PurchaseService.class).buyExclusiveWelfare(userId, bookId, chapterId, "active", luckyToken, true);
        } catch (Exception e) {
            Logger.e(TAG, "getExclusiveWelfare: fail", e);
            throw new PurchaseException(1005);
        }
        if (resultHttpResponseBean == null || resultHttpResponseBean.getValue() == null) {
            throw new PurchaseException(1001);
        }
        return resultHttpResponseBean.getValue();
    }

    /**
     * Same "active" type, trailing true flag and 1005/1001 error mapping as buyExclusiveWelfare2.
     */
    public PurchaseResult buyRedeemWelfare2(long bookId, long chapterId, long price, long rechargePackageId) throws PurchaseException {
        HttpResultBean<PurchaseResult> resultHttpResponseBean;
        try {
            resultHttpResponseBean = ApiServiceFactory.getInstance().create(PurchaseService.class).buyRedeemWelfare(bookId, chapterId, price, "active", rechargePackageId, true);
        } catch (Exception e) {
            Logger.e(TAG, "getExclusiveWelfare: fail", e);
            throw new PurchaseException(1005);
        }
        if (resultHttpResponseBean == null || resultHttpResponseBean.getValue() == null) {
            throw new PurchaseException(1001);
        }
        return resultHttpResponseBean.getValue();
    }

    /**
     * Same "active" type, trailing true flag and 1005/1001 error mapping as the other welfare
     * purchases.
     */
    public PurchaseResult buyCouponWelfare(long userId, long bookId, long chapterId, long couponToken) throws PurchaseException{
        HttpResultBean<PurchaseResult> resultHttpResponseBean;
        try {
            resultHttpResponseBean = ApiServiceFactory.getInstance().create(PurchaseService.class).buyConpusWelfare(userId, bookId, chapterId, "active", couponToken, true);
        } catch (Exception e) {
            Logger.e(TAG, "buyConpusWelfare: fail", e);
            throw new PurchaseException(1005);
        }
        if (resultHttpResponseBean == null || resultHttpResponseBean.getValue() == null) {
            throw new PurchaseException(1001);
        }
        return resultHttpResponseBean.getValue();
    }

    /**
     * Answers true whenever the answer is unclear: server code 4500, a list not holding exactly
     * one entry, or any exception, including a null value.
     */
    public boolean needBuyChapter(long userId, long bookId, long chapterId) {
        List<ContentUrl> contentUrls;
        try {
            String chapterIdStr = String.valueOf(chapterId);
            HttpResultBean<List<ContentUrl>> resultBean =
                    ApiServiceFactory
                            .getInstance()
                            .create(BookApiService.class)
                            .getBookContentUrl(userId, bookId, chapterIdStr, true);
            if (resultBean.getCode() == 4500) {
                return true;
            }
            contentUrls = resultBean.getValue();
            if (contentUrls.size() != 1) {
                return true;
            }
            return contentUrls.get(0).needBuy;
        } catch (Exception e) {
            Logger.e(TAG, "getContentUrls", e);
            return true;
        }
    }

    public boolean needBuyChapters(long userId, long bookId, long[] chapterIds) {
        List<ContentUrl> contentUrls;
        try {
            // Arrays.toString gives "[3, 4, 5]"; stripping the brackets sends "3, 4, 5", spaces
            // included.
            String chapters = Arrays.toString(chapterIds);
            chapters = chapters.substring(1, chapters.length() - 1);
            HttpResultBean<List<ContentUrl>> resultBean =
                    ApiServiceFactory
                            .getInstance()
                            .create(BookApiService.class)
                            .getBookContentUrl(userId, bookId, chapters, true);
            // 4500 is handled as "purchase needed", the same as in needBuyChapter.
            if (resultBean.getCode() == 4500) {
                return true;
            }
            contentUrls = resultBean.getValue();
            if (contentUrls.size() != chapterIds.length) {
                return true;
            }
            // Returns false as soon as any chapter is readable without buying; true only when
            // every returned chapter needs buying, or when the count differs from the request, or
            // on error.
            for (ContentUrl url : contentUrls) {
                if (!url.needBuy) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "getContentUrls", e);
            return true;
        }
    }

    /**
     * A non-success response is thrown as a plain Exception carrying the server message; a success
     * may still return a null map.
     */
    public static HashMap<String, String> loadConfigs(List<String> configs) throws Exception {
        HttpResultBean<HashMap<String, String>> resultBean =
                ApiServiceFactory.getInstance().create(ConfigService.class).loadSpecificConfig(configs);
        if (!resultBean.isSuccess()) {
            throw new Exception(resultBean.getMessage());
        }
        return resultBean.getValue();
    }

    /**
     * Remote config is tried first and, when it parses, replaces the in-memory list. On any
     * failure or missing key the local list from getLocalBatchDiscounts is returned, which can be
     * null.
     */
    public List<BatchDiscount> getBatchDiscounts() {
        List<BatchDiscount> discounts = null;
        try {
            String key = Config.BATCH_DISCOUNT.getKey();
            HashMap<String, String> configs = loadConfigs(Collections.singletonList(key));
            if (configs != null && configs.get(key) != null) {
                discounts = getInstance().parseBatchDiscounts(configs.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (discounts == null) {
            discounts = getLocalBatchDiscounts();
        } else {
            batchDiscounts = discounts;
        }
        return discounts;
    }

    public void addOnUserCoinsUpdatedListener(CoinsUpdateListener listener) {
        coinsListeners.add(listener);
    }

    public void removeOnUserCoinsUpdatedListener(CoinsUpdateListener listener) {
        coinsListeners.remove(listener);
    }

    /**
     * Runs on whatever thread calls it; refreshUserCoins calls it on the main thread.
     */
    private void notifyCoinsChanged(CreditsBean bean) {
        for (CoinsUpdateListener listener : coinsListeners) {
            listener.onCoinsUpdated(bean);
        }
    }

    /**
     * Fetch runs on io and listeners run on the main thread. A null from fetchUserCoins (userId -1
     * or a failed request) is rejected by RxJava 2's map and reaches the error consumer, so
     * listeners only ever get a non-null bean.
     */
    public void refreshUserCoins() {
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, CreditsBean>() {
                    @Override
                    public CreditsBean apply(Boolean aBoolean) throws Exception {
                        long userId = UserManager.getInstance().getUserId();
                        return fetchUserCoins(userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CreditsBean>() {
                    @Override
                    public void accept(CreditsBean response) throws Exception {
                        notifyCoins(response);
                    }

                    private void notifyCoins(CreditsBean response) {
                        notifyCoinsChanged(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logUpdateError(throwable);
                    }

                    private void logUpdateError(Throwable throwable) {
                        Logger.e(TAG, "updateUserCoins error: ", throwable);
                    }
                });
    }

    public void addPurchaseResultListener(PurchaseResultListener listener) {
        resultListeners.add(listener);
    }

    public void removePurchaseResultListener(PurchaseResultListener listener) {
        resultListeners.remove(listener);
    }

    /**
     * Listeners run synchronously on the caller's thread with the caller's result code.
     */
    public void notifyPurchaseResult(int result) {
        for (PurchaseResultListener listener : resultListeners) {
            listener.onResult(result);
        }
    }

    /**
     * In-memory discount tiers, already sorted and adjusted by parseBatchDiscounts; cleared by
     * clearBatchDiscountCache.
     */
    private List<BatchDiscount> batchDiscounts;

    /**
     * Returns the cached list if present, else parses Config.BATCH_DISCOUNT. A null config value
     * or a parse that yields null leaves the field null, so the next call tries again.
     */
    public List<BatchDiscount> getLocalBatchDiscounts() {
        if (this.batchDiscounts != null) {
            return batchDiscounts;
        }

        String json = Config.BATCH_DISCOUNT.getValue();
        if (json == null) {
            return null;
        }
        this.batchDiscounts = parseBatchDiscounts(json);
        return batchDiscounts;
    }

    public void clearBatchDiscountCache() {
        this.batchDiscounts = null;
    }

    /**
     * Null on unparsable JSON. Example: tiers with chapterSize 10 and 3 are sorted to 3, 10 and
     * then stored as 4, 11; callers comparing chapter counts see the adjusted values.
     */
    private List<BatchDiscount> parseBatchDiscounts(String json) {
        Type type = new TypeToken<List<BatchDiscount>>() {
        }.getType();
        List<BatchDiscount> batchDiscounts = JsonUtil.fromJson(json, type);
        if (batchDiscounts == null) {
            return null;
        }

        //排序
        Collections.sort(batchDiscounts, (o1, o2) -> o1.chapterSize - o2.chapterSize);

        /* 每档章节数加一 */
        for (BatchDiscount discount : batchDiscounts) {
            discount.chapterSize = discount.chapterSize + 1;
        }
        return batchDiscounts;
    }

    public void addPurchaseCompleteListener(PurchaseCompleteListener listener) {
        purchaseListeners.add(listener);
    }

    public void removePurchaseCompleteListener(PurchaseCompleteListener listener) {
        purchaseListeners.remove(listener);
    }

    /**
     * Listeners get the bookId on a ThreadUtils thread, not the caller's.
     */
    private void notifyPurchaseCompleteAsync(long bookId) {
        ThreadUtils.execute(() -> notifyPurchaseComplete(bookId));
    }

    private void notifyPurchaseComplete(long bookId) {
        purchaseListeners.notifyValue(bookId);
    }

    /**
     * Receives the freshly fetched balance on the main thread from refreshUserCoins.
     */
    public interface CoinsUpdateListener {
        void onCoinsUpdated(CreditsBean bean);
    }

    /**
     * Receives the bookId of a successful whole-book purchase.
     */
    public interface PurchaseCompleteListener extends ValueListener<Long> {
    }
}
