/*
 * Runs the client's server requests as named tasks posted to one AsyncHandler, and reports each
 * result through a callback. Each public method builds an anonymous AsyncTask whose exec reads the
 * token from Token, calls the matching DataApi method and hands the reply on; implement turns
 * anything exec throws into a logged onError. initToken is the only method here that stores a
 * token, registering with the server when none exists, and until a token is stored the
 * token-checked requests end with "missing token". reqAdConf reports through AdConfCallback
 * instead and does not check the token, while initToken and reportEvent have no callback at all.
 */
package com.mirenor.client.controller;

import android.content.Context;

import com.mirenor.client.bean.GlobalInfo;
import com.mirenor.client.bean.json.AdJsonInfo;
import com.mirenor.client.bean.info.CashHistoryInfo;
import com.mirenor.client.bean.info.CoinHistoryInfo;
import com.mirenor.client.bean.info.GoodsInfo;
import com.mirenor.client.bean.info.NotifyInfo;
import com.mirenor.client.bean.info.RewardInfo;
import com.mirenor.client.bean.info.UserInfo;
import com.mirenor.client.http.DataApi;
import com.obmevel.android.common.async.AsyncHandler;
import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;
import com.obmevel.android.common.utils.ObjUtils;

import java.util.List;

public class DataController {

  private static final String TAG = "DataController";

  public static final String EVENT_CASH_OUT = "event_cash_out";
  public static final String EVENT_GOODS_TRADE = "event_goods_trade";
  public static final String EVENT_HB_DRAW = "event_hb_draw";

  /**
   * Result channel of the request methods; each request that has a callback gets exactly one of
   * these calls, once, made from inside the task's code.
   */
  public interface DataCallback<T> {
    void onSuccess(T data);

    void onError(Exception e);
  }

  /**
   * The JVM initializes this class on the first getInstance call, so the single controller, and
   * with it its handler, is created lazily and once.
   */
  private static class Holder {
    private static final DataController INSTANCE = new DataController();
  }

  /**
   * Shared by every task of the controller; since the controller is a singleton, all requests here
   * go through this one handler named "http".
   */
  private AsyncHandler mAsyncHandler = AsyncHandler.create("http");

  private DataController() {
  }

  public static DataController getInstance() {
    return Holder.INSTANCE;
  }

  /**
   * Base of the request tasks: implement wraps exec, and the callback may be null, in which case
   * callbackOnSuccess and callbackOnError do nothing.
   */
  private abstract static class AsyncTask<T> extends Implementable {
    /**
     * Protected so each anonymous exec can pass it to Token and DataApi.
     */
    protected final Context mContext;
    private final DataCallback<T> mCallback;

    private AsyncTask(String name, Context context, DataCallback<T> callback) {
      super(name);
      mContext = context;
      mCallback = callback;
    }

    @Override
    protected void implement() {
      // Catching Throwable rather than Exception means even an Error raised in exec ends as an
      // onError call instead of escaping implement.
      try {
        exec();
      } catch (Throwable th) {
        LOG.e(TAG, "async task(" + getName() + ") failed: " + th, th);
        // Wrapping keeps the original as cause and puts the task name in the message, e.g. "async
        // task(queryUserInfo) failed: ...", since onError accepts only an Exception.
        callbackOnError(new Exception("async task(" + getName() + ") failed: " + th, th));
      }
    }

    protected abstract void exec() throws Exception;

    /**
     * An exception thrown by the caller's onSuccess is dropped here; unguarded, it would reach
     * implement's catch and the same request would then also receive onError.
     */
    protected void callbackOnSuccess(T data) {
      try {
        if (mCallback != null) {
          mCallback.onSuccess(data);
        }
      } catch (Throwable th) {
      }
    }

    /**
     * Same guard for onError: a throwing onError would otherwise climb back into implement, which
     * would call onError a second time.
     */
    protected void callbackOnError(Exception e) {
      try {
        if (mCallback != null) {
          mCallback.onError(e);
        }
      } catch (Throwable th) {
      }
    }
  }

  /**
   * Single posting point for all tasks; the raw AsyncTask type lets tasks of any result type
   * through.
   */
  private void callAsync(AsyncTask asyncTask) {
    mAsyncHandler.post(asyncTask);
  }

  /**
   * Takes no callback, so its outcome shows only in the log and in whether a token ends up stored.
   * Requests that read the token before it is stored end with "missing token".
   */
  public void initToken(Context context) {
    callAsync(new AsyncTask<Object>("initToken", context, null) {

      @Override
      protected void exec() throws Exception {
        // A cached or persisted token skips registration entirely, so repeated calls do not send
        // DataApi.register again.
        if (ObjUtils.empty(Token.getInstance().getToken(mContext))) {
          LOG.i(TAG, "token not exist, register ...");
          String token = DataApi.register(mContext);
          // An empty registration reply is not stored, leaving the token empty so a later
          // initToken tries again.
          if (!ObjUtils.empty(token)) {
            Token.getInstance().setToken(mContext, token);
          }
        }
      }
    });

  }

