/*
 * Binds a list of Girl items to RatioImageView cells, sizing each cell from the item's dimensions
 * and loading its image with Glide. An item with a link opens MzPictureActivity straight away. Any
 * other item goes through a quota kept under "left_cnt" in SPUtils: each open uses one unit, and
 * once the count runs out a reward video must be watched, when ads are enabled, before
 * PictureActivity opens. The adapter works on the list object it is given, so addData changes the
 * caller's list.
 */
package com.alvonix.weather.ui.fuli;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.alvonix.weather.R;
import com.alvonix.weather.config.FuncEnable;
import com.alvonix.weather.model.Girl;
import com.alvonix.weather.store.SPUtils;
import com.alvonix.weather.utils.DialogUtils;
import com.alvonix.weather.utils.GSONUtils;
import com.alvonix.weather.widgets.RatioImageView;
import com.obmevel.android.ad.AdxApi;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.common.log.LOG;

import java.util.List;
import java.util.Random;

public class GirlListAdapter extends RecyclerView.Adapter<GirlListAdapter.GirlViewHolder> {
    private static final String TAG = "GirlListAdapter";
    private Activity mActivity;
    private List<Girl> girls;
    private LayoutInflater inflater;

    public GirlListAdapter(Activity activity, List<Girl> girls) {
        mActivity = activity;
        this.girls = girls;
        inflater = LayoutInflater.from(mActivity);
    }

    /**
     * Swaps in the new list by reference and redraws every row.
     */
    public void setNewData(List<Girl> newData) {
        this.girls = newData;
        notifyDataSetChanged();
    }

    public List<Girl> getData() {
        return girls;
    }

    /**
     * position must be between 0 and the current size. Only the inserted range is notified, so
     * existing rows are not rebound.
     */
    public void addData(int position, List<Girl> newData) {
        girls.addAll(position, newData);
        notifyItemRangeInserted(position, newData.size());
    }

