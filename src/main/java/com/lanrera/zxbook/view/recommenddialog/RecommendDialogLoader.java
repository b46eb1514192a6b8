/*
 * Chooses the next recommendation dialog by asking the server for the "system" group first, and
 * for "yunying" only when system yields nothing usable. From a group's list, the first entry with
 * a known type that is still under its group's daily limit and its own daily and total limits
 * wins, using counts from RecommendDialogHistoryStorage. The result pairs the dialog with the
 * group name it was requested under, so recordShown charges that group. The requests are
 * synchronous, which is why the helper calls fetchNextDialog on an io thread.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogListBean.DialogBean;

class RecommendDialogLoader {
    private static final String TAG = "RecommendDialogLoader";
    private static final String GROUP_SYSTEM = "system";
    private static final String GROUP_YUNYING = "yunying";
    /**
     * Shared singleton store, so counts recorded here are seen by every loader.
     */
    private RecommendDialogHistoryStorage historyStorage = RecommendDialogHistoryStorage.getInstance();

    void recordShown(LoadedDialog loadedDialog) {
        historyStorage.recordShown(loadedDialog.group, loadedDialog.dialog.uniqueKey);
    }

    /**
     * Example: system returns a list whose only entry is over its limit, so filtering gives null;
     * yunying is then requested, and a usable entry comes back as LoadedDialog("yunying", entry).
     * If both groups give nothing, null is returned.
     */
    LoadedDialog fetchNextDialog() {
        RecommendDialogApi api = ApiServiceFactory.getInstance().create(RecommendDialogApi.class);
        LoadedDialog loadedDialog = null;
        String group = GROUP_SYSTEM;
        DialogBean dialog = fetchDialogByGroup(api, group);
        if (dialog == null) {
            group = GROUP_YUNYING;
            dialog = fetchDialogByGroup(api, group);
        }
        if (dialog != null) {
            loadedDialog = new LoadedDialog(group, dialog);
        }
        if (loadedDialog == null) {
            Logger.d(TAG, "fetchDialog found nothing to show");
        }
        return loadedDialog;
    }

    private RecommendDialogListBean.DialogBean fetchDialogByGroup(RecommendDialogApi api, String group) {
        RecommendDialogListBean listBean = requestGroup(api, group);
        return filterFirstAvailable(listBean);
    }

    /**
     * A null or unsuccessful response is logged and gives null, which filterFirstAvailable treats
     * as "no dialog".
     */
    private RecommendDialogListBean requestGroup(RecommendDialogApi api, String group) {
        HttpResultBean<RecommendDialogListBean> resultBean = api.geRecommendList(group);
        if (resultBean == null || !resultBean.isSuccess()) {
            Logger.e(TAG, "Load dialog by group failed: group=" + group);
            return null;
        }
        return resultBean.getValue();
    }

    /**
     * Entries are checked in server order. Unknown window types are logged and skipped, and group
     * limits are checked under listBean.key as the server sent it.
     */
    private RecommendDialogListBean.DialogBean filterFirstAvailable(RecommendDialogListBean listBean) {
        if (listBean == null || listBean.windows == null) {
            return null;
        }

        for (RecommendDialogListBean.DialogBean dialog : listBean.windows) {
            FloatDialogType dialogType = FloatDialogType.valueOf(dialog.windowType);
            if (dialogType != null) {
                if (isWithinLimits(listBean.key, listBean.perDayLimit, dialog)) {
                    Logger.i(TAG, "Filtrate dialog success:group=" + listBean.key + ",key=" + dialog.uniqueKey);
                    return dialog;
                }
            } else {
                Logger.e(TAG, "Unknown dialog type:" + dialog.windowType);
            }
        }
        return null;
    }

    /**
     * The group limit is checked first: with perDayLimit 3 and 3 shown today, every entry fails.
     * Otherwise an entry needs both daily < its perDayLimit and total < its limit; daily 0 of 1
     * but total 5 of 5 still fails.
     */
    private boolean isWithinLimits(String group, int perDayLimit, DialogBean bean) {
        int groupDailyCount = historyStorage.getGroupCount(group);
        if (groupDailyCount < perDayLimit) {
            int dailyCount = historyStorage.getTypeDailyCount(bean.uniqueKey);
            int totalCount = historyStorage.getTypeTotalCount(bean.uniqueKey);
            boolean ret = dailyCount < bean.perDayLimit && totalCount < bean.limit;
            if (!ret) {
                Logger.i(TAG, "Dialog type reach limit: group=" + group + ",key=" + bean.uniqueKey
                        + ",daily=" + dailyCount + ",total=" + totalCount);
            }
            return ret;
        } else {
            Logger.i(TAG, "Dialog group reach daily limit: group=" + group
                    + ",daily=" + groupDailyCount);
            return false;
        }
    }

    /**
     * Couples a chosen dialog with its group so showing it can be recorded and the dialog turned
     * into the bean format that displayDialog takes.
     */
    public static final class LoadedDialog {
        private final String group;
        private final DialogBean dialog;

        LoadedDialog(String group, DialogBean dialog) {
            this.group = group;
            this.dialog = dialog;
        }

        public RecommendDialogBean toRecommendBean() {
            return buildBean();
        }

        /**
         * TextUtils.equals treats two nulls as equal.
         */
        boolean matchesKey(String key) {
            return TextUtils.equals(key, dialog.uniqueKey);
        }

        private RecommendDialogBean buildBean() {
            RecommendDialogBean bean = new RecommendDialogBean();
            // hasWindow is set so the bean looks like a server window response.
            bean.hasWindow = true;
            bean.windowContent = dialog.toOldBean();
            return bean;
        }
    }
}
