/*
 * Declares the Retrofit endpoints for user profile, credits, bills, recharge and profile edits,
 * marked with @ApiService and built through ApiServiceFactory. Methods that return HttpResultBean
 * directly block the caller, so UserManager calls them from worker threads; methods that return
 * Observable leave scheduling to the subscriber. Host and token are passed as headers where the
 * caller must choose them, and some endpoints carry a "requires_user: true" header.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.recharge.BillBean;
import com.lanrera.zxbook.user.recharge.CoinsDetailBean;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.OrderBean;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

@ApiService
public interface UserService {

    /**
     * The host and token are passed explicitly because completeLogin calls this before the new
     * token is saved.
     */
    @POST("/user/info")
    HttpResultBean<User> loadUserInfo(@Header("base_url") String baseUrl,
                                      @Header("access_token") String accessToken);

    /**
     * Takes no token parameter; fetchUserInfo uses it to fill the UserInfo cache.
     */
    @Headers("requires_user: true")
    @GET("/user/getUserInfo")
    HttpResultBean<UserInfo> getUserInfo();

    @GET("/user/credits-detail/list")
    Observable<HttpResultBean<List<CoinsDetailBean>>> getCreditsDetail();

    @Headers("requires_user: true")
    @GET("/user/credits/get")
    HttpResultBean<CreditsBean> getCredits();

    @GET("/system/payment-type/list")
    Observable<HttpResultBean<List<String>>> getPayType();

    @GET("/user/consume-bill/list")
    Observable<HttpResultBean<List<BillBean>>> getConsumeBill(@Query("start") int start, @Query("size") int size);

    @GET("/user/recharge-bill/list")
    Observable<HttpResultBean<List<BillBean>>> getRechargeBill();

    @GET("/user/flyme-info/get")
    HttpResultBean<FlymeInfo> getFlymeInfo();

    @GET("/user/expire-credits-bill/list")
    Observable<HttpResultBean<List<BillBean>>> getExpireCreidtsBill();

    /**
     * Creates a recharge order with a GET request, sending every price and coupon field as a query
     * parameter.
     */
    @GET("/user/recharge/create")
    HttpResultBean<OrderBean> getOrder(@Query("paymentType") String type, @Query("rechargePlanId") long planId,
                                       @Query("packageId") long packageId, @Query("payAmount") int payAmount,
                                       @Query("credits") int credits, @Query("creditsGift") int creditsGift,
                                       @Query("windowId") int windowId, @Query("userRechargeCouponId") int couponId);

    @GET("/user/recharge-plan/list")
    HttpResultBean<RechargePlanBean> getRechargePlanSync();

    /**
     * Same path as getRechargePlanSync, with a seq query parameter and an Observable result.
     */
    @GET("/user/recharge-plan/list")
    Observable<HttpResultBean<RechargePlanBean>> getRechargePlan(@Query("seq") int type);

    @GET("/user/recharge-plan/listHuawei")
    Observable<HttpResultBean<RechargePlanBean>> getRechargePlanHuawei(@Query("seq") int type);

    @GET("/user/recharge/coupon/canuseCount")
    HttpResultBean<String> couponCount();

    /**
     * Returns UserManager.WithdrawalInfo, which getWithdrawalInfo unwraps.
     */
    @GET("/user/balance/get")
    @Headers("requires_user: true")
    HttpResultBean<UserManager.WithdrawalInfo> getWithDrawalInfo();

    @GET("/user/avatar/update")
    @Headers("requires_user: true")
    HttpResultBean<Boolean> updateAvatar(@Header("base_url") String baseUrl, @Query("avatar") String avatar);

    @GET("/user/nickname/update")
    @Headers("requires_user: true")
    HttpResultBean<Boolean> updateNickName(@Header("base_url") String baseUrl, @Query("nickName") String nickName);
}
