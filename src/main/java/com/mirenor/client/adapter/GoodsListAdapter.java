/*
 * Adapts a list of goods to exchange rows: image, name, introduction, price, sold-out or available
 * state, exchanged count and a percentage progress bar. A click on a row hands its GoodsInfo to
 * the IGoodsItemClicked given at construction. Rows are recycled through a cached holder, so every
 * bind sets each view's state again rather than relying on defaults.
 */
package com.mirenor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirenor.client.R;
import com.mirenor.client.bean.info.GoodsInfo;
import com.mirenor.client.utils.ImageLoaderHelper;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<GoodsInfo> datas;
    private IGoodsItemClicked iGoodsItemClicked;

    public GoodsListAdapter(Context context, List<GoodsInfo> datas, IGoodsItemClicked iGoodsItemClicked) {
        this.mContext = context;
        this.datas = datas;
        this.iGoodsItemClicked = iGoodsItemClicked;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_goods_item, null);
            holder = new ItemHolder();
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_title);
            holder.tvGoodsIntroduce = (TextView) convertView.findViewById(R.id.tv_goods_introduce);
            holder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.tvGoodsStateDone = (TextView) convertView.findViewById(R.id.tv_goods_state_done);
            holder.tvGoodsStateNormal = (TextView) convertView.findViewById(R.id.tv_goods_state_normal);
            holder.tvGoodsExchangedCount = (TextView) convertView.findViewById(R.id.tv_goods_exchange_count);
            holder.imgGoodsPic = (ImageView) convertView.findViewById(R.id.img_goods_pic);
            holder.pbGoodsExchanged = (ProgressBar) convertView.findViewById(R.id.pb_exchanged_count);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        final GoodsInfo info = datas.get(position);
        ImageLoaderHelper.getInstance().showRoundImgView(mContext, holder.imgGoodsPic, info.goodsUrl, 20, null);
        holder.tvGoodsName.setText(info.goodsName);
        holder.tvGoodsIntroduce.setText(info.goodsIntroduce);
        holder.tvGoodsPrice.setText(info.goodsPrice);
        // A remaining count of zero or below means sold out: the done label shows and the normal
        // label hides, toggled together so a recycled row never shows both.
        holder.tvGoodsStateDone.setVisibility(info.goodsRemainCount <= 0 ? View.VISIBLE : View.GONE);
        holder.tvGoodsStateNormal.setVisibility(info.goodsRemainCount <= 0 ? View.GONE : View.VISIBLE);
        // Example: goodsCount 50 and goodsRemainCount 12 give an exchanged count of 38; sold-out
        // rows show a fixed label instead.
        holder.tvGoodsExchangedCount.setText(info.goodsRemainCount <= 0 ? "已兑完" : ("已兑:" + (info.goodsCount - info.goodsRemainCount)));
        // progress is shown as a percentage of exchanged goods
        holder.pbGoodsExchanged.setMax(100);
        // The bar needs a non-negative remaining count and a positive total, which keeps the
        // division below from dividing by zero; otherwise it is hidden.
        if (info.goodsRemainCount >= 0 && info.goodsCount > 0) {
            holder.pbGoodsExchanged.setVisibility(View.VISIBLE);
            // Multiplying before dividing keeps integer precision: 38 exchanged of 50 gives 3800 /
            // 50 = 76, and 1 of 3 gives 100 / 3, truncated to 33.
            holder.pbGoodsExchanged.setProgress((info.goodsCount - info.goodsRemainCount) * 100 / info.goodsCount);
        } else {
            holder.pbGoodsExchanged.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so a recycled row reports its current item; info
        // is final so the lambda can capture it.
        convertView.setOnClickListener(v -> iGoodsItemClicked.onClicked(info));
        return convertView;
    }

    private class ItemHolder {
        public ImageView imgGoodsPic;
        public ProgressBar pbGoodsExchanged;
        public TextView tvGoodsExchangedCount;
        public TextView tvGoodsIntroduce;
        public TextView tvGoodsName;
        public TextView tvGoodsPrice;
        public TextView tvGoodsStateDone;
        public TextView tvGoodsStateNormal;
    }

    /**
     * A single abstract method, so callers can pass a lambda.
     */
    @FunctionalInterface
    public interface IGoodsItemClicked {
        void onClicked(GoodsInfo goods);
    }
}
