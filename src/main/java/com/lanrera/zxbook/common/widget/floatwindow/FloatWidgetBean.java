/*
 * Gson model of the floating-window config returned by FloatWindowService; the JSON keys
 * gifCloseImg and gifImg fill recommendClose and recommendImg. getType folds the flags into one
 * TYPE_ constant, and the isDialog, isJump and isBooks helpers each call getType, so all four
 * always agree.
 */
package com.lanrera.zxbook.common.widget.floatwindow;

import com.google.gson.annotations.SerializedName;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import java.util.List;

public class FloatWidgetBean {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_JUMP = 1;
    public static final int TYPE_DIALOG = 2;
    public static final int TYPE_BOOKS = 3;
    public String img;
    public String close;

    public int floatingType;
    public List<RecommendDialogBean.WindowContentBean.BooksBean> books;



    @SerializedName("gifCloseImg")
    public String recommendClose;

    @SerializedName("gifImg")
    public String recommendImg;

    public RecommendDialogBean.WindowContentBean windowContent;

    public boolean isShow;
    public boolean status;
    public String url;

    /**
     * The checks run in a fixed order, so the first match wins: floatingType 3 with a null books
     * list falls through, and then status true with a non-null windowContent gives TYPE_DIALOG.
     */
    public int getType() {
        if(floatingType == TYPE_BOOKS &&books != null){
            return TYPE_BOOKS;
        }else if(status&& windowContent !=null){
            return TYPE_DIALOG;
        }else if(isShow){
            return TYPE_JUMP;
        }
        return TYPE_NONE;
    }

    public boolean isDialog() {
        return getType() == TYPE_DIALOG;
    }

    public boolean isJump() {
        return getType() == TYPE_JUMP;
    }

    public boolean isBooks() {
        return getType() == TYPE_BOOKS;
    }
}
