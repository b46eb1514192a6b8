package com.lanrera.zxbook.cp.dangdang;

import com.lanrera.lib.dangdang.net.DDBookCert;
import com.lanrera.lib.dangdang.net.DDHttpResult;
import com.lanrera.network.ApiService;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 当当 service
 * 统一定义当当系列 api
 */
@ApiService
public interface DangDangSerice {

    /**
     * Query parameter names shared by the size and content requests, so both carry the same key
     * set that the checksum is computed over.
     */
    String SALER_ID = "salerId";
    String SALER_USER_ID = "salerUserId";
    String MEDIA_ID = "mediaId";
    String IS_FULL = "isFull";
    String CHECK_SUM = "checkSum";
    String DEVICE_ID = "deviceId";
    String DEVICE_KEY = "deviceKey";
    String ENCRYPTION_KEY = "encryptionKey";

    /**
     * 获取当当书籍大小
     *
     * @param requestUrl 请求地址
     * @param salerId    销售 id
     * @param userId     调用者标识
     * @param bookId     图书id
     * @param isFull     是否获取完整版
     * @param sign       签名
     * @param imei       手机标识
     * @return Call对象
     */
    @HEAD
    Call<Void> getBookSize(@Url String requestUrl, @Query(SALER_ID) String salerId, @Query(SALER_USER_ID) String userId, @Query(MEDIA_ID) String bookId,
                           @Query(IS_FULL) boolean isFull, @Query(CHECK_SUM) String sign, @Query(DEVICE_ID) String imei);

    /**
     * 获取当当书籍cert
     *
     * @param domain  请求地址
     * @param content 请求body
     * @return Call对象
     */
    @POST
    Call<DDHttpResult<DDBookCert>> getBookCert(@Url String domain, @Body RequestBody content);

    /**
     * 获取当当书籍内容
     *
     * @param domain            请求地址
     * @param dangSaleId        销售 id
     * @param dangSaleUserId    调用者标识
     * @param contentProviderId 当当 book id
     * @param isFull            是否获取完整版
     * @param sign              签名
     * @param imei              手机标识
     * @return Call对象
     */
    @GET
    @Streaming
    Call<ResponseBody> getBookContent(@Url String domain, @Query(SALER_ID) String dangSaleId, @Query(SALER_USER_ID) String dangSaleUserId, @Query(MEDIA_ID) String contentProviderId,
                                      @Query(IS_FULL) boolean isFull, @Query(CHECK_SUM) String sign, @Query(DEVICE_ID) String imei);

}
