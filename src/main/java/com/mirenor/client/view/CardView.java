/*
 * Builds the main card screen inside a container: a list of groups, each with a countdown header,
 * an optional collapsed preview and its card items, plus cash and coin totals, a rotating notice
 * strip, a rule panel and a video tip panel. initCardView must run first, since it sets mRootView,
 * which the other setup methods search. Card clicks pass the countdown check, then go either
 * straight to the callback or through a reward video whose rewarded close fires the callback.
 * Countdowns tick on a shared static background handler and write remainTime back into each
 * GroupInfo, which the click handler reads.
 */
package com.mirenor.client.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirenor.client.R;
import com.mirenor.client.ad.IUiCallback;
import com.mirenor.client.ad.RewardVideoAdHelper;
import com.mirenor.client.bean.GlobalInfo;
import com.mirenor.client.bean.info.CardItemInfo;
import com.mirenor.client.bean.info.GroupInfo;
import com.mirenor.client.bean.info.NotifyInfo;
import com.mirenor.client.bean.info.RewardInfo;
import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.utils.Constant;
import com.mirenor.client.utils.ImageLoaderHelper;
import com.mirenor.client.utils.SPUtils;
import com.mirenor.client.utils.UiUtils;
import com.obmevel.android.common.async.AsyncHandler;
import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;
import com.obmevel.android.common.utils.ObjUtils;

import java.util.ArrayList;
import java.util.List;

public class CardView extends BasicView {
    private static final String TAG = "CardView";
    private View mRootView;
    /**
     * Static, so every CardView shares this one background handler for all group countdown loops;
     * its tasks run off the UI thread and post their text changes back.
     */
    private static AsyncHandler mTimerHandler = AsyncHandler.create("timer");

    public CardView(Activity activity, AllViewClickCallback callback) {
        super(activity, callback);
    }

