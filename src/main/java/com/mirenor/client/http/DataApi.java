/*
 * Client for the app's JSON HTTP API: each public method fills a request object, if there is one,
 * and passes it with an endpoint path and a Gson TypeToken to one of three private helpers.
 * doRequest gets a signed HTTPHelper from createHelper, posts the JSON body, checks the transport
 * result and then the parsed envelope's ret code, and returns the envelope. doRequestData and
 * doRequestListData then unwrap its data member as one value or as a list. All methods are static
 * and report every failure as a plain Exception carrying either the HTTP error or the server's
 * code and message.
 */
package com.mirenor.client.http;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.mirenor.client.bean.GlobalInfo;
import com.mirenor.client.bean.info.AdInfo;
import com.mirenor.client.bean.info.CashHistoryInfo;
import com.mirenor.client.bean.info.CoinHistoryInfo;
import com.mirenor.client.bean.info.GoodsInfo;
import com.mirenor.client.bean.info.NotifyInfo;
import com.mirenor.client.bean.info.RewardInfo;
import com.mirenor.client.bean.info.UserInfo;
import com.mirenor.client.http.req.CashOutReq;
import com.mirenor.client.http.req.CodeReq;
import com.mirenor.client.http.req.EventReq;
import com.mirenor.client.http.req.GoodsListReq;
import com.mirenor.client.http.req.HongbaoIdReq;
import com.mirenor.client.http.req.ProfitListReq;
import com.mirenor.client.http.req.TokenReq;
import com.mirenor.client.http.req.TradeGoodsReq;
import com.mirenor.client.http.req.UpdateUserReq;
import com.mirenor.client.media.Media;
import com.obmevel.android.common.log.LOG;
import com.obmevel.android.common.utils.DigestUtils;
import com.obmevel.android.plugin.common.GSONUtils;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class DataApi {

    private static final String TAG = "DataApi";

    /**
     * Hosts handed to HTTPHelper for every request; the endpoint paths below are applied through
     * setPath, not joined to these strings here.
     */
    private static final String[] HOSTS = new String[] {
        "http://203.0.113.10"
    };

    // 注册用户
    private static final String URL_API_REGISTER = "/f4/api/v1/user/register";

    // 查询用户信息
    private static final String URL_API_QUERY_USER_INFO = "/f4/api/v1/user/queryInfo";

    // 刷新红包数据
    private static final String URL_API_REFRESH_HB = "/f4/api/v1/hb/refresh";

    // 查询可开始的红包
    private static final String URL_API_WILL_OPEN_HB = "/f4/api/v1/hb/openHb";

    // 确认开启红包结果
    private static final String URL_API_HB_RESULT_SURE = "/f4/api/v1/hb/ackResult";

    // 加倍开启红包结果
    private static final String URL_API_HB_RESULT_DOUBLE = "/f4/api/v1/hb/doubleCoin";

    // 现金奖励提现
    private static final String URL_API_CASH_OUT = "/f4/api/v1/hb/cashOut";

    // 查询用户奖励信息
    private static final String URL_API_QUERY_USER_REWARD_INFO = "/f4/api/v1/user/queryProfit";

    // 查询用户收益记录
    private static final String URL_API_QUERY_PROFIT_LIST = "/f4/api/v1/user/queryProfitList";

    // 修改用户信息
    private static final String URL_API_UPDATE_USER_ALI = "/f4/api/v1/user/updInfo";

    // 查询中奖记录
    private static final String URL_API_QUERY_NOTIFY_LIST = "/f4/api/v1/hb/queryWinRecord";

    // 获取兑换卡券的金额
    private static final String URL_API_VOUCHER = "/f4/api/v1/voucher/exchangeVoucher";

    // 获取分享地址
    private static final String URL_API_GET_SHARE_URL = "/f4/api/v1/user/getShareUrl";

    // 事件上传
    private static final String URL_API_EVENT_REPORT = "/f4/api/v1/user/rpEvent";

    // 查询广告配置
    private static final String URL_API_QUERY_AD_CONF = "/f4/api/v1/ad/queryConf";

    // 获取商品信息
    private static final String URL_API_QUERY_GOODS = "/f4/api/v1/goods/query";

    // 兑换商品
    private static final String URL_API_TRADE_GOODS = "/f4/api/v1/goods/trade";

    // 全局配置文件
    public static final String SP_XML_GLOBAL_INFO = "global_config.xml";

    // 用户注册
    public static String register(Context context) throws Exception {
        // No request object is passed, so the post has no body and carries only the signed query
        // parameters from createHelper; the result is the server's data string.
        return doRequestData(context, URL_API_REGISTER, null,
            new TypeToken<CommonData<String>>() {});
    }

    public static String cashOut(Context context, String token, int amount) throws Exception {
        CashOutReq req = new CashOutReq();
        req.token = token;
        // No range check on amount here; it goes into the JSON body exactly as given.
        req.amount = amount;

        return doRequestData(context, URL_API_CASH_OUT, req, new TypeToken<CommonData<String>>() {});
    }

    public static String tradeGoods(Context context, String token, String goodsId) throws Exception {
        TradeGoodsReq req = new TradeGoodsReq();
        req.token = token;
        req.goodsId = goodsId;

        return doRequestData(context, URL_API_TRADE_GOODS, req, new TypeToken<CommonData<String>>() {});
    }

    public static List<GoodsInfo> queryGoodsList(Context context, String token, int pageNum) throws Exception {
        GoodsListReq req = new GoodsListReq();
        req.token = token;
        req.pageNum = pageNum;

        // The page number goes through unchanged; the result is the response's data array parsed
        // as GoodsInfo.
        return doRequestListData(context, URL_API_QUERY_GOODS, req, new TypeToken<CommonListData<GoodsInfo>>() {});
    }

    public static List<CashHistoryInfo> queryCashProfitList(Context context, String token, String event) throws Exception {
        ProfitListReq req = new ProfitListReq();
        req.token = token;
        // Type 0 selects cash records on the shared profit-list endpoint, so the TypeToken below
        // must parse CashHistoryInfo to match.
        req.type = 0;
        req.event = event;

        return doRequestListData(context, URL_API_QUERY_PROFIT_LIST, req, new TypeToken<CommonListData<CashHistoryInfo>>() {});
    }

    public static List<CoinHistoryInfo> queryCoinProfitList(Context context, String token, String event) throws Exception {
        ProfitListReq req = new ProfitListReq();
        req.token = token;
        // Same endpoint as the cash list; type 1 selects coin records, which are parsed as
        // CoinHistoryInfo.
        req.type = 1;
        req.event = event;

        return doRequestListData(context, URL_API_QUERY_PROFIT_LIST, req, new TypeToken<CommonListData<CoinHistoryInfo>>() {});
    }

    public static UserInfo queryUserInfo(Context context, String token) throws Exception {
        TokenReq req = new TokenReq();
        req.token = token;

        return doRequestData(context, URL_API_QUERY_USER_INFO, req, new TypeToken<CommonData<UserInfo>>() {});
    }

    public static RewardInfo queryUserRewardInfo(Context context, String token) throws Exception {
        TokenReq req = new TokenReq();
        req.token = token;

        return doRequestData(context, URL_API_QUERY_USER_REWARD_INFO, req, new TypeToken<CommonData<RewardInfo>>() {});
    }

    public static GlobalInfo refreshHongBao(Context context, String token) throws Exception {
        TokenReq req = new TokenReq();
        req.token = token;

        // This reply is parsed as GlobalInfo itself rather than through a CommonData wrapper;
        // doRequest's TypeToken bound makes GlobalInfo a CommonResult, so the ret check still
        // applies and the whole object is returned.
        return (GlobalInfo) doRequest(context, URL_API_REFRESH_HB, req, new TypeToken<GlobalInfo>() {});
    }

    public static String setHongbaoDouble(Context context, String token, String hbId) throws Exception {
        HongbaoIdReq req = new HongbaoIdReq();
        req.token = token;
        req.hbId = hbId;

        return doRequestData(context, URL_API_HB_RESULT_DOUBLE, req, new TypeToken<CommonData<String>>() {});
    }

    public static String ackHongbaoResult(Context context, String token, String hbId) throws Exception {
        HongbaoIdReq req = new HongbaoIdReq();
        req.token = token;
        req.hbId = hbId;

        return doRequestData(context, URL_API_HB_RESULT_SURE, req, new TypeToken<CommonData<String>>() {});
    }

    public static String getCashByCode(Context context, String token, String code) throws Exception {
        CodeReq req = new CodeReq();
        req.token = token;
        req.code = code;

        return doRequestData(context, URL_API_VOUCHER, req, new TypeToken<CommonData<String>>() {});
    }

    public static String getShareUrl(Context context, String token) throws Exception {
        TokenReq req = new TokenReq();
        req.token = token;

        return doRequestData(context, URL_API_GET_SHARE_URL, req, new TypeToken<CommonData<String>>() {});
    }

    public static List<NotifyInfo> getNotifyList(Context context, String token) throws Exception {
        TokenReq req = new TokenReq();
        req.token = token;

        return doRequestListData(context, URL_API_QUERY_NOTIFY_LIST, req, new TypeToken<CommonListData<NotifyInfo>>() {});
    }

    public static String updateUserInfo(
        Context context, String token, String displayName, String zfbAccount) throws Exception {
        UpdateUserReq req = new UpdateUserReq();
        req.token = token;
        req.displayName = displayName;
        req.zfbAccount = zfbAccount;
        // addr is always sent as an empty string; only the display name and account come from the
        // caller.
        req.addr = "";

        return doRequestData(context, URL_API_UPDATE_USER_ALI, req, new TypeToken<CommonData<String>>() {});
    }

    public static String reportEvent(Context context, String token, String eventType, String eventContent) throws Exception {
        EventReq req = new EventReq();
        req.token = token;
        req.eventType = eventType;
        req.eventContent = eventContent;

        return doRequestData(context, URL_API_EVENT_REPORT, req, new TypeToken<CommonData<String>>() {});
    }

    public static List<AdInfo> queryAdConf(Context context, String token) throws Exception {
        TokenReq req = new TokenReq();
        req.token = token;

        return doRequestListData(context, URL_API_QUERY_AD_CONF, req, new TypeToken<CommonListData<AdInfo>>() {});
    }

    public static String canOpenHongbao(Context context, String token, String hbId) throws Exception {
        HongbaoIdReq req = new HongbaoIdReq();
        req.token = token;
        req.hbId = hbId;

        return doRequestData(context, URL_API_WILL_OPEN_HB, req, new TypeToken<CommonData<String>>() {});
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type, such as CommonData<UserInfo>,
     * at runtime so Gson can build T; the cast back is unchecked and relies on the caller passing
     * a matching token.
     */
    private static <T> T doRequestData(Context context, String url, Object object, TypeToken<? extends CommonData<T>> typeToken) throws Exception {
        return ((CommonData<T>) doRequest(context, url, object, typeToken)).data;
    }

    /**
     * Same as doRequestData, but for envelopes whose data member is a JSON array, returned as
     * dataList.
     */
    private static <T> List<T> doRequestListData(Context context, String url, Object object,
        TypeToken<? extends CommonListData<T>> typeToken) throws Exception {
        return ((CommonListData<T>) doRequest(context, url, object, typeToken)).dataList;
    }

    /**
     * Order matters here: transport success is checked before the body is decoded, and ret is
     * checked before the envelope is returned, so callers only ever receive envelopes with rtnCode
     * 0.
     */
    private static CommonResult doRequest(Context context,
        String url,
        Object object,
        TypeToken<? extends CommonResult> typeToken) throws Exception {
        HTTPHelper helper = createHelper(context, url);
        String payload = null;
        // A null request object means no body is set; payload stays null and appears as the text
        // null in the logs.
        if (object != null) {
            payload = GSONUtils.toJson(object);
            helper.setRequestBody(payload.getBytes(StandardCharsets.UTF_8));
        }

        HTTPHelper.Result result = helper.post();
        // On a transport-level failure the URL and payload are logged, then an exception is thrown
        // without trying to parse any body.
        if (!HTTPHelper.SUCCEED(result)) {
            HTTPHelper.Error error = HTTPHelper.getError(result);
            LOG.e(TAG, "request: url=" + HTTPHelper.getRequestUrl(result) + ", req=" + payload
                + ", e=http server error, " + error);
            throw new Exception("http server error: " + error);
        }

        String response = new String(HTTPHelper.getResponseBody(result), StandardCharsets.UTF_8);
        // Decoding with the caller's full type fills subclass fields such as data in the same pass
        // as ret and msg.
        CommonResult commonResult = (CommonResult) GSONUtils.fromJson(response, typeToken.getType());
        // Any nonzero ret, negative or positive, counts as a server-side rejection; the exception
        // text carries both the code and msg.
        if (commonResult.rtnCode != 0) {
            LOG.e(TAG, "request: url=" + HTTPHelper.getRequestUrl(result) + ", req=" + payload
                + ", e=remote server error, " + response);
            throw new Exception("remote server error: " + commonResult.rtnCode + " " + commonResult.rtnMsg);
        }

        // A successful call is logged at info level with the full request and response text.
        LOG.i(TAG, "request: url=" + HTTPHelper.getRequestUrl(result) + ", req=" + payload
            + ", resp=" + response);
        return commonResult;
    }

    /**
     * Builds the helper for one call, with a fresh timestamp and nonce each time, so every request
     * gets its own signed parameter set.
     */
    private static HTTPHelper createHelper(Context context, String path) {
        String t = "" + System.currentTimeMillis();
        // bid carries the same millisecond timestamp string as t.
        String bid = "" + t;
        // A new Random per call supplies a signed 64-bit nonce, which can be negative and so can
        // start with a minus sign.
        String nonce = "" + new Random().nextLong();
        String mid = Media.getInstance().getMediaId();

        // LinkedHashMap keeps the query string in insertion order t, bid, nonce, mid, signature;
        // the signature does not depend on this order because getSignature sorts again.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("t", t);
        params.put("bid", bid);
        params.put("nonce", nonce);
        params.put("mid", mid);
        // Signing happens before signature is added, so the signature never covers itself; the
        // media key is used only inside the digest and is not put into params.
        String signature = getSignature(params, Media.getInstance().getMediaKey());
        params.put("signature", signature);

        // HTTPHelper.get(context) supplies the helper; hosts, path and signed query parameters are
        // set on it here, and doRequest adds the body and posts.
        HTTPHelper helper = HTTPHelper.get(context);
        helper.setHosts(HOSTS);
        helper.setPath(path);
        helper.putQueryParameters(params);
        return helper;
    }

    // MD5 over the key-sorted "k=v" pairs followed by the media key
    private static String getSignature(Map<String, String> params, String key) {
        // TreeMap orders keys by String natural order, which gives bid, mid, nonce, t for the map
        // built in createHelper.
        Map<String, String> treeMap = new TreeMap<>(params);
        StringBuilder builder = new StringBuilder();
        // Pairs are joined with no separator; with t=1000, nonce=42 and mid=m1 the digest input is
        // bid=1000mid=m1nonce=42t=1000 followed by the key.
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        builder.append(key);

        return DigestUtils.md5AsString(builder.toString());
    }
}