    private void alertStartPictureActivity(final View transitView, final int position) {
        // A new random value is drawn on each click. It is the stored default when "left_cnt" is
        // unset and also the refill value after the count runs out.
        Integer defaultCnt = new Random().nextInt(5) + 5;         // 5~9
        Integer leftCnt = (Integer) SPUtils.get(mActivity, "left_cnt", defaultCnt);
        // For example, a stored 3 opens the picture and writes back 2. A stored 0 falls through to
        // the ad or refill branches.
        if (leftCnt != null && leftCnt > 0) {
            startPictureActivity(transitView, position);
            SPUtils.put(mActivity, "left_cnt", leftCnt - 1);
        } else if (FuncEnable.hasAd(mActivity)){
            final RewardVideoAd rewardVideoAd = loadRewardVideoAd(transitView, position, defaultCnt);
            if (rewardVideoAd != null) {
                // The video plays only if the user confirms the dialog. The picture then opens
                // from the ad's close callback, not here.
                DialogUtils.showDialog(mActivity, "温馨提示", "休息一下，看一段视频？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rewardVideoAd.show();
                    }
                });
            } else {
                // With defaultCnt 7, this stores 6 because the current open uses one unit.
                SPUtils.put(mActivity, "left_cnt", defaultCnt - 1);
                startPictureActivity(transitView, position);
            }
        } else {
            // With ads off, the quota just refills, so the picture always opens.
            SPUtils.put(mActivity, "left_cnt", defaultCnt - 1);
            startPictureActivity(transitView, position);
        }
    }

    /**
     * Returns an ad that has started loading, or null if any step throws. The listener captures
     * the clicked view, the position and the refill value for use when the ad closes.
     */
    private RewardVideoAd loadRewardVideoAd(final View transitView, final int position, final Integer defaultCnt) {
        try {
            LOG.i(TAG, "load reward video AD ...");
            final RewardVideoAd ad = AdxApi.getRewardVideoAd(mActivity);
            ad.setSlotId("adx.rewardvideo.004");
            ad.setOnAdEventListener(new OnAdEventListener() {
                @Override
                public void onClosed() {
                    LOG.i(TAG, "on closed ...");
                    // The picture opens and the count refills only after a rewarded viewing.
                    // Closing early leaves the count at zero, so the next click asks for a video
                    // again.
                    if (ad.getRewarded()) {
                        startPictureActivity(transitView, position);
                        SPUtils.put(mActivity, "left_cnt", defaultCnt - 1);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // The error is only logged, and no picture is opened.
                    LOG.i(TAG, "on error: " + e);
                }
            });
            ad.load();
            return ad;
        } catch (Exception e) {
            LOG.e(TAG, "load reward video AD failed: " + e, e);
            return null;
        }
    }

    private void startPictureActivity(View transitView, int position) {
        // The URL is read from the current data at the position captured when the row was bound.
        final Intent intent = PictureActivity.
                newIntent(mActivity, getData().get(position).getUrl(), System.currentTimeMillis() + "");
        // The clicked image is the shared element, under the transition name "picture".
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity,
                transitView, "picture");
        try {
            ActivityCompat.startActivity(mActivity, intent, options.toBundle());
        } catch (IllegalArgumentException e) {
            // fall back to starting without the shared element transition
            mActivity.startActivity(intent);
        }
    }

    @Override
    public GirlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_gank, parent, false);
        return new GirlViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GirlViewHolder holder, final int position) {
        final Girl girl = girls.get(position);
        // A height of 0 means the dimensions are unknown.
        if (girl.getHeight() != 0) {
            holder.iv.setOriginalSize(girl.getWidth(), girl.getHeight());
        } else {    // fixed default size when the dimensions are unknown
            holder.iv.setOriginalSize(236, 354);
        }
        // The listener is rebuilt on every bind and keeps that bind's item and position.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Items with a link skip the quota and the reward-video gate entirely.
                if (TextUtils.isEmpty(girl.getLink())) {
                    LOG.i(TAG, "start pic activity: girl=" + GSONUtils.toJsonSafe(girl));
                    alertStartPictureActivity(v, position);
                } else {
                    LOG.i(TAG, "start mz pic activity: girl=" + GSONUtils.toJsonSafe(girl));
                    Intent intent = MzPictureActivity.newIntent(mActivity, girl.getLink(), "");
                    mActivity.startActivity(intent);
                }
            }
        });
        // A Referer header is added only when the item carries one. Both branches use the same 500
        // ms cross-fade and placeholder.
        if (TextUtils.isEmpty(girl.getRefer())) {
            Glide.with(mActivity).load(girl.getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_glide_holder))
                    .into(holder.iv);
        } else {
            GlideUrl url = new GlideUrl(girl.getUrl(), new LazyHeaders.Builder()
                    .addHeader("Referer", girl.getRefer())
                    .build());
            Glide.with(mActivity).load(url)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_glide_holder))
                    .into(holder.iv);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return girls == null ? 0 : girls.size();
    }

    @Override
    public int getItemViewType(int position) {
        final Girl girl = girls.get(position);
        // The view type is the aspect ratio times ten, rounded. For example, 600×900 gives
        // 0.667×10 = 6.67, which rounds to 7. A zero height gives infinity, which rounds to
        // Integer.MAX_VALUE, or NaN, which rounds to 0, when the width is also 0.
        return Math.round((float) girl.getWidth() / girl.getHeight() * 10);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the Girl object's hashCode.
        return girls.get(position).hashCode();
    }

    class GirlViewHolder extends RecyclerView.ViewHolder {

        /**
         * The cell image, found in each row under R.id.iv_gank.
         */
        private RatioImageView iv;

        public GirlViewHolder(View itemView) {
            super(itemView);
            iv = (RatioImageView) itemView.findViewById(R.id.iv_gank);
        }
    }
}
