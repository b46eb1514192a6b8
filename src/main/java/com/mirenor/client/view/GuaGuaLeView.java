/*
 * Runs a scratch-card screen for one card. initView inflates the layout, loads the remaining cash
 * and coin balance, and asks the server whether the card wins. It then arms the scratch view's
 * completion callback, which acknowledges the result and shows a result panel inside
 * mViewContainer. That panel's second button may close the screen, share a link, or play a reward
 * video; this instance receives the video outcome as its own IUiCallback. All dialogs read the
 * shared mCardItemInfo and mViewContainer, so initView must run before any of them. backToMain
 * closes the native ad before the base navigation.
 */
package com.mirenor.client.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenor.client.R;
import com.mirenor.client.ad.IUiCallback;
import com.mirenor.client.ad.NativeExpressAdHelper;
import com.mirenor.client.ad.RewardVideoAdHelper;
import com.mirenor.client.bean.info.CardItemInfo;
import com.mirenor.client.bean.info.RewardInfo;
import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.utils.Constant;
import com.mirenor.client.utils.UiUtils;
import com.mirenor.client.utils.WxHelper;
import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance passes itself to RewardVideoAdHelper.setCallback, so onError and onClosed below
 * receive each reward video's outcome.
 */
public class GuaGuaLeView extends BasicView implements IUiCallback {
    private static final String TAG = "GuaGuaLeView";

    /**
     * Card being shown; set in initView and read by every dialog builder, which also clears its
     * isFirstGgl flag.
     */
    private CardItemInfo mCardItemInfo;

    /**
     * Parent for the result panels; assigned at the end of initView, and each dialog replaces
     * whatever it holds.
     */
    private FrameLayout mViewContainer;

    public GuaGuaLeView(Activity activity, AllViewClickCallback callback) {
        super(activity, callback);
    }

    /**
     * Gate for the back button; reset to false on each initView and set true only inside the
     * scratch completion handler.
     */
    boolean hadGglComplete = false;

