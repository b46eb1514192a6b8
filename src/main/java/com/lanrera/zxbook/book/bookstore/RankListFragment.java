/*
 * Lists ranked books vertically and opens a book's detail screen when its row is tapped. Data
 * comes in through setData, which also scrolls back to the top.
 */
package com.lanrera.zxbook.book.bookstore;

import android.view.View;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.utils.DisplayUtil;

import java.util.List;

public class RankListFragment extends RecyclerViewFragment {

    @Override
    public void initView(View view) {
        super.initView(view);
        // Maps rank items to their row layout and holder before any data is shown.
        ItemRegistry.getInstance().register(BookStoreRankListItem.class, R.layout.zx_item_bookstore_rank_list, BookStoreRankListViewHolder.class);
        getRecyclerView().setPadding(0, DisplayUtil.dpToPx(mActivity, 2.0F), 0, 0);
        // The list ends up with 2dp of padding at the top and the bottom.
        getRecyclerView().setPadding(0, DeviceUtils.dip2px(AppUtils.getContext(), 2.0F), 0, DeviceUtils.dip2px(AppUtils.getContext(), 2.0F));
    }
    @Override
    public void onClick(ArchClickListener.Action action, Object data, int position) {
        // Every action is treated as a tap on a rank row; data is cast to BookStoreRankListItem,
        // and its id opens the detail screen tagged with this fragment's name.
        BookStoreRankListItem bookStoreRankListItem = (BookStoreRankListItem) data;
        BookDetailActivity.start(mActivity, bookStoreRankListItem.bookId, "RankListFragment");
    }

    @Override
    public void setData(List<? extends BaseItem> data) {
        super.setData(data);
        getRecyclerView().smoothScrollToPosition(0);
    }
}
