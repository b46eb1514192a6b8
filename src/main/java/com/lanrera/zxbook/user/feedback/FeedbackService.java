/*
 * Declares the feedback HTTP endpoints as a Retrofit interface: submitting feedback, paging the
 * user's list, reading a thread, sending text or file messages to it, uploading an image, chapter
 * feedback and fetching replies.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

@ApiService
public interface FeedbackService {

    /**
     * Form-encoded; Retrofit sends each element of imgUrls as its own imgs field.
     */
    @FormUrlEncoded
    @POST("/user/feedback/add")
    Observable<HttpResultBean<String>> commit(@Field("content") String content, @Field("contact") String phoneNumber, @Field("imgs") List<String> imgUrls);

    /**
     * start and size select one page of the list.
     */
    @GET("/user/feedback/list")
    HttpResultBean<List<FeedbackListBean>> feedbackList(@Query("start") int start, @Query("size") int size);

    @GET("/user/feedback/detail/get")
    HttpResultBean<FeedbackDetail> feedbackDetail(@Query("userFeedbackId") long userFeedbackId, @Query("maxMsgId") long maxMsgId);

    /**
     * Both send methods post to the same path; this one adds a file part and passes content and
     * type in the query.
     */
    @Multipart
    @POST("/user/feedback/detail/add")
    HttpResultBean<FeedbackDetail.Msg> sendFileMessage(@Query("userFeedbackId") long userFeedbackId,
                                                   @Part MultipartBody.Part file, @Query("content") String content,
                                                   @Query("type") int type);

    /**
     * Here the text itself travels as the multipart part and only the type is a query value.
     */
    @Multipart
    @POST("/user/feedback/detail/add")
    HttpResultBean<FeedbackDetail.Msg> sendTextMessage(@Query("userFeedbackId") long userFeedbackId,
                                                   @Part MultipartBody.Part content, @Query("type") int type);

    @Multipart
    @POST("/system/uploadImg.do")
    Observable<HttpResultBean<String>> uploadImage(@Part MultipartBody.Part file);

    @POST("/user/chapter/feedback/add")
    HttpResultBean<Boolean> addChapterFeedback(@Query("bookId") long bookId, @Query("bookName") String bookName,
                                               @Query("type") String type, @Query("chapter") long chapter, @Query("content") String content,
                                               @Query("contact") String contact, @Query("supplement") String supplement);

    /**
     * The request body is exactly the params passed in; the reply is a list of message lists.
     */
    @POST("/user/feedback/detail/getReply")
    HttpResultBean<List<List<FeedbackDetail.Msg>>> getReply(@Body RequestBody params);

    /**
     * Same values as Msg.TYPE_CONTENT, TYPE_IMG and TYPE_LOG.
     */
    int MESSAGE_TYPE_CONTENT = 0;
    int MESSAGE_TYPE_IMAGE = 1;
    int MESSAGE_TYPE_LOG = 2;
}
