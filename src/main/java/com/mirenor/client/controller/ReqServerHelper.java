/*
 * Wraps every call this client makes to its backend. Each public method builds a JSON body, gets a
 * signed URL from buildCommonParams, posts it asynchronously through CommonReqHelper and passes
 * the reply to parseResult, which reports back through a single string callback. The session token
 * is the shared state: getToken lazily loads it from the global_config store into mToken, and only
 * a successful register reply writes a new one. getGlobalData shows the order the code needs,
 * register first and then refreshHongBao, because the other requests either stop early or send
 * mToken as it stands when no token is known yet. Callers receive either the raw response body or
 * the literal string "failed".
 */
package com.mirenor.client.controller;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.common.CommonReqHelper;
import com.common.logger.log.Log;
import com.common.utils.MD5Util;
import com.mirenor.client.utils.SPUtils;
import com.mirenor.client.HbClient;
import com.mirenor.client.bean.json.StrJsonInfo;
import com.wellenia.Callback;
import com.wellenia.HttpResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class ReqServerHelper {

    private static final String TAG = "ReqServerHelper";

    /**
     * Holder idiom: the single instance is created when this nested class is first loaded, which
     * happens on the first getInstance call, not when ReqServerHelper itself loads.
     */
    private static final class SingleHolder {
        private static final ReqServerHelper instance = new ReqServerHelper();
    }

    /**
     * Base that buildCommonParams puts in front of every endpoint path by plain string
     * concatenation, so each path constant must begin with a slash.
     */
    private static final String HOST_URL = "http://203.0.113.10";

    /**
     * parseResult switches on these path strings, so the ones named in its switch must keep
     * distinct values, or the switch no longer compiles.
     */
    private static final String URL_API_REGISTER = "/f4/api/v1/user/register";

    private static final String URL_API_WILL_OPEN_HB = "/f4/api/v1/hb/openHb";

    private static final String URL_API_QUERY_USER_INFO = "/f4/api/v1/user/queryInfo";

    private static final String URL_API_QUERY_USER_REWARD_INFO = "/f4/api/v1/user/queryProfit";

    private static final String URL_API_QUERY_AD_CONF = "/f4/api/v1/ad/queryConf";

    private static final String URL_API_QUERY_PROFIT_LIST = "/f4/api/v1/user/queryProfitList";

    private static final String URL_API_QUERY_GOODS = "/f4/api/v1/goods/query";

    private static final String URL_API_TRADE_GOODS = "/f4/api/v1/goods/trade";

    private static final String URL_API_CASH_OUT = "/f4/api/v1/hb/cashOut";

    private static final String URL_API_UPDATE_USER_ALI = "/f4/api/v1/user/updInfo";

    private static final String URL_API_REFRESH_HB = "/f4/api/v1/hb/refresh";

    private static final String URL_API_HB_RESULT_SURE = "/f4/api/v1/hb/ackResult";

    private static final String URL_API_HB_RESULT_DOUBLE = "/f4/api/v1/hb/doubleCoin";

    private static final String URL_API_VOUCHER = "/f4/api/v1/voucher/exchangeVoucher";

    private static final String URL_API_EVENT_REPORT = "/f4/api/v1/user/rpEvent";

    private static final String URL_API_GET_SHARE_URL = "/f4/api/v1/user/getShareUrl";

    private static final String URL_API_QUERY_NOTIFY_LIST = "/f4/api/v1/hb/queryWinRecord";

    /**
     * Name of the preference store handed to SPUtils; it is public together with SP_XML_KEY_TOKEN,
     * so code outside this class can reach the same stored token.
     */
    public static final String SP_XML_GLOBAL_INFO = "global_config.xml";

    private static final String SP_XML_KEY_ALI_NAME = "config_ali_name";

    private static final String SP_XML_KEY_ALI_ACCOUNT = "config_ali_account";

    public static final String SP_XML_KEY_TOKEN = "config_token";

    /**
     * In-memory copy of the session token; an empty value means it is not loaded yet or was never
     * issued. getToken fills it lazily, writeToken replaces it, and most request builders read it
     * directly.
     */
    private String mToken = "";

    /**
     * Returns the cached token and reads the preference store only while the cache is empty; an
     * empty stored value leaves mToken empty, so the store is read again on every later call.
     */
    private String getToken(Context context) {
        if (TextUtils.isEmpty(mToken)) {
            mToken = SPUtils.getStringValue(context, SP_XML_GLOBAL_INFO, SP_XML_KEY_TOKEN, "");
        }
        return mToken;
    }

    /**
     * Writes the token to the store first and then updates the cache; an empty or null token is
     * ignored, so a blank value never overwrites an existing session.
     */
    private void writeToken(Context context, String token) {
        if (!TextUtils.isEmpty(token)) {
            SPUtils.writeString(context, SP_XML_GLOBAL_INFO, SP_XML_KEY_TOKEN, token);
            mToken = token;
        }
    }

    public static ReqServerHelper getInstance() {
        return SingleHolder.instance;
    }

    /**
     * Sets up a session: it makes sure a token exists through register and only then sends the
     * refreshHongBao request, whose body or "failed" goes to callback. If register fails, callback
     * gets "failed" and no refresh request is sent; callback may be null here.
     */
    public void getGlobalData(Context context, ReqCommonCallback callback) {
        register(context, (isSuccess, msg) -> {
            if (isSuccess) {
                refreshHongBao(context, callback);
            } else if (callback != null) {
                callback.onResult("failed");
            }
        });
    }

    @FunctionalInterface
    public interface IRegisterCallback {
        /**
         * token is empty when register completes from the cached token, and otherwise holds the
         * data field of the register reply, so isSuccess is the value to branch on.
         */
        void onComplete(boolean isSuccess, String token);
    }

    /**
     * When a token is already known this completes at once with success and makes no network call.
     * Otherwise it posts an empty JSON body; parseResult stores the token from data when ret is 0,
     * and then this method parses the same body again as StrJsonInfo to decide success. callback
     * must be non-null, and an exception thrown before sending is only printed, so callback then
     * never fires.
     */
    public void register(Context context, IRegisterCallback callback) {
        try {
            String token = getToken(context);
            if (!TextUtils.isEmpty(token)) {
                callback.onComplete(true, "");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            String url = buildCommonParams(context, URL_API_REGISTER);
            // The empty string and false arguments are passed the same way by every request in
            // this class.
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    callback.onComplete(false, "on failed");
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    // parseResult hands this lambda either the raw body or "failed"; the sentinel
                    // is checked first so that JSON.parseObject never receives it.
                    parseResult(URL_API_REGISTER, context, httpResponse, respBody -> {
                        StrJsonInfo jsonInfo = "failed".equals(respBody) ? null : JSON.parseObject(respBody, StrJsonInfo.class);
                        // A body that parses to null or has a nonzero rtnCode is reported as
                        // failure, always with the fixed message "on failed".
                        if (jsonInfo != null && jsonInfo.rtnCode == 0) {
                            callback.onComplete(true, jsonInfo.data);
                        } else {
                            callback.onComplete(false, "on failed");
                        }
                    });
                }
            });
        } catch (Throwable throwable) {
            // Errors from building the JSON or signing the URL end up here, and callback is not
            // called in that case.
            throwable.printStackTrace();
        }
    }

    @FunctionalInterface
    public interface ReqCommonCallback {
        void onResult(String result);
    }

    /**
     * 提现
     * @param context
     * @param amount
     * @param callback
     */
    public void reqCashOut(Context context, int amount, ReqCommonCallback callback) {
        try {
            String token = getToken(context);
            // Without a token the method returns silently and callback is never called, so callers
            // cannot count on a result arriving.
            if (TextUtils.isEmpty(token)) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // The getToken call above has just filled mToken when it was empty, so mToken and
            // token hold the same value here.
            jsonObject.put("token", mToken);
            // amount goes out as a JSON number exactly as given; this side makes no range or sign
            // check.
            jsonObject.put("amount", amount);
            String url = buildCommonParams(context, URL_API_CASH_OUT);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    // callback is optional for this request, and a null callback simply skips the
                    // failure notice.
                    if (callback != null) {
                        callback.onResult("failed");
                    }
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    // Success, server error codes and unparseable bodies are all sorted out in
                    // parseResult.
                    parseResult(URL_API_CASH_OUT, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 商品兑换
     * @param context
     * @param items
     * @param callback
     */
    public void reqTradeGoods(Context context, String items, ReqCommonCallback callback) {
        try {
            String token = getToken(context);
            // Same token guard as reqCashOut: with no token, nothing is sent and callback never
            // fires.
            if (TextUtils.isEmpty(token)) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            // The items string is sent unchanged under the key goodsId.
            jsonObject.put("goodsId", items);
            String url = buildCommonParams(context, URL_API_TRADE_GOODS);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    if (callback != null) {
                        callback.onResult("failed");
                    }
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_TRADE_GOODS, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void queryAdConf(Context context, int curIndex, ReqCommonCallback callback) {
        try {
            String token = getToken(context);
            if (TextUtils.isEmpty(token)) {
                // Unlike the other queries, a missing token is only logged here: the request is
                // still sent, and its body never carries a token field, only pageNum.
                Log.e(TAG, "[queryAdConf][token is null]");
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageNum", curIndex);
            String url = buildCommonParams(context, URL_API_QUERY_AD_CONF);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    // Logs the full stack trace before reporting "failed".
                    Log.e(TAG, "[onFailure][queryAdConf]" + android.util.Log.getStackTraceString(error));
                    if (callback != null) {
                        callback.onResult("failed");
                    }
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_QUERY_AD_CONF, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 可兑换商品列表
     * @param context
     * @param curIndex
     * @param callback
     */
    public void queryGoodsList(Context context, int curIndex, ReqCommonCallback callback) {
        try {
            String token = getToken(context);
            if (TextUtils.isEmpty(token)) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            // curIndex is sent as pageNum; no base or range is enforced on this side.
            jsonObject.put("pageNum", curIndex);
            String url = buildCommonParams(context, URL_API_QUERY_GOODS);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    if (callback != null) {
                        callback.onResult("failed");
                    }
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_QUERY_GOODS, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 查询历史记录
     * @param context
     * @param pageNum
     * @param callback
     */
    public void queryProfileList(Context context, int pageNum, String date, ReqCommonCallback callback) {
        try {
            String token = getToken(context);
            if (TextUtils.isEmpty(token)) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            // pageNum is sent under the key type and date under the key event, whatever the
            // parameter names suggest.
            jsonObject.put("type", pageNum);
            jsonObject.put("event", date);

            String url = buildCommonParams(context, URL_API_QUERY_PROFIT_LIST);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    if (callback != null) {
                        callback.onResult("failed");
                    }
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_QUERY_PROFIT_LIST, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void queryUserInfo(Context context, ReqCommonCallback callback) {
        try {
            String token = getToken(context);
            // Returns without calling callback when no token is known, just like the other guarded
            // queries.
            if (TextUtils.isEmpty(token)) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);

            String url = buildCommonParams(context, URL_API_QUERY_USER_INFO);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    if (callback != null) {
                        callback.onResult("failed");
                    }
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_QUERY_USER_INFO, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void queryUserRewardInfo(Context context, ReqCommonCallback callback) {
        try {
            String token = getToken(context);
            if (TextUtils.isEmpty(token)) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // Only the token is posted; the reply body is passed on unchanged, and the switch in
            // parseResult leads to no action for this path.
            jsonObject.put("token", mToken);

            String url = buildCommonParams(context, URL_API_QUERY_USER_REWARD_INFO);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    if (callback != null) {
                        callback.onResult("failed");
                    }
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_QUERY_USER_REWARD_INFO, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void refreshHongBao(Context context, ReqCommonCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // There is no token guard here: the body carries mToken as it stands, so this depends
            // on getToken or register having filled the cache earlier in the process, which is
            // what getGlobalData arranges.
            jsonObject.put("token", mToken);

            String url = buildCommonParams(context, URL_API_REFRESH_HB);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    if (callback != null) {
                        callback.onResult("failed");
                    }
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_REFRESH_HB, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 领取双倍红包
     *
     * @param context
     * @param hbId
     * @param callback
     */
    public void reqHbDouble(Context context, String hbId, ReqCommonCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Sends mToken without a guard, as refreshHongBao does, together with the given hbId.
            jsonObject.put("token", mToken);
            jsonObject.put("hbId", hbId);

            String url = buildCommonParams(context, URL_API_HB_RESULT_DOUBLE);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    // callback is used without a null check, so it is required for this request.
                    callback.onResult("failed");
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_HB_RESULT_DOUBLE, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void reqHbResult(Context context, String hbId, ReqCommonCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            // hbId is sent as given; parseResult lists this path in its switch, but only the
            // register path leads to any action there.
            jsonObject.put("hbId", hbId);

            String url = buildCommonParams(context, URL_API_HB_RESULT_SURE);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    // callback is required here as well, because the failure path calls it without
                    // a check.
                    callback.onResult("failed");
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_HB_RESULT_SURE, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 兑换优惠券
     *
     * @param context
     * @param code
     * @param callback
     */
    public void reqVoucher(Context context, String code, ReqCommonCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            // The voucher code is posted unchanged next to the cached token.
            jsonObject.put("code", code);

            String url = buildCommonParams(context, URL_API_VOUCHER);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    callback.onResult("failed");
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_VOUCHER, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void reportEvent(Context context, String eventType, String eventContent, ReqCommonCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            jsonObject.put("eventType", eventType);
            // eventType and eventContent are sent as given; callback must be non-null because both
            // the failure path and any response call it.
            jsonObject.put("eventContent", eventContent);

            String url = buildCommonParams(context, URL_API_EVENT_REPORT);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    callback.onResult("failed");
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_EVENT_REPORT, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void reqShareUrl(Context context, ReqCommonCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The body carries only the cached token; whatever the server returns is passed to
            // callback as raw text.
            jsonObject.put("token", mToken);

            String url = buildCommonParams(context, URL_API_GET_SHARE_URL);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    callback.onResult("failed");
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_GET_SHARE_URL, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void reqNotifyList(Context context, ReqCommonCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Same token-only body as reqShareUrl, sent to the win-record path, with callback
            // required.
            jsonObject.put("token", mToken);

            String url = buildCommonParams(context, URL_API_QUERY_NOTIFY_LIST);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    callback.onResult("failed");
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_QUERY_NOTIFY_LIST, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void updateUserInfo(Context context, String clientNick, String clientAliAccount, ReqCommonCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            // clientNick is sent as displayName and clientAliAccount as zfbAccount.
            jsonObject.put("displayName", clientNick);
            jsonObject.put("zfbAccount", clientAliAccount);
            // addr always carries the fixed text "addr", never user input.
            jsonObject.put("addr", "addr");

            String url = buildCommonParams(context, URL_API_UPDATE_USER_ALI);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    if (callback != null) {
                        callback.onResult("failed");
                    }
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_UPDATE_USER_ALI, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void getWillOpenHb(Context context, String hbId, ReqCommonCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            // hbId is sent as given; callback may be null, unlike in reqHbDouble and reqHbResult.
            jsonObject.put("hbId", hbId);
            String url = buildCommonParams(context, URL_API_WILL_OPEN_HB);
            CommonReqHelper.getInstance().reqPostAsync(context, url, jsonObject, "", false, new Callback() {
                @Override
                public void onFailure(Throwable error) {
                    if (callback != null) {
                        callback.onResult("failed");
                    }
                }

                @Override
                public void onResponse(HttpResponse httpResponse) throws Throwable {
                    parseResult(URL_API_WILL_OPEN_HB, context, httpResponse, callback);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Central reply handler. A successful response must be a JSON object with ret, msg and data,
     * or the parse throws and callback gets "failed". When ret is 0, only the register path has a
     * side effect, which is storing data as the token. For every ret value the callback then
     * receives the whole raw body, so a nonzero ret reaches callers as a body, not as "failed".
     */
    private void parseResult(String apiUrl, Context context, HttpResponse httpResponse, ReqCommonCallback callback) {
        Log.i(TAG, "[parseResult] apiUrl = " + apiUrl + "[resp] body = " + httpResponse.respMsg);
        if (httpResponse.isSuccess()) {
            // Records that the body was delivered, so if the caller's own onResult throws, the
            // catch below does not call it a second time with "failed".
            boolean delivered = false;
            try {
                JSONObject jsonObject = new JSONObject(httpResponse.respMsg);
                int errCode = jsonObject.getInt("ret");
                String errMsg = jsonObject.getString("msg");
                String dataContent = jsonObject.getString("data");
                if (errCode == 0) {
                    // apiType is set from the path, but only the value 0, the register path, leads
                    // to any action below; other paths, and those not listed, change nothing.
                    int apiType = -1;
                    switch (apiUrl) {
                        case URL_API_WILL_OPEN_HB:
                            apiType = 4;
                            break;
                        case URL_API_REFRESH_HB:
                            apiType = 3;
                            break;
                        case URL_API_QUERY_USER_REWARD_INFO:
                            apiType = 2;
                            break;
                        case URL_API_UPDATE_USER_ALI:
                            apiType = 1;
                            break;
                        case URL_API_REGISTER:
                            apiType = 0;
                            break;
                        case URL_API_QUERY_USER_INFO:
                            apiType = 6;
                            break;
                        case URL_API_HB_RESULT_SURE:
                            apiType = 5;
                            break;
                        default:
                            break;
                    }
                    // the register response carries the new token in "data"
                    if (apiType == 0) {
                        // writeToken ignores an empty data value, so a ret of 0 with blank data
                        // keeps any previous token.
                        writeToken(context, dataContent);
                    }
                }

                if (callback != null) {
                    delivered = true;
                    // Example: the body {"ret":3,"msg":"x","data":""} skips the token step and
                    // still arrives here unchanged.
                    callback.onResult(httpResponse.respMsg);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // Reached when the body is not valid JSON, a field is missing, or the callback
                // throws before delivered was set.
                Log.e(TAG, "[Throwable][parseResult]" + android.util.Log.getStackTraceString(throwable));
                if (callback != null && !delivered) {
                    callback.onResult("failed");
                }
            }
        } else if (callback != null) {
            // Unsuccessful HTTP response: the body was logged above but is not passed on; the
            // callback gets only "failed".
            callback.onResult("failed");
        }
    }

    /**
     * Builds the signed request URL: t, bid, nonce and mid are signed together with the media key
     * from HbClient, then appended with the signature. The values are joined without URL encoding,
     * so they must contain only URL-safe characters; the timestamp, its copy and a decimal long
     * meet that, while mid is whatever HbClient returns.
     */
    public String buildCommonParams(Context context, String urlAction) throws Throwable {
        String url = HOST_URL + urlAction;
        String timeStamp = System.currentTimeMillis() + "";
        // bid is the same string as t, so both parameters always carry the same millisecond time.
        String baseId = timeStamp + "";
        // A new Random is created on each call; nextLong can be negative, so the nonce may start
        // with a minus sign.
        String nonce = new Random().nextLong() + "";
        String mediaId = HbClient.getInstance().getMediaId(context);

        HashMap<String, String> baseInfoMap = new HashMap<>();
        baseInfoMap.put("t", timeStamp);
        baseInfoMap.put("bid", baseId);
        baseInfoMap.put("nonce", nonce);
        // getMediaId is called a second time for the signed map, so both calls must return the
        // same value or the signature will not match the mid sent in the URL.
        baseInfoMap.put("mid", HbClient.getInstance().getMediaId(context));

        // Throws when the media key is empty; every caller catches that inside its own try block,
        // so no request is sent and the caller's callback is not called.
        String sign = getSignature(baseInfoMap, HbClient.getInstance().getMediaKey(context));
        // The URL lists the parameters in the order written here, while the signature uses sorted
        // key order; only the signature string depends on that ordering.
        url = url + "?" + "t=" + timeStamp + "&bid=" + baseId + "&nonce=" + nonce
                + "&mid=" + mediaId + "&signature=" + sign;
        return url;
    }

    public String getSignature(HashMap<String, String> baseinfo, String appkey) throws Exception {
        if (baseinfo == null || baseinfo.size() == 0) {
            // A null or empty map is rejected before any hashing, with a plain Exception.
            throw new Exception("param is empty in the parameter!");
        }
        if (TextUtils.isEmpty(appkey)) {
            throw new Exception("appkey is empty in the parameter!");
        }
        // MD5 over the key-sorted "key=value" pairs followed by the app key
        StringBuilder baseinfoBuff = new StringBuilder();
        // TreeMap orders keys in natural String order, which gives bid, mid, nonce, t for the map
        // that buildCommonParams builds.
        Map<String, String> sortiedMap = new TreeMap<>(baseinfo);
        Set<Map.Entry<String, String>> entryset = sortiedMap.entrySet();
        // Pairs are joined with no separator: t=1000, bid=1000, nonce=42, mid=m1 and key k give
        // bid=1000mid=m1nonce=42t=1000k.
        for (Map.Entry<String, String> entry : entryset) {
            baseinfoBuff.append(entry.getKey());
            baseinfoBuff.append("=");
            // A null value is appended as the four letters null, so a null mid would still be
            // signed, as that text.
            baseinfoBuff.append(entry.getValue());
        }
        baseinfoBuff.append(appkey);
        return MD5Util.getStringMD5Value(baseinfoBuff.toString());
    }
}
