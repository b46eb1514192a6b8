/*
 * Static helpers over ReaderExitApi that block on each request. Window fetches swap a null value
 * for DialogBean.EMPTY and set hasRecharged (true for the book window, false for the gift window);
 * the redeem check also reports a stat event; marking runs in the background on the IO scheduler;
 * the gift claim returns the cached coin balance plus the granted credits.
 */
package com.lanrera.zxbook.reader.exit;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.utils.LoggingObserver;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

public class ReaderExitService {
    /**
     * A null HttpResultBean or a network exception is not handled here and reaches the caller.
     */
    public static DialogBean fetchBookExitWindow(long bookId) {
        HttpResultBean<DialogBean> bookIdLastBeanHttpResultBean = ApiServiceFactory.getInstance().create(ReaderExitApi.class)
                .hasBookExitWindow(bookId);
        DialogBean bean = bookIdLastBeanHttpResultBean.getValue();
        if (bean == null) {
            bean = DialogBean.EMPTY;
        }
        // When the value was null this writes onto the shared EMPTY instance.
        bean.hasRecharged = true;
        return bean;
    }

    public static DialogBean fetchNewUserGiftWindow() {
        HttpResultBean<DialogBean> result= ApiServiceFactory.getInstance().create(ReaderExitApi.class)
                .getNewUserGiftWindow();
        DialogBean bean = result.getValue();
        if (bean == null) {
            bean = DialogBean.EMPTY;
        }
        bean.hasRecharged = false;
        return bean;
    }

    public static Boolean checkRedeemEnabled() {
        HttpResultBean<Boolean> resultBean = ApiServiceFactory.getInstance().create(ReaderExitApi.class)
                .check();
        // A null result, a null value or false all give false, and the stat event then records
        // "false".
        boolean enable = resultBean != null && resultBean.getValue() != null && resultBean.getValue();
        StatsUtils.dispatchEvent("redeem_user_check", "reader",
                Collections.singletonMap("redeem", String.valueOf(enable)));
        return enable;
    }

    public static void markRedeemSpecial() {
        // Fire-and-forget: the caller is not blocked and the outcome only reaches the
        // LoggingObserver.
        Observable.fromCallable(ReaderExitService::markRedeem)
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingObserver<>());
    }

    private static Boolean markRedeem() throws Exception {
        HttpResultBean<Boolean> resultBean= ApiServiceFactory.getInstance().create(ReaderExitApi.class)
                .mark();
        // In RxJava 2 a null returned from the callable reaches the observer as an error rather
        // than a value.
        return resultBean == null ? null : resultBean.getValue();
    }

    public static int receiveNewUserGift() {
        HttpResultBean<NewUserGiftBean> giftBean;
        // Any exception from the request is logged and treated like an empty result, giving 0.
        try {
            giftBean = ApiServiceFactory.getInstance().create(ReaderExitApi.class).receiveNewUserGift();
        } catch (Exception e) {
            Logger.e("ReaderExitService", "receiveNewUserGift: " + e.getMessage());
            giftBean = null;
        }
        if (giftBean == null) {
            return 0;
        }

        NewUserGiftBean newUserGiftBean = giftBean.getValue();
        long userId = UserManager.getInstance().getUserId();
        CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCoins(userId);
        // Example: a cached total of 100 and a gift of 20 return 120; a missing cache returns just
        // the gift, and a null gift value returns just the cached total.
        int coins = creditsBean == null ? 0 : creditsBean.totalAmount;
        if (newUserGiftBean != null) {
            coins += newUserGiftBean.creditsGift;
        }
        return coins;
    }
}