    /**
     * The MAIN tag and the image loader are set before validation, so a null or empty group list
     * throws IllegalArgumentException after those steps. inflate with a non-null root attaches the
     * layout to it and returns that root, so mRootView is the passed container itself.
     */
    public void initCardView(ViewGroup layout, GlobalInfo globalInfo) {
        mViewCurrentTag = Constant.ViewTypeEnum.MAIN;
        ImageLoaderHelper.getInstance().initImageLoader(mActivity);
        if (globalInfo == null) {
            throw new IllegalArgumentException("null parameter");
        }
        if (ObjUtils.empty(globalInfo.groupList)) {
            throw new IllegalArgumentException("empty hognbao group");
        }
        mRootView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.view_ad, layout);
        initRootView(globalInfo);
    }

    private void initRootView(GlobalInfo globalInfo) {
        //show group
        LinearLayout groupLayout = (LinearLayout) mRootView.findViewById(R.id.ll_card_group_view);
        // Only groups with at least one card get a view, and i numbers just those, so
        // createGroupView's groupIndex checks see 0 for the first shown group. Example: card
        // counts 3, 0, 2 give indices 0 and 1; the empty group is skipped and its groupIndex is
        // left as it was.
        int i = 0;
        for (GroupInfo groupInfo : globalInfo.groupList) {
            if (groupInfo.cardItems != null && groupInfo.cardItems.size() > 0) {
                groupInfo.groupIndex = i;
                createGroupView(groupLayout, groupInfo);
                i++;
            }
        }
        // Both totals areas forward a click to the callback with no payload.
        mRootView.findViewById(R.id.ll_cash_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_MAIN_CASH);
            }
        });
        mRootView.findViewById(R.id.ll_coin_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_MAIN_COIN);
            }
        });
        //show top view
        initTopView();

        initVideoTipsDialog();

        initRuleView();
    }

    /**
     * Sends two independent requests; each result is posted to the UI thread, and a failure is
     * only logged, leaving the text unchanged.
     */
    private void initTopView() {
        final TextView tvCashCount = (TextView) mRootView.findViewById(R.id.tv_cash_show_count);
        final TextView tvCoinCount = (TextView) mRootView.findViewById(R.id.tv_coin_show_count);
        DataController.getInstance().loadRewardResult(mActivity, new DataController.DataCallback<RewardInfo>() {
            @Override
            public void onSuccess(final RewardInfo rewardInfo) {
                UiUtils.runOnUiThread(mActivity, new Implementable("loadRewardResult") {
                    @Override
                    protected void implement() {
                        setViewText(tvCashCount, rewardInfo.remainCash);
                        setViewText(tvCoinCount, rewardInfo.remainCoin);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "load reward result failed: " + e);
            }
        });

        DataController.getInstance().reqNotifyList(mActivity, new DataController.DataCallback<List<NotifyInfo>>() {
            @Override
            public void onSuccess(final List<NotifyInfo> notifyInfoList) {
                // When ObjUtils.empty reports the list empty, the strip gets no children and no
                // flip loop starts.
                if (!ObjUtils.empty(notifyInfoList)) {
                    UiUtils.runOnUiThread(mActivity, new Implementable("reqNotifyList") {
                        @Override
                        protected void implement() {
                            List<String> msgList = new ArrayList<>();
                            for (NotifyInfo notifyInfo : notifyInfoList) {
                                msgList.add(notifyInfo.msg);
                            }
                            initCircleNotify(msgList);
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "request notify list failed: " + e);
            }
        });
    }

    private void initRuleView() {
        final View ruleView = mRootView.findViewById(R.id.view_rule_tips);
        final View tvRule = mRootView.findViewById(R.id.tv_rule);
        tvRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ruleView.setVisibility(ruleView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // performClick runs the toggle above; since this button sits inside the panel and can only
        // be tapped while it shows, the effect is to hide it.
        ruleView.findViewById(R.id.btn_rule_view_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvRule.performClick();
            }
        });
    }

    private void initCircleNotify(List<String> notifyInfoList) {
        ViewFlipper viewFlipper = (ViewFlipper) mRootView.findViewById(R.id.vf_notify);
        if (notifyInfoList != null && notifyInfoList.size() > 0) {
            // Each message becomes a white TextView of 12 sp (the default unit of setTextSize)
            // added as a flipper child in list order. The first flip comes 5000 ms after setup,
            // not at once.
            for (String msg : notifyInfoList) {
                TextView textView = new TextView(mActivity.getApplicationContext());
                textView.setTextColor(Color.parseColor("#FFFFFF"));
                textView.setTextSize(12);
                textView.setText(msg);
                viewFlipper.addView(textView);
            }
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.right_in_anim));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.left_out_anim));
            loopShowNotify(viewFlipper, 5000);
        }
    }

    /**
     * Reschedules itself on the UI thread; the finally keeps the loop alive even if
     * showNext throws, and it stops once the activity is finishing or destroyed or the notices
     * are taken off the screen (the main page rebuilt).
     */
    private void loopShowNotify(final ViewFlipper viewFlipper, final long delay) {
        UiUtils.runDelayedOnUiThread(new Implementable("loopShowNotify") {
            @Override
            protected void implement() {
                if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                if (viewFlipper != null && viewFlipper.isAttachedToWindow()) {
                    try {
                        viewFlipper.showNext();
                    } finally {
                        loopShowNotify(viewFlipper, delay);
                    }
                }
            }
        }, delay);
    }

    /**
     * Video cards go to the callback as VIEW_CLICK_MAIN_CARD_VIDEO and every other hbType as
     * VIEW_CLICK_MAIN_CARD_COMMON; the card itself is the payload.
     */
    private void showGglView(final CardItemInfo cardItemInfo) {
        clickWhich(TextUtils.equals(cardItemInfo.hbType, CardItemInfo.TYPE_REWARD_HB_VIDEO) ?
                Constant.CLICK_WHICH_VIEW.VIEW_CLICK_MAIN_CARD_VIDEO :
                Constant.CLICK_WHICH_VIEW.VIEW_CLICK_MAIN_CARD_COMMON, cardItemInfo);
    }

    /**
     * The tip panel; its tag carries the pending card from showVideoTipsDialog to the panel's show
     * button.
     */
    private View mVideoShowTips;

    /**
     * Preference file and key that store the panel's no-tips checkbox; when it is true, later
     * video cards skip the panel.
     */
    private final String SP_XML_LOCAL = "sp_local_config.xml";
    private final String SP_KEY_NO_TIPS = "video_show_no_tips";
    private void initVideoTipsDialog() {
        mVideoShowTips = mRootView.findViewById(R.id.view_tip_ad_dialog);
        final CheckBox cbNoTips = (CheckBox) mRootView.findViewById(R.id.cb_tips_ad_dialog_no_tips);
        Button btnShowVideo = (Button) mRootView.findViewById(R.id.btn_tips_ad_dialog_show_video);
        TextView tvClose = (TextView) mRootView.findViewById(R.id.tv_tips_ad_dialog_close_tips);
        // Closing hides the panel without saving the checkbox or playing a video.
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoShowTips.setVisibility(View.GONE);
            }
        });

        btnShowVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The checkbox is saved before playing, so ticking it and pressing this button
                // makes later video cards skip the panel. The card is the one stored in the tag
                // when the panel was opened.
                SPUtils.writeBoolean(mActivity, SP_XML_LOCAL, SP_KEY_NO_TIPS, cbNoTips.isChecked());
                mVideoShowTips.setVisibility(View.GONE);
                CardItemInfo itemInfo = (CardItemInfo) mVideoShowTips.getTag();
                showVideoToGglView(null, itemInfo);
            }
        });
    }

    /**
     * Non-video cards go straight to showGglView. For a video card a helper is created and load()
     * is called at once. With the saved no-tips flag set, that helper is shown right away;
     * otherwise the panel opens with the card in its tag, and its button later builds a second
     * helper. In every path only a rewarded close reaches showGglView; an error or an unrewarded
     * close is just logged.
     */
    private void showVideoTipsDialog(final CardItemInfo cardItemInfo) {
        if (TextUtils.equals(cardItemInfo.hbType, CardItemInfo.TYPE_REWARD_HB_VIDEO)) {
            RewardVideoAdHelper adHelper = RewardVideoAdHelper.newInstance(mActivity);
            adHelper.setCallback(new IUiCallback() {
                @Override
                public void onError(Exception e) {
                    LOG.e(TAG, "show reward video AD failed: e=" + e);
                }

                @Override
                public void onClosed(boolean rewarded) {
                    if (rewarded) {
                        LOG.i(TAG, "video AD rewarded, show ggl view ...");
                        showGglView(cardItemInfo);
                    } else {
                        LOG.e(TAG, "not reward, ignore ...");
                    }
                }
            });
            adHelper.load();

            boolean showNoTips = SPUtils.getBooleanValue(mActivity, SP_XML_LOCAL, SP_KEY_NO_TIPS, false);
            //set video show tips title
            TextView tvTips = (TextView) mRootView.findViewById(R.id.tv_show_video_tips_title);
            // isMustBe equal to "1" picks the first of the two fixed title texts; any other value,
            // null included, picks the second.
            if (TextUtils.equals("1", cardItemInfo.isMustBe)) {
                tvTips.setText("看完广告，中奖金额翻倍");
            } else {
                tvTips.setText("看完广告，中奖概率翻倍");
            }
            if (showNoTips) {
                showVideoToGglView(adHelper, cardItemInfo);
            } else {
                mVideoShowTips.setTag(cardItemInfo);
                mVideoShowTips.setVisibility(View.VISIBLE);
                // bringToFront raises the panel in its parent's child order so it draws above its
                // siblings.
                mVideoShowTips.bringToFront();
            }
        } else {
            LOG.i(TAG, "show ggl view ...");
            showGglView(cardItemInfo);
        }
    }

    /**
     * A null helper is replaced by a new one wired to the same reward callback as in
     * showVideoTipsDialog; in both cases show() is then called on the helper.
     */
    private void showVideoToGglView(RewardVideoAdHelper helper, final CardItemInfo cardItemInfo) {
        if (helper == null) {
            helper = RewardVideoAdHelper.newInstance(mActivity);
            helper.setCallback(new IUiCallback() {
                @Override
                public void onError(Exception e) {
                    LOG.e(TAG, "show reward video AD failed: e=" + e);
                }

                @Override
                public void onClosed(boolean rewarded) {
                    if (rewarded) {
                        LOG.i(TAG, "video AD rewarded, show ggl view ...");
                        showGglView(cardItemInfo);
                    } else {
                        LOG.e(TAG, "not reward, ignore ...");
                    }
                }
            });
        }
        helper.show();
    }

    private void createGroupView(LinearLayout globalLinear, final GroupInfo groupInfo) {
        View groupViewRoot = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.view_img_card_group, null);
        globalLinear.addView(groupViewRoot);
        LinearLayout groupLinearRoot = (LinearLayout) groupViewRoot.findViewById(R.id.ll_group_card_root_view);
        View topView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.view_card_top, null);
        //show group top count down
        groupLinearRoot.addView(topView);
        final View rlTopCountDown = topView.findViewById(R.id.rl_top_title_view);
        final TextView tvHour = (TextView) topView.findViewById(R.id.tv_top_hour);
        final TextView tvMinute = (TextView) topView.findViewById(R.id.tv_top_minute);
        final TextView tvSecond = (TextView) topView.findViewById(R.id.tv_top_second);

        // Starts this group's countdown loop and turns remainTime into seconds before the checks
        // below compare it with 0; e.g. 500 becomes 0, so a first group with under a second left
        // loses its header.
        calAndRefreshTime(tvHour, tvMinute, tvSecond, groupInfo);

        final View multiRoot = topView.findViewById(R.id.rl_top_img_multi);
        multiRoot.setVisibility(View.GONE);

        // Only the first shown group with no time left hides the countdown header; every later
        // group keeps it, even at 00:00:00.
        if (groupInfo.groupIndex == 0 && groupInfo.remainTime <= 0) {
            rlTopCountDown.setVisibility(View.GONE);
        } else {
            rlTopCountDown.setVisibility(View.VISIBLE);
        }

        // The title and collapsed preview apply only to later groups with isShowTitle; the first
        // group, or one with isShowTitle false, lists all its cards at once.
        if (groupInfo.isShowTitle && groupInfo.groupIndex != 0) {
            TextView tvTopTitle = (TextView)topView.findViewById(R.id.tv_top_title);
            if (!TextUtils.isEmpty(groupInfo.topTitleShowText)) {
                tvTopTitle.setText(groupInfo.topTitleShowText);
            }

            // When defExpand is false the cards are not built yet. The preview shows up to three
            // thumbnails and cardTotalCount, which is read from the GroupInfo, not counted from
            // cardItems.
            if (!groupInfo.defExpand && groupInfo.groupIndex != 0) {
                multiRoot.setVisibility(View.VISIBLE);

                ImageView imageView1 = (ImageView) topView.findViewById(R.id.img_top_1);
                ImageView imageView2 = (ImageView) topView.findViewById(R.id.img_top_2);
                ImageView imageView3 = (ImageView) topView.findViewById(R.id.img_top_3);

                TextView tvTipsCount = (TextView)topView.findViewById(R.id.tv_group_tips_count);
                tvTipsCount.setText("共" + groupInfo.cardTotalCount + "张卡，"
                        + " 点击显示全部");

                // Thumbnails are filled from the first three cards, and the unused slots are
                // hidden below; e.g. two cards load slots 1 and 2, and slot 3 becomes GONE.
                if (groupInfo.cardItems.size() >= 3) {
                    ImageLoaderHelper.getInstance().showRoundImgView(mActivity.getApplicationContext(),
                            imageView1, groupInfo.cardItems.get(0).imgUrl, dp2px(5), null);
                    ImageLoaderHelper.getInstance().showRoundImgView(mActivity.getApplicationContext(),
                            imageView2, groupInfo.cardItems.get(1).imgUrl, dp2px(5), null);
                    ImageLoaderHelper.getInstance().showRoundImgView(mActivity.getApplicationContext(),
                            imageView3, groupInfo.cardItems.get(2).imgUrl, dp2px(5), null);
                } else if (groupInfo.cardItems.size() >= 2) {
                    ImageLoaderHelper.getInstance().showRoundImgView(mActivity.getApplicationContext(),
                            imageView1, groupInfo.cardItems.get(0).imgUrl, dp2px(5), null);
                    ImageLoaderHelper.getInstance().showRoundImgView(mActivity.getApplicationContext(),
                            imageView2, groupInfo.cardItems.get(1).imgUrl, dp2px(5), null);
                } else if (groupInfo.cardItems.size() >= 1) {
                    ImageLoaderHelper.getInstance().showRoundImgView(mActivity.getApplicationContext(),
                            imageView1, groupInfo.cardItems.get(0).imgUrl, dp2px(5), null);
                }

                imageView3.setVisibility(groupInfo.cardItems.size() >= 3 ? View.VISIBLE : View.GONE);
                imageView2.setVisibility(groupInfo.cardItems.size() >= 2 ? View.VISIBLE : View.GONE);
                imageView1.setVisibility(groupInfo.cardItems.size() >= 1 ? View.VISIBLE : View.GONE);

                // Expanding hides the preview, so it can't be tapped again and the cards are built
                // only once.
                multiRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        multiRoot.setVisibility(View.GONE);
                        createCardItemView(groupLinearRoot, groupInfo);
                    }
                });
            } else {
                multiRoot.setVisibility(View.GONE);
                createCardItemView(groupLinearRoot, groupInfo);
            }
        } else {
            createCardItemView(groupLinearRoot, groupInfo);
        }
    }

    /**
     * Inflates one view per card in cardItems order and appends each to groupLinearRoot, below the
     * group's top view.
     */
    private void createCardItemView(LinearLayout groupLinearRoot, final GroupInfo groupInfo) {
        for (final CardItemInfo cardItemInfo : groupInfo.cardItems) {
            View itemView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.view_img_card, null);
            final TextView tvRewardCount = ((TextView) itemView.findViewById(R.id.tv_view_card_reward_count));
            // hbCategory equal to TYPE_REWARD_CASH shows cashCount with the cash icon; any other
            // value, null included, shows coinCount with the coin icon.
            String rewardCount = CardItemInfo.TYPE_REWARD_CASH.equals(cardItemInfo.hbCategory) ? cardItemInfo.cashCount : cardItemInfo.coinCount;
            tvRewardCount.setText(rewardCount);

            ImageView igCashIcon = ((ImageView)itemView.findViewById(R.id.img_view_icon_cash));
            int resId = CardItemInfo.TYPE_REWARD_CASH.equals(cardItemInfo.hbCategory) ? R.drawable.icon_cash : R.drawable.icon_coin;
            igCashIcon.setImageResource(resId);

            // Video cards get a corner marker. With isMustBe "1" they get the top-right marker and
            // the must-reward row and label, and the plain reward row is hidden; otherwise they
            // get just the bottom-left marker. Non-video cards keep the layout defaults.
            if (TextUtils.equals(cardItemInfo.hbType, CardItemInfo.TYPE_REWARD_HB_VIDEO)) {
                if (TextUtils.equals(cardItemInfo.isMustBe, "1")) {
                    ((ImageView)itemView.findViewById(R.id.img_video_top_right)).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.rl_max_must_reward).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.rl_orgin_reward).setVisibility(View.GONE);
                    itemView.findViewById(R.id.tv_is_must_be).setVisibility(View.VISIBLE);
                } else {
                    ((ImageView)itemView.findViewById(R.id.img_video_bottom_left)).setVisibility(View.VISIBLE);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remainTime is counted down on the timer thread, so this reads the live
                    // value: any seconds left block the card with a toast, and at 0 the click goes
                    // ahead.
                    if (groupInfo.remainTime > 0) {
                        showToast("活动未开始");
                        return;
                    }
                    Log.i(TAG, cardItemInfo.toString());
                    showVideoTipsDialog(cardItemInfo);

                }
            });
            ImageView imageView = (ImageView) itemView.findViewById(R.id.img_view_card_item);

            ImageLoaderHelper.getInstance().showRoundImgView(mActivity.getApplicationContext(), imageView, cardItemInfo.imgUrl, dp2px(10), null);

            groupLinearRoot.addView(itemView);
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates; e.g. at density 2.75, dp2px(5)
     * gives 13.75 and returns 13.
     */
    public int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                mActivity.getApplicationContext().getResources().getDisplayMetrics());
    }

    /**
     * Clamps a negative remainTime to 0 and otherwise divides it by 1000 in place, so the loop's
     * one-per-second decrement counts seconds; a second call on the same GroupInfo would divide
     * again. The first tick is posted with no delay.
     */
    private void calAndRefreshTime(final TextView tvHour, final TextView tvMinute, final TextView tvSecond, final GroupInfo groupInfo) {
        if (groupInfo.remainTime <= 0) {
            groupInfo.remainTime = 0;
        } else {
            groupInfo.remainTime = groupInfo.remainTime / 1000;
        }

        loopShowCountdown(tvHour,tvMinute, tvSecond, groupInfo, 0);
    }

    /**
     * Each tick runs on the static timer handler, subtracts one second before display and then
     * queues the next tick 1000 ms later; the chain ends at the first tick that finds remainTime
     * below 1.
     */
    private void loopShowCountdown(final TextView tvHour, final TextView tvMinute, final TextView tvSecond,
                                   final GroupInfo groupInfo, long delay) {
        mTimerHandler.postDelayed(new Implementable("loopShowCountdown") {
            @Override
            protected void implement() {
                // At zero the loop stops and shows 00:00:00 on the UI thread.
                if (groupInfo.remainTime < 1) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvHour.setText("00");
                            tvMinute.setText("00");
                            tvSecond.setText("00");
                        }
                    });
                    return;
                }
                groupInfo.remainTime -= 1;
                long secodTime = groupInfo.remainTime;
                // Example: 3725 s left becomes 3724, so hour = 3724/3600 = 1, minute = 62 - 60 = 2
                // and second = 4, shown as 01:02:04.
                final int hour = (int) (secodTime / 60 / 60);
                final int minute = (int) (secodTime / 60 - hour * 60);
                final int second = (int) (secodTime % 60);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBeautifyTime(tvHour, hour);
                        showBeautifyTime(tvMinute, minute);
                        showBeautifyTime(tvSecond, second);
                    }
                });
                loopShowCountdown(tvHour, tvMinute, tvSecond, groupInfo, 1000);
            }
        }, delay);
    }

    /**
     * Pads 1 to 9 with a leading zero and writes 0 or a negative value as "00"; values of 10 and
     * above are written unpadded, so 100 hours shows as 100.
     */
    private void showBeautifyTime(TextView textView, int time) {
        if (time > 0) {
            if (time > 9) {
                textView.setText(time + "");
            } else {
                textView.setText("0" + time);
            }
        } else {
            textView.setText("00");
        }
    }
}
