/*
 * Keeps a process-wide flag for whether a recommendation dialog currently exists; onDialogCreate
 * and onDialogDestroy set and clear it, and RecommendDialogHelper reads it before fetching.
 * ActivityChecker answers questions about the top activity reported by ActivityManager2.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.app.Activity;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.base.arch.FullWebViewActivity;
import com.lanrera.zxbook.user.account.UserInfoActivity;
import com.lanrera.zxbook.utils.ActivityManager2;

public class RecommendDialogTracker {
    private static final String TAG = "RecommendDialogTracker";
    /**
     * Plain static boolean starting false, so until onDialogCreate is called no dialog counts as
     * showing.
     */
    private static boolean isShowing;

    public static void onDialogCreate() {
        Logger.d(TAG, "onDialogCreate");
        isShowing = true;
    }

    public static void onDialogDestroy() {
        Logger.d(TAG, "onDialogDestroy");
        isShowing = false;
    }

    public static boolean isDialogShowing() {
        return isShowing;
    }

    public static class ActivityChecker {
        /**
         * True only when a top activity exists, it is not a full web view, and no reward video
         * activity is anywhere in the stack; a null top activity gives false, so the log line
         * never dereferences null.
         */
        public static boolean shouldStop() {
            boolean result;
            Activity activity = ActivityManager2.getInstance().getTopActivity();
            result = activity != null && !isFullWebActivity(activity) && !isRewardVideoShowing();
            if (result) {
                Logger.d(TAG, "RecommendDialog check stop by activity:" + activity.getClass().getName());
            }
            return result;
        }

        private static boolean isFullWebActivity(Activity activity) {
            return activity instanceof FullWebViewActivity;
        }

        private static boolean isRewardVideoShowing() {
            return ActivityManager2.getInstance().hasActivity(RewardVideoActivity.class);
        }

        /**
         * instanceof is false for a null top activity, so the log inside the if is reached only
         * with a non-null activity.
         */
        public static boolean isUserInfoPaused() {
            boolean result;
            Activity activity = ActivityManager2.getInstance().getTopActivity();
            result = activity instanceof UserInfoActivity;
            if (result) {
                Logger.d(TAG, "RecommendDialog check pause by activity:" + activity.getClass().getName());
            }
            return result;
        }
    }

}
