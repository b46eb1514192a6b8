/*
 * Renders the grid of download options, one cell per DiscountItem, with a style chosen by item
 * type: chapter-count discount, free/purchased, custom selection or whole book. Selection is
 * tracked only by position. The owner sets selectedPosition and selectedCount and then must notify
 * the adapter before cells restyle. A click is passed up as a plain position to the registered
 * listener, which decides what the choice means.
 */
package com.lanrera.zxbook.book.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.List;

public class DiscountAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DiscountItem> items;
    /**
     * Position drawn as selected; it starts at 0 and is not checked against the list size.
     */
    private int selectedPosition = 0;
    /**
     * Chapter count shown only in the custom cell's tip while that cell is the selected one.
     */
    private int selectedCount = 0;
    /**
     * When true, the free/purchased cell is drawn as downloaded and disabled.
     */
    boolean downloaded;

    private OnItemClickListener listener;

    public DiscountAdapter(Context context, List<DiscountItem> items, boolean downloaded) {
        this.context = context;
        this.items = items;
        this.downloaded = downloaded;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.zx_item_download_book_discount, parent, false);
        return new ItemViewHolder(view);
    }


    public void bindItemViewHolder(ItemViewHolder holder, final int position) {
        final DiscountItem item = items.get(position);
        // Views are recycled, so enabled is reset on every bind; otherwise a holder disabled by
        // the free/purchased style would stay disabled when it shows another item.
        holder.itemView.setEnabled(true);

        // A type outside the four constants leaves title and tip as the recycled view last showed
        // them.
        switch (item.getType()) {
            case DiscountItem.TYPE_SELECTED_CHAPTERS:
                // 已选 多少章 的样式
                bindSelectedChapters(holder, item, position);
                break;
            case DiscountItem.TYPE_FREE_AND_PURCHASED:
                // 非付费章节、已下载 的样式
                bindFreeAndPurchased(holder, item, position);
                break;
            case DiscountItem.TYPE_CUSTOM:
                // 自定义选项 样式
                bindCustom(holder, item, position);
                break;
            case DiscountItem.TYPE_ALL:
                bindAll(holder, item, position);
                break;
        }
        // Applied after the type styling for every type, so the highlight always follows
        // selectedPosition.
        holder.itemView.setSelected(position == selectedPosition);
        // The lambda captures the position at bind time, and a fresh listener is set on each bind.
        holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
    }


    private void onItemClicked(int position, View view) {
        // With no listener registered, clicks are ignored.
        if (listener != null)
            listener.onItemClick(position);
    }


    /**
     * 已选 多少章 的样式
     */
    private void bindSelectedChapters(ItemViewHolder holder, DiscountItem item, int position) {
        holder.titleView.setText(ResourceUtil.getFormattedString(R.string.zx_selected_chapters_count, item.chapterSize));
        // A rate of 100 or more counts as no discount and hides the tip; for example 80 shows the
        // red discount text built from StringUtil.discountRate2Str(80).
        int discount = item.discountRate;
        if (discount >= 100) {
            holder.tipView.setVisibility(View.GONE);
        } else {
            holder.tipView.setTextColor(context.getResources().getColor(R.color.zx_color_red_100));
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(ResourceUtil.getFormattedString(R.string.zx_discount_desc, StringUtil.discountRate2Str(discount)));
        }

    }

    /**
     * 非付费章节、已下载 的样式
     */
    private void bindFreeAndPurchased(ItemViewHolder holder, DiscountItem item, int position) {
        // 非付费章节 title
        if (downloaded) {
            // 已下载
            holder.itemView.setEnabled(false);
            holder.tipView.setText("已下载");
        } else {
            holder.tipView.setText("全部已购/免费章节");
        }
        holder.titleView.setText("非付费章节");
        holder.tipView.setTextColor(context.getResources().getColor(R.color.zx_color_black_40));
    }

    /**
     * 自定义选项 样式
     */
    private void bindCustom(ItemViewHolder holder, DiscountItem item, int position) {
        // 自定义选项 标题
        holder.titleView.setText("自选章节");
        // The tip depends on selectedPosition and selectedCount, so changing either needs a rebind
        // before it shows.
        if (selectedPosition == position) {
            holder.tipView.setText("已选" + selectedCount + "章，点击再选");
            holder.tipView.setTextColor(context.getResources().getColor(R.color.zx_color_red_100));
        } else {
            holder.tipView.setText("点击开始选择");
            holder.tipView.setTextColor(context.getResources().getColor(R.color.zx_color_black_40));
        }
    }

    private void bindAll(ItemViewHolder holder, DiscountItem item, int position) {
        // 全本 标题
        holder.titleView.setText("全本");
        holder.tipView.setText("所有章节");
        holder.tipView.setTextColor(context.getResources().getColor(R.color.zx_color_red_100));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ItemViewHolder.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Reads the list given to the constructor directly, so items the owner adds later appear
        // after a notify call.
        return items.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Returns the adapter so calls can be chained.
     */
    public DiscountAdapter setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        return this;
    }

    /**
     * Inner holder that looks up the title and tip views once per inflated cell.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView tipView;

        public ItemViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_name);
            tipView = (TextView) view.findViewById(R.id.tv_tip);
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reports only the adapter position; the listener looks up the item in its own list.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