  /**
   * Fetches the page data as a GlobalInfo. Its shape, token check, DataApi call, null check,
   * repeats in each request method down to getShareUrl, so the notes here apply to them too.
   */
  public void loadGlobalData(Context context, DataCallback<GlobalInfo> callback) {
    callAsync(new AsyncTask<GlobalInfo>("loadGlobalData", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "refresh hongbao ...");
          GlobalInfo result = DataApi.refreshHongBao(mContext, token);
          // Only a null reply gives "no response from server"; an exception inside DataApi goes
          // through implement's catch instead.
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          // With no token the server is never contacted; this holds until a token has been stored.
          callbackOnError(new Exception("missing token"));
        }

      }
    });

  }

  /**
   * Cash and coin balances as a RewardInfo.
   */
  public void loadRewardResult(Context context, DataCallback<RewardInfo> callback) {
    callAsync(new AsyncTask<RewardInfo>("loadRewardResult", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "query reward info ...");
          RewardInfo result = DataApi.queryUserRewardInfo(mContext, token);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });
  }

  /**
   * amount goes to DataApi.cashOut unchecked, so zero or negative values are sent as given; the
   * reply String reaches onSuccess as DataApi returned it.
   */
  public void reqCashOut(Context context, final int amount, DataCallback<String> callback) {
    callAsync(new AsyncTask<String>("reqCashOut", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "cash out: " + "amount=" + amount);
          String result = DataApi.cashOut(mContext, token, amount);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });
  }

  /**
   * Sends hbId, null or empty included, to DataApi.canOpenHongbao and passes back its String
   * reply.
   */
  public void willOpenHb(Context context, String hbId,
                         DataCallback<String> callback) {
    // hbId is captured by the anonymous task without the final keyword, so it must stay
    // effectively final; reassigning it in this method would not compile.
    callAsync(new AsyncTask<String>("willOpenHb", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "will open hongbao: " + "hbId=" + hbId);
          String result = DataApi.canOpenHongbao(mContext, token, hbId);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });
  }

  /**
   * Same flow for DataApi.setHongbaoDouble with one hbId.
   */
  public void reqHbDouble(Context context, String hbId, DataCallback<String> callback) {
    callAsync(new AsyncTask<String>("reqHbDouble", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "set hongbao double: " + "hbId=" + hbId);
          String result = DataApi.setHongbaoDouble(mContext, token, hbId);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }
      }
    });
  }

  /**
   * Same flow for DataApi.ackHongbaoResult; the reply String is returned as DataApi produced it.
   */
  public void ackHbOpenResult(Context context, String hbId, DataCallback<String> callback) {
    callAsync(new AsyncTask<String>("ackHbOpenResult", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "ack hongbao result: " + "hbId=" + hbId);
          String result = DataApi.ackHongbaoResult(mContext, token, hbId);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });
  }

  /**
   * event is forwarded as given to DataApi.queryCashProfitList; the type=0 in the log line is only
   * text, and no type value is sent here.
   */
  public void queryCashHistoryList(Context context, String event,
                                   DataCallback<List<CashHistoryInfo>> callback) {
    callAsync(new AsyncTask<List<CashHistoryInfo>>("queryCashHistoryList", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "query profit list: " + "type=0" + ", event="+ event);
          List<CashHistoryInfo> result = DataApi.queryCashProfitList(mContext, token, event);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });
  }

  /**
   * Coin counterpart of queryCashHistoryList; its log line says type=1.
   */
  public void queryCoinHistoryList(Context context, String event,
                                   DataCallback<List<CoinHistoryInfo>> callback) {
    callAsync(new AsyncTask<List<CoinHistoryInfo>>("queryCoinHistoryList", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "query profit list: " + "type=1" + ", event=" + event);
          List<CoinHistoryInfo> result = DataApi.queryCoinProfitList(mContext, token, event);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });
  }

  /**
   * Reads the profile as a UserInfo.
   */
  public void queryUserInfo(Context context, DataCallback<UserInfo> callback) {
    callAsync(new AsyncTask<UserInfo>("queryUserInfo", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "query user info ...");
          UserInfo result = DataApi.queryUserInfo(mContext, token);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });
  }

  /**
   * aliName and aliAccount go to DataApi.updateUserInfo as given and are also written in full to
   * the info log.
   */
  public void updateUserInfo(Context context, String aliName, String aliAccount,
                             DataCallback<String> callback) {
    callAsync(new AsyncTask<String>("updateUserInfo", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "update user info: " + "name=" + aliName + ", acc=" + aliAccount);
          String result = DataApi.updateUserInfo(mContext, token, aliName, aliAccount);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });
  }

  /**
   * One page of goods per call; pageNum is final so the task can capture it, and it reaches
   * DataApi unchanged.
   */
  public void queryGoodsList(Context context, final int pageNum,
                             DataCallback<List<GoodsInfo>> callback) {
    callAsync(new AsyncTask<List<GoodsInfo>>("queryGoodsList", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "query goods list: " + "pageNum=" + pageNum);
          List<GoodsInfo> result = DataApi.queryGoodsList(mContext, token, pageNum);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });
  }


  /**
   * goodsId arrives as a String, while GoodsInfo.goodsId is a long, so callers convert it before
   * calling.
   */
  public void tradeGoods(Context context, String goodsId, DataCallback<String> callback) {
    callAsync(new AsyncTask<String>("tradeGoods", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "trade goods: " + "goodsId=" + goodsId);
          String result = DataApi.tradeGoods(mContext, token, goodsId);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });

  }

  /**
   * Sends inviteCode to DataApi.getCashByCode and passes on its String reply.
   */
  public void getCashByVoucher(Context context, String inviteCode, DataCallback<String> callback) {
    callAsync(new AsyncTask<String>("tradeGoods", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "get cash by code: " + "inviteCode=" + inviteCode);
          String result = DataApi.getCashByCode(mContext, token, inviteCode);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });

  }

  /**
   * Fetches the notice list as NotifyInfo entries.
   */
  public void reqNotifyList(Context context, DataCallback<List<NotifyInfo>> callback) {
    callAsync(new AsyncTask<List<NotifyInfo>>("reqNotifyList", context, callback) {
      
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "get notify list ...");
          List<NotifyInfo> result = DataApi.getNotifyList(mContext, token);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });
    
  }

  /**
   * Reads one String from DataApi.getShareUrl.
   */
  public void getShareUrl(Context context, DataCallback<String> callback) {
    callAsync(new AsyncTask<String>("getShareUrl", context, callback) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          LOG.i(TAG, "get share url ...");
          String result = DataApi.getShareUrl(mContext, token);
          if (result == null) {
            callbackOnError(new Exception("no response from server"));
          } else {
            callbackOnSuccess(result);
          }
        } else {
          callbackOnError(new Exception("missing token"));
        }

      }
    });

  }

  /**
   * Unlike DataCallback there is no separate error method; the caller tells success from failure
   * by rtnCode.
   */
  public interface AdConfCallback {
    void onResult(AdJsonInfo dataResult);
  }

  /**
   * The ad sources from the server, on the handler's thread; a failure comes back with rtnCode -1
   * and the error as rtnMsg.
   */
  public void reqAdConf(Context context, AdConfCallback callback) {
    callAsync(new AsyncTask<Object>("reqAdConf", context, null) {
      @Override
      protected void exec() throws Exception {
        // A new AdJsonInfo per request; on success rtnMsg stays null and dataList holds whatever
        // queryAdConf returned, null included.
        AdJsonInfo info = new AdJsonInfo();
        try {
          // The token goes to queryAdConf as read, without the empty check the other requests
          // make.
          info.dataList = DataApi.queryAdConf(mContext, Token.getInstance().getToken(mContext));
          info.rtnCode = 0;
        } catch (Exception e) {
          LOG.e(TAG, "query ad conf failed: " + e);
          info.rtnCode = -1;
          // String.valueOf turns a null message into the text "null", so rtnMsg is never null on
          // failure.
          info.rtnMsg = String.valueOf(e.getMessage());
        }
        // Placed after the try so it runs once whichever branch was taken; an exception thrown by
        // onResult reaches implement, which only logs it because this task has no DataCallback.
        callback.onResult(info);
      }
    });
  }

  /**
   * Reports one event of the user (an ad shown or clicked, a video played); failures are only
   * logged.
   */
  public void reportEvent(Context context, final String eventType, final String eventContent) {
    // An empty token drops the event without a log line, and the reply of DataApi.reportEvent is
    // not used.
    callAsync(new AsyncTask<String>("reportEvent", context, null) {
      @Override
      protected void exec() throws Exception {
        String token = Token.getInstance().getToken(mContext);
        if (!ObjUtils.empty(token)) {
          DataApi.reportEvent(mContext, token, eventType, eventContent);
        }
      }
    });
  }
}
