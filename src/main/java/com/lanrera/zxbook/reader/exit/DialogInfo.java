/*
 * Serializable snapshot of one server window, passed through the ExitDialog argument Bundle. The
 * constructor copies id, title, content, limit, key and url, maps windowType to an
 * ExitDialog.Type, and only for a non-tips type (CHARGE_RECOMMEND, the one constant without a
 * poster) parses the ext JSON into a recharge package. canShow caps display counts at limit, and
 * markRedeemSpecialIfPossible may trigger a background marking request.
 */
package com.lanrera.zxbook.reader.exit;

import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import java.io.Serializable;

public class DialogInfo implements Serializable {
    ExitDialog.Type mType;
    String mChapterName;
    String mTitle;
    String mSummary;
    String mUrl;

    int limit;
    String mKey;
    int mId;
    RechargePlanBean.PackagesBean mPackagesBean;
    boolean mMarkExpose;
    private final boolean mHadRecharged;

    public DialogInfo(RecommendDialogBean.WindowContentBean windowContentBean, boolean markExpose, boolean hadRecharged) {
        mId = windowContentBean.id;
        mTitle = windowContentBean.title;
        mSummary = windowContentBean.content;
        limit = windowContentBean.limit;
        mKey = windowContentBean.uniqueKey;
        mUrl = windowContentBean.url;
        mMarkExpose = markExpose;
        mType = ExitDialog.Type.getDialogType(windowContentBean.windowType);
        mHadRecharged = hadRecharged;
        // For a null or tips type mPackagesBean stays null, so getGiftChapters returns 0.
        if (mType != null && !mType.isTips()) {
            mPackagesBean = JsonUtil.fromJson(windowContentBean.ext, RechargePlanBean.PackagesBean.class);
        }
    }

    public int getId() {
        return mId;
    }

    /**
     * Strictly less than: with limit 3, a count of 2 allows showing and 3 does not; a limit of 0
     * never allows it.
     */
    public boolean canShow(int currentCounts) {
        return currentCounts < limit;
    }

    public void setChapter(String chapterName) {
        mChapterName = chapterName;
    }

    public int getGiftChapters() {
        if (mPackagesBean == null) {
            return 0;
        }
        return mPackagesBean.giftChapters;
    }

    boolean isRecharged() {
        return mHadRecharged;
    }

    void markRedeemSpecialIfPossible(boolean isRecharged) {
        if (mType != ExitDialog.Type.FREE_LIST) {
            return;
        }
        // Only FREE_LIST windows qualify, and the request fires when exactly one of isRecharged
        // and mMarkExpose is true: recharged with markExpose false marks, while both true or both
        // false does not.
        if (isRecharged ^ mMarkExpose) {
            ReaderExitService.markRedeemSpecial();
        }
    }
}
