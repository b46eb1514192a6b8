/*
 * Adapts a list of coin history records to rows that reuse the reward item layout, showing title,
 * time and added amount with the total reward view hidden. getCount and getItem treat a null list
 * as empty.
 */
package com.mirenor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirenor.client.R;
import com.mirenor.client.bean.info.CoinHistoryInfo;

import java.util.List;

public class CoinDetailHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<CoinHistoryInfo> datas;

    public CoinDetailHistoryAdapter(Context context, List<CoinHistoryInfo> datas) {
        this.mContext = context;
        this.datas = datas;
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
        // Only a fresh row pays for inflation and findViewById; the holder is stored in the tag
        // and read back when the list passes in a recycled row.
        if (convertView == null) {
            // No parent is passed to inflate, so the root's layout attributes are not applied
            // against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_reward_item, null);
            holder = new ItemHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_reward_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_reward_content);
            holder.tvAddReward = (TextView) convertView.findViewById(R.id.tv_cur_add_reward);
            holder.tvTotalReward = (TextView) convertView.findViewById(R.id.tv_total_reward);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Reached only when getCount was non-zero, which requires a non-null list; the position is
        // within its size.
        CoinHistoryInfo info = datas.get(position);
        holder.tvTitle.setText(info.rewardTitle);
        holder.tvContent.setText(info.showTime);
        holder.tvAddReward.setText(info.addReward);
        holder.tvTotalReward.setVisibility(View.GONE);
        return convertView;
    }

    private class ItemHolder {
        public TextView tvAddReward;
        public TextView tvContent;
        public TextView tvTitle;
        public TextView tvTotalReward;
    }
}