    /**
     * Builds a fresh screen for one card and returns it at once; the two server requests apply
     * their results later on the UI thread, so texts and scratch settings are filled after the
     * view is returned.
     */
    public View initView(CardItemInfo cardItemInfo) {
        mViewCurrentTag = Constant.ViewTypeEnum.GGL;

        View view = LayoutInflater.from(mActivity).inflate(
                R.layout.view_ggl_layout, null);
        mCardItemInfo = cardItemInfo;
        // Reset for each card so that completing a previous card does not let the user leave this
        // one early.
        hadGglComplete = false;

        ((ImageView) view.findViewById(R.id.view_ggl_back))
                .setOnClickListener(v -> {
                    // Leaving is blocked until scratching completes; otherwise a toast asks the
                    // user to finish first.
                    if (hadGglComplete) {
                        backToMain();
                    } else {
                        showToast("请刮完再离开!");
                    }
                });

        final TextView tvCash = view
                .findViewById(R.id.tv_cash_count);
        final TextView tvCoin = view
                .findViewById(R.id.tv_coin_count);
        // The balance fetch is independent of the open request; on failure only a log is written
        // and both counters keep their layout text.
        DataController.getInstance().loadRewardResult(mActivity,
                new DataController.DataCallback<RewardInfo>() {
                    @Override
                    public void onSuccess(RewardInfo object) {
                        // The callback may arrive off the UI thread, so the TextViews are updated
                        // through runOnUiThread.
                        UiUtils.runOnUiThread(mActivity, new Implementable(
                                "loadRewardResult") {
                            @Override
                            protected void implement() {
                                setViewText(tvCash,
                                        object.remainCash);
                                setViewText(tvCoin,
                                        object.remainCoin);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        LOG.e(TAG, "load reward result failed: " + e);
                    }
                });

        final GglView gglView = (GglView) view.findViewById(R.id.view_ggl);

        // Asks the server about opening this card's hbId; the returned string "1" marks a winning
        // card, and any other value a losing one.
        DataController.getInstance().willOpenHb(mActivity,
                cardItemInfo.hbId, new DataController.DataCallback<String>() {
                    @Override
                    public void onSuccess(final String s) {
                        LOG.i(TAG, "will open hongbao: " + s);

                        UiUtils.runOnUiThread(mActivity, new Implementable(
                                "willOpenHb") {
                            @Override
                            protected void implement() {

                                // Tells the scratch view whether it hides a prize before the
                                // completion handler is set.
                                gglView.setIsReward(TextUtils.equals("1", s));
                                // Completion handler: marks the screen finished, then acknowledges
                                // the open result; the two paths differ in whether the dialog
                                // waits for that acknowledgement.
                                gglView.setCompleteCallback(() -> {
                                            LOG.i(TAG, "open hongbao complete: " + s);
                                            hadGglComplete = true;

                                            if (TextUtils.equals("1", s)) {
                                                // On a win the ack is sent without a callback and
                                                // the success panel is shown at once, without
                                                // waiting for the server reply.
                                                DataController.getInstance()
                                                        .ackHbOpenResult(
                                                                mActivity,
                                                                cardItemInfo.hbId, null);

                                                LOG.i(TAG, "show result AD dialog: true ");
                                                showResultAdDialog(true, "");
                                            } else {
                                                // On a loss the panel waits for the ack, because its
                                                // reply string is shown as the lucky-coin count; if
                                                // the ack fails, no panel appears, but the back
                                                // button already works.
                                                DataController
                                                        .getInstance()
                                                        .ackHbOpenResult(
                                                                mActivity,
                                                                cardItemInfo.hbId,

                                                                new DataController.DataCallback<String>() {
                                                                    @Override
                                                                    public void onSuccess(
                                                                            String s) {
                                                                        LOG.i(TAG, "ack hongbao open result: " + s);

                                                                        UiUtils.runOnUiThread(mActivity,
                                                                                new Implementable(
                                                                                        "showResultAdDialog") {
                                                                                    @Override
                                                                                    protected void implement() {
                                                                                        LOG.i(TAG, "show result AD dialog: false " + s);

                                                                                        showResultAdDialog(false, s);

                                                                                    }
                                                                                });
                                                                    }

                                                                    @Override
                                                                    public void onError(
                                                                            Exception e) {
                                                                        LOG.e(TAG, "ack hongbao open result failed: " + e);
                                                                    }
                                                                });
                                            }
                                        }

                                );
                                ((ImageView) view
                                        .findViewById(R.id.img_success_icon))
                                        .setImageBitmap(gglView.getSuccessBit());
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        LOG.e(TAG, "will open hongbao failed: "
                                + e);
                    }
                });

        mViewContainer = (FrameLayout) view
                .findViewById(R.id.dialog_containter);

        return view;
    }

    /**
     * Builds the result panel. success picks the layout and texts, and surplusCount is shown only
     * on a loss. The second button's title is chosen from hbType, hbCategory, isFirstGgl and
     * success, and its handler is then picked by matching that title text. The titles and the
     * string checks below must stay in step.
     */
    final void showResultAdDialog(boolean success, final String surplusCount) {

        View view = LayoutInflater.from(mActivity).inflate(
                R.layout.view_result_ad_dialog, null);
        // The title is looked up in the losing layout before view may be replaced; only the losing
        // branch writes to it.
        TextView resultTitle = (TextView) view
                .findViewById(R.id.tv_result_title);

        // Winning cards swap to a separate layout, and every later lookup by id runs against
        // whichever layout view now holds.
        if (success) {
            view = LayoutInflater.from(mActivity).inflate(
                    R.layout.view_result_ok_ad_dialog, null);
        }

        Button btnReviveCount = (Button) view
                .findViewById(R.id.btn_try_again);

        ImageView imgClose = (ImageView) view
                .findViewById(R.id.img_close_tips);

        imgClose.setOnClickListener(v -> backToMain());

        // The default handler makes the button act like the close icon; it is replaced below when
        // the title offers a video or a share.
        btnReviveCount.setOnClickListener(v -> imgClose.performClick());

        // Prize text: cashCount with a yuan suffix for cash cards, coinCount with a coin suffix
        // for any other category.
        String budget = TextUtils.equals(mCardItemInfo.hbCategory,
                CardItemInfo.TYPE_REWARD_CASH) ? (mCardItemInfo.cashCount + "元")
                : (mCardItemInfo.coinCount + "金币");

        String subBtnTitle = "继续刮";

        // An hbType of "1" selects the first title branch; the local is named vipUser.
        boolean vipUser = TextUtils.equals("1",
                mCardItemInfo.hbType);

        // Title choices: hbType "1" on a first, lost scratch gives the share title. A cash card on
        // a first, lost scratch gives the video-retry title. A coin card that won gives the
        // double-reward video title whatever isFirstGgl is. A coin card on a first, lost scratch
        // gives share. Every other case keeps "继续刮" (keep scratching), which only closes.
        if (vipUser) {
            String vipTitle = "分享好友，再刮一次";
            subBtnTitle = mCardItemInfo.isFirstGgl
                    && !success ? vipTitle : subBtnTitle;
        } else {
            if (TextUtils.equals(mCardItemInfo.hbCategory,
                    CardItemInfo.TYPE_REWARD_CASH)) {
                subBtnTitle = mCardItemInfo.isFirstGgl
                        && !success ? "看视频，再刮一次"
                        : subBtnTitle;
            } else {
                subBtnTitle = success ? "看视频奖励翻倍"
                        : (mCardItemInfo.isFirstGgl ? "分享好友，再刮一次"
                        : subBtnTitle);
            }
        }

        final String finalSubBtnTitle = subBtnTitle;
        // Double-reward button: plays a reward video with this view as callback; onClosed then
        // requests the double for coin cards.
        if (TextUtils.equals("看视频奖励翻倍", finalSubBtnTitle)) {
            btnReviveCount.setOnClickListener(v -> {
                                // 奖励视频
                                RewardVideoAdHelper rewardAd = RewardVideoAdHelper
                                        .newInstance(mActivity);
                                rewardAd.setCallback(this);
                                rewardAd.show();
                            }
                    );
        } else {
            // Both retry titles contain the same suffix, and their prefix then decides between a
            // video and sharing.
            if (finalSubBtnTitle.contains("再刮一次")) {
                if (finalSubBtnTitle.startsWith("看视频")) {
                    btnReviveCount.setOnClickListener(v -> {
                                // 奖励视频
                                mCardItemInfo.isFirstGgl = false;
                                RewardVideoAdHelper rewardAd = RewardVideoAdHelper.newInstance(mActivity);
                                rewardAd.setCallback(this);
                                rewardAd.show();
                            }

                    );
                } else {
                    btnReviveCount
                            .setOnClickListener(v -> {
                                        // The same once-per-card rule applies to the share path;
                                        // shareToWechat forwards a card click once a share URL
                                        // arrives.
                                        mCardItemInfo.isFirstGgl = false;
                                        shareToWechat();
                                    }
                            );
                }

            } else {
                btnReviveCount
                        .setOnClickListener(v -> imgClose.performClick());
            }
        }

        // Losing layout: shows the failure tips and lucky-coin count, and swaps the reward image
        // for the no-reward one.
        if (!success) {
            resultTitle.setText("很遗憾，未中奖");

            view.findViewById(R.id.tv_result_failed_tips)
                    .setVisibility(View.VISIBLE);
            TextView luckyCoin = (TextView) view
                    .findViewById(R.id.tv_result_failed_content);
            luckyCoin.setVisibility(View.VISIBLE);
            luckyCoin.setText(surplusCount + "个幸运币");
            view.findViewById(R.id.img_no_reward).setVisibility(
                    View.VISIBLE);
            view.findViewById(R.id.img_ok_reward).setVisibility(
                    View.GONE);

        } else {
            TextView resultBudget = (TextView) view
                    .findViewById(R.id.tv_result_ok_content);
            resultBudget.setText(budget);

        }
        // The text is set after the handler was chosen from that same string, so the label and the
        // behaviour match.
        btnReviveCount.setText(finalSubBtnTitle);

        // The ad slot is cleared and filled through the shared NativeExpressAdHelper instance,
        // which backToMain later closes.
        FrameLayout adLayout = (FrameLayout) view
                .findViewById(R.id.express_container);
        adLayout.setBackgroundColor(Color.WHITE);
        adLayout.removeAllViews();
        NativeExpressAdHelper ad = NativeExpressAdHelper.getInstance();
        ad.load(mActivity, adLayout);

        // Replaces any earlier panel so that only one result panel is visible.
        mViewContainer.removeAllViews();
        mViewContainer.addView(view);
        // Cleared after showing, so a later panel for this card never offers the first-scratch
        // retry titles.
        mCardItemInfo.isFirstGgl = false;
    }

    /**
     * Shown after a successful double request. It reuses the success layout, retitles it, and
     * animates the coin count from coinCount to twice that value; for example, 50 counts up to 100
     * over one second. Its button only closes the screen.
     */
    private void showDoubleResultDialog() {
        // Inflated with the application context rather than the activity, unlike the other panels.
        View view = LayoutInflater
                .from(mActivity.getApplicationContext()).inflate(
                        R.layout.view_result_ok_ad_dialog, null);
        Button btnReviveCount = (Button) view
                .findViewById(R.id.btn_try_again);

        ImageView imgClose = (ImageView) view
                .findViewById(R.id.img_close_tips);

        imgClose.setOnClickListener(v -> backToMain());

        btnReviveCount.setText("继续刮");
        btnReviveCount.setOnClickListener(v -> imgClose.performClick());

        TextView resultTitle = (TextView) view
                .findViewById(R.id.tv_ok_title);
        resultTitle.setText("奖励翻倍，得 ");

        TextView resultBudget = (TextView) view
                .findViewById(R.id.tv_result_ok_content);
        resultBudget.setText(mCardItemInfo.coinCount + "金币");

        // coinCount is held as a string and parsed here; the doubled value is computed locally,
        // not taken from the server reply.
        int count = Integer.parseInt(mCardItemInfo.coinCount);
        runTextAnimator(count, 2 * count, resultBudget);

        mViewContainer.removeAllViews();

        FrameLayout adLayout = (FrameLayout) view
                .findViewById(R.id.express_container);
        adLayout.setBackgroundColor(Color.WHITE);
        adLayout.removeAllViews();

        NativeExpressAdHelper mAdHelper = NativeExpressAdHelper.getInstance();
        mAdHelper.load(mActivity, adLayout);

        mViewContainer.addView(view);
    }

    /**
     * Animates an integer from start to end over 1000 ms, writing each value with the coin suffix
     * into the given TextView.
     */
    private void runTextAnimator(int start, int end,
                                 final TextView resultBudget) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(1000);
        valueAnimator
                .addUpdateListener(animation -> mActivity.runOnUiThread(() -> resultBudget.setText(animation.getAnimatedValue().toString() + "金币")
                ));
        valueAnimator.start();
    }

    /**
     * Fetches a share URL, then tries the WeChat helper, falling back to a chooser filtered by
     * package name if the helper throws. After either attempt it forwards a card click; if the URL
     * request fails, only a log is written and no click is sent.
     */
    private void shareToWechat() {
        LOG.i(TAG, "share to wechat ...");

        DataController.getInstance().getShareUrl(mActivity,
                new DataController.DataCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        LOG.i(TAG, "get share url: url=" + url);

                        try {
                            WxHelper.getInstance(mActivity).shareToWx(url);
                        } catch (Throwable e) {
                            LOG.e(TAG, "share to wechat failed: e=" + e, e);
                            sharePlainToWx(url);
                        }

                        // Runs after the share attempt, whether the helper succeeded or the
                        // fallback chooser was used.
                        clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_MAIN_CARD_COMMON,
                                mCardItemInfo);
                    }

                    @Override
                    public void onError(Exception e) {
                        LOG.e(TAG, "get share url failed: e=" + e);
                    }
                });
    }

    /**
     * Builds a plain-text send intent, lists every activity that handles it, and keeps those whose
     * package names contain either listed prefix. It then starts a chooser built from the filtered
     * targets. Any exception is printed and swallowed.
     */
    private void sharePlainToWx(String shareUrl) {
        try {
            String title = "分享到";

            Intent it = new Intent();
            it.setAction(Intent.ACTION_SEND);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            it.putExtra(Intent.EXTRA_TEXT, shareUrl);
            it.setType("text/plain");
            List<ResolveInfo> share = mActivity
                    .getPackageManager().queryIntentActivities(it, 0);
            if (!share.isEmpty()) {
                // 只保留 QQ 和微信的分享目标
                List<Intent> targetedShare = new ArrayList<>();
                for (ResolveInfo app : share) {
                    ActivityInfo activityInfo = app.activityInfo;
                    if (activityInfo.packageName
                            .contains("com.tencent.mobileqq")
                            || activityInfo.packageName
                            .contains("com.tencent.mm")) {
                        // Each target is explicit, with both package and class, so the chooser
                        // lists exactly the filtered activities.
                        Intent target = new Intent(Intent.ACTION_SEND);

                        target.setPackage(activityInfo.packageName);
                        target.putExtra(Intent.EXTRA_TEXT, shareUrl);
                        target.setType("text/plain");

                        target.setClassName(activityInfo.packageName,
                                activityInfo.name);
                        targetedShare.add(target);
                    }

                }
                // The first filtered target, removed from the list, becomes the chooser's main
                // intent; the rest go in EXTRA_INITIAL_INTENTS.
                Intent chooserIntent = Intent.createChooser(
                        targetedShare.remove(0), title);

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShare.toArray(new Parcelable[]{}));
                mActivity.startActivity(chooserIntent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the shared native ad before the base navigation, so an ad loaded into a result panel
     * does not outlive the screen.
     */
    @Override
    public void backToMain() {
        NativeExpressAdHelper.getInstance().close();
        super.backToMain();
    }

    /**
     * A reward video error logs and leaves the screen.
     */
    @Override
    public void onError(Exception e) {
        LOG.e(TAG, "on error: e=" + e);
        backToMain();
    }

    /**
     * Nothing happens unless the video was rewarded. A cash card then forwards a card click. Any
     * other category requests the double for hbId and shows the doubled panel, or returns to main
     * if that request fails.
     */
    @Override
    public void onClosed(boolean rewarded) {
        LOG.i(TAG, "on closed: rewarded=" + rewarded);

        if (rewarded) {
            if (TextUtils.equals(mCardItemInfo.hbCategory,
                    CardItemInfo.TYPE_REWARD_CASH)) {
                clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_MAIN_CARD_COMMON,
                        mCardItemInfo);
            } else {
                // The reply string is not used; showDoubleResultDialog computes the doubled amount
                // from coinCount.
                DataController.getInstance().reqHbDouble(mActivity,
                        mCardItemInfo.hbId,
                        new DataController.DataCallback<String>() {
                            @Override
                            public void onSuccess(
                                    String object) {
                                UiUtils.runOnUiThread(
                                        mActivity,
                                        new Implementable(
                                                "showDoubleResultDialog") {
                                            @Override
                                            protected void implement() {
                                                showDoubleResultDialog();
                                            }
                                        });

                            }

                            @Override
                            public void onError(Exception e) {
                                LOG.e(TAG, "request hongbao double failed: e=" + e);

                                UiUtils.runOnUiThread(mActivity,
                                        new Implementable("backToMain") {
                                            @Override
                                            protected void implement() {
                                                backToMain();
                                            }
                                        });

                            }
                        });
            }
        }
    }
}
