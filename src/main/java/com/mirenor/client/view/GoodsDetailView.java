/*
 * Builds the product detail screen inside a given frame and wires its two actions. initView
 * replaces the frame's contents with the inflated layout and fills in name, price, description,
 * image and exchanged count. Both the back button and a successful trade report
 * VIEW_CLICK_MAIN_COIN through the base class. A reward lookup then enables the trade button only
 * when the user's remaining coins cover the price.
 */
package com.mirenor.client.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenor.client.R;
import com.mirenor.client.bean.info.GoodsInfo;
import com.mirenor.client.bean.info.RewardInfo;
import com.mirenor.client.callback.AllViewClickCallback;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.utils.Constant;
import com.mirenor.client.utils.ImageLoaderHelper;

public class GoodsDetailView extends BaseSelfView{

    public GoodsDetailView(Activity activity, AllViewClickCallback callback) {
        super(activity, callback);
    }

    public void initView(FrameLayout mainFrameLayout, final GoodsInfo goodsInfo) {

        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);

        View goodsDetailLayout = layoutInflater.inflate(R.layout.view_goods_detail_layout, null);

        ImageView view_img_goods_detail_back = goodsDetailLayout.findViewById(R.id.view_img_goods_detail_back);
        view_img_goods_detail_back.setOnClickListener((v) -> {
            clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_MAIN_COIN);
        });

        // Clears the frame first, so only one screen is shown at a time.
        mainFrameLayout.removeAllViews();

        mainFrameLayout.addView(goodsDetailLayout);

        TextView tv_goods_title = goodsDetailLayout.findViewById(R.id.tv_goods_title);
        tv_goods_title.setText(goodsInfo.goodsName);

        TextView tv_goods_had_exchanged_cout = goodsDetailLayout.findViewById(R.id.tv_goods_had_exchanged_cout);
        // When the remaining count is zero or below, the sold-out text is shown. Otherwise the
        // exchanged amount is total minus remaining: goodsCount 100 and goodsRemainCount 30 give
        // "已兑:70".
        String exchanged_cout = 0 >= goodsInfo.goodsRemainCount ? "已兑完" : "已兑:" + (goodsInfo.goodsCount - goodsInfo.goodsRemainCount);
        tv_goods_had_exchanged_cout.setText(exchanged_cout);

        TextView tv_goods_detail_price = goodsDetailLayout.findViewById(R.id.tv_goods_detail_price);
        tv_goods_detail_price.setText(goodsInfo.goodsPrice);

        TextView tv_goods_detail = goodsDetailLayout.findViewById(R.id.tv_goods_detail);
        tv_goods_detail.setText(goodsInfo.goodsDetail);

        TextView tv_goods_detail_special_introduce = goodsDetailLayout.findViewById(R.id.tv_goods_detail_special_introduce);
        tv_goods_detail_special_introduce.setText(goodsInfo.goodsIntroduce);

        ImageView img_goods_detail_img = goodsDetailLayout.findViewById(R.id.img_goods_detail_img);
        // Any failure while loading the image is swallowed, so the rest of the screen still
        // builds.
        try {
            ImageLoaderHelper
                    .getInstance()
                    .loadImgToView(mActivity.getApplicationContext(), goodsInfo.goodsUrl, img_goods_detail_img);
        } catch (Throwable throwable) {}

        final Button btn_goods_trade = goodsDetailLayout.findViewById(R.id.btn_goods_trade);

        btn_goods_trade.setOnClickListener((v) -> {
            // showToast and clickWhich post to the UI thread themselves, so this response handler
            // needs no runOnUiThread of its own. An rtnCode of 0 means success and returns the
            // user to the coin view.
            DataController.getInstance().tradeGoods(mActivity.getApplicationContext(), "" + goodsInfo.goodsId, (rsp) -> {
                showToast(rsp.rtnMsg);
                if (0 == rsp.rtnCode) {
                    clickWhich(Constant.CLICK_WHICH_VIEW.VIEW_CLICK_MAIN_COIN);
                }
            });
        });

        // Button state is set only after this reward response arrives. Until then the button keeps
        // its layout defaults.
        DataController.getInstance().loadRewardResult(mActivity, (rsp) -> {
            mActivity.runOnUiThread(() -> {
                RewardInfo rewardInfo = (RewardInfo)rsp.data;
                // Both values are strings parsed as long, so non-numeric text throws inside this
                // UI runnable. With remainCoin "500" and price "300" the button is enabled; with
                // "200" it is disabled.
                long rewardRemainCoin = Long.parseLong(rewardInfo.remainCoin);
                long goodsPriceCoin = Long.parseLong(goodsInfo.goodsPrice);
                if (rewardRemainCoin >= goodsPriceCoin) {
                    btn_goods_trade.setBackgroundResource(R.drawable.bk_goods_detail_btn_enable);
                    btn_goods_trade.setText("兑换");
                    btn_goods_trade.setEnabled((true));
                } else {
                    btn_goods_trade.setBackgroundResource(R.drawable.bk_goods_detail_btn_disable);
                    btn_goods_trade.setText("金币不足");
                    btn_goods_trade.setEnabled((false));
                }
            });
        });
    }
}
