/*
 * Response body of the exit-window endpoints: one window, a list of windows, a recharge window, a
 * status code, and a recharged flag that ReaderExitService sets after each fetch.
 */
package com.lanrera.zxbook.reader.exit;

import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import java.util.List;

public class DialogBean {

    /**
     * Shared sentinel used when a fetch returns no value; ReaderExitService writes hasRecharged
     * onto it too, so its flag holds whatever the latest empty fetch set.
     */
    public static final DialogBean EMPTY = new DialogBean();

    public static final int STATUS_CAN_RECEIVE = 1;
    public static final int STATUS_DAY_FINISHED = 2;
    public static final int STATUS_FINISHED = 3;

    RecommendDialogBean window;
    List<RecommendDialogBean> windows;
    RecommendDialogBean rechargeWindow;
    int status;
    //非充值后状态
    boolean hasRecharged = false;

    /**
     * True only when status is STATUS_FINISHED; other values, including an unset 0, give false.
     */
    public boolean markExpose(){
        return status == STATUS_FINISHED;
    }

    public static boolean isEmpty(DialogBean dialogBean){
        return dialogBean == null || dialogBean == DialogBean.EMPTY;
    }

}
