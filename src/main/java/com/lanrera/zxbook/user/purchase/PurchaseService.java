/*
 * Retrofit interface for buying books, chapters and discounted chapters, and for reading purchase
 * records, welfare offers and result-dialog text. Paths are relative, so they resolve against the
 * factory's base URL. Most methods return HttpResultBean directly. The two list queries return an
 * RxJava Observable, which the caller subscribes on a background scheduler.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@ApiService
public interface PurchaseService {

    /**
     * Values for the triggerType field sent by every purchase call.
     */
    String TRIGGER_TYPE_AUTO = "auto";
    String TRIGGER_TYPE_ACTIVE = "active";

    /**
     * Form-encoded POST; long and boolean arguments are sent as their string forms, so price 30
     * goes as "30" and check as "true".
     */
    @POST("/user/purchase")
    @FormUrlEncoded
    HttpResultBean<PurchaseResult> buyBook(@Field("bookId") long bookId, @Field("price") long price, @Field("triggerType") String type,
                                           @Field("checkRecharge") boolean check);

    /**
     * Uses the same path as buyBook but sends no checkRecharge. It adds chapterIds, which Retrofit
     * encodes as one repeated field per array element.
     */
    @POST("/user/purchase")
    @FormUrlEncoded
    HttpResultBean<PurchaseResult> buyChapters(@Field("bookId") long bookId, @Field("chapterIds") long[] chapterIds, @Field("price") long price,
                                               @Field("triggerType") String type);
    /**
     * 优惠券
     */
    @POST("/user/purchase/coupon")
    @FormUrlEncoded
    HttpResultBean<PurchaseResult> buyConpusWelfare(@Field("bookId") long bookId, @Field("chapterId") long chapterId, @Field("price") long price,
                                                    @Field("triggerType") String type, @Field("couponId") long couponId,
                                                    @Field("checkRecharge") boolean check);

    /**
     * 专属福利
     */
    @POST("/user/favourablePurchase")
    @FormUrlEncoded
    HttpResultBean<PurchaseResult> buyExclusiveWelfare(@Field("bookId") long bookId, @Field("chapterId") long chapterId, @Field("price") long price,
                                                       @Field("triggerType") String type, @Field("exclusiveWelfareId") long exclusiveWelfareId,
                                                       @Field("checkRecharge") boolean check);

    /**
     * 赠送章节
     */
    @POST("/user/redeemPurchase")
    @FormUrlEncoded
    HttpResultBean<PurchaseResult> buyRedeemWelfare(@Field("bookId") long bookId, @Field("chapterId") long chapterId, @Field("price") long price,
                                                    @Field("triggerType") String type, @Field("rechargePackageId") long rechargePackageId,
                                                    @Field("checkRecharge") boolean check);

    /**
     * 获取用户的购买信息 {@link PurchaseInfo}
     */
    @GET("/user/purchase-record/get")
    HttpResultBean<PurchaseInfo> getBookPurchasedInfo(@Query("bookId") long bookId);


    /**
     * 获取专属福利
     */
    @GET("/user/purchase/getUserExclusiveWelfare")
    HttpResultBean<ExclusiveWelfare> getExclusiveWelfare();

    /**
     * Returns the user's status and the coupon and welfare lists in one OrderWelfare, whereas
     * getExclusiveWelfare returns a single offer.
     */
    @GET("/user/purchase/order/get")
    HttpResultBean<OrderWelfare> getOrderWelfare();

    /**
     * 获取购买结果弹窗文案配置
     */
    @GET("/system/purchaseText/get")
    HttpResultBean<PurchaseText> getPurchaseText();

    /**
     * 获取已购书籍列表
     */
    @GET("/user/purchased-book/list")
    Observable<HttpResultBean<List<PurchasedBookBean>>> getPurchasedBook(@Query("start") int start, @Query("size") int size);

    /**
     * 获取书籍的购买记录列表
     */
    @GET("/user/purchaseOrderByBook/list")
    Observable<HttpResultBean<List<PurchasedBookDetailBean>>> getPurchasedBookDetail(@Query("bookId") String bookId);
}
