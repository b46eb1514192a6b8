/*
 * Adapts a list of cash history records to list rows built from the shared reward item layout.
 * Each row shows the record's title, time and added amount, and hides the total reward view. A
 * null list counts as empty for getCount and getItem.
 */
package com.mirenor.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirenor.client.R;
import com.mirenor.client.bean.info.CashHistoryInfo;

import java.util.List;

public class CashHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<CashHistoryInfo> datas;

    public CashHistoryAdapter(Context context, List<CashHistoryInfo> datas) {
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
        // Holder pattern: child views are looked up once per inflated row and cached in its tag,
        // so a recycled row skips findViewById.
        if (convertView == null) {
            // Inflating with a null parent means the list does not supply parent layout params, so
            // the root's layout attributes are not applied.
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

        // getCount reports 0 for a null list, so the list asks for rows only when it is non-null.
        CashHistoryInfo info = datas.get(position);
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
