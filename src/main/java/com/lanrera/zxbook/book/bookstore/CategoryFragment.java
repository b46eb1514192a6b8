/*
 * Shows book store entries and categories in a two-column grid. initView registers each item type
 * with its layout and holder. Rows arrive through setData from outside, since initData loads
 * nothing. A tap on either item type records a module click when module info is present and then
 * opens the item's link through Router.
 */
package com.lanrera.zxbook.book.bookstore;

import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.AverageGridItemDecoration;

import java.util.List;

public class CategoryFragment extends RecyclerViewFragment {

    @Override
    public void initView(View view) {
        super.initView(view);
        // Registered here, before any data arrives, so the list can map each item class to its
        // layout and holder.
        ItemRegistry.getInstance().register(BookStoreEntryItem.class, R.layout.zx_item_bookstore_entry, BookStoreEntryViewHolder.class);
        ItemRegistry.getInstance().register(BookStoreCategoryItem.class, R.layout.zx_item_bookstore_category, BookStoreCategoryViewHolder.class);
        RecyclerView mRecyclerView = getRecyclerView();
        // Grid spacing comes from three values: one dimension, the screen width minus a second
        // dimension, and a third dimension, all read from resources in pixels.
        mRecyclerView.addItemDecoration(new AverageGridItemDecoration((int) ResourceUtil.getDimension2(R.dimen.zx_distance_116), DisplayUtil.getScreenWidth(AppUtils.getContext()) - (int) ResourceUtil.getDimension2(R.dimen.zx_distance_80), (int) ResourceUtil.getDimension2(R.dimen.zx_distance_16)));
        // Adds 16dp of horizontal padding on both sides and no vertical padding.
        mRecyclerView.setPadding(DeviceUtils.dip2px(AppUtils.getContext(), 16.0F), 0, DeviceUtils.dip2px(AppUtils.getContext(), 16.0F), 0);
    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(ArchClickListener.Action action, Object data, int position) {
        switch (action) {
            case CHARGE_TO_BOOK_STORE_ENTRY_ITEM:
                final BookStoreEntryItem bookStoreEntryItem = (BookStoreEntryItem) data;
                if (bookStoreEntryItem.mModuleInfo != null) {
                    // Entries carry no id, so 0 is recorded as the item id.
                    StatsUtils.trackModuleItemClick(bookStoreEntryItem.mModuleInfo, position, bookStoreEntryItem.title, 0L);
                }
                Uri uri = Uri.parse(bookStoreEntryItem.linkUrl);
                // The link is parsed as a URI and handed to Router, which opens the screen it
                // names.
                Router.handleUri(getContext(), uri);
                break;
            case CHARGE_TO_BOOK_STORE_CATEGORY_ITEM:
                BookStoreCategoryItem bookStoreCategoryItem = (BookStoreCategoryItem) data;
                if (bookStoreCategoryItem.mModuleInfo != null) {
                    StatsUtils.trackModuleItemClick(bookStoreCategoryItem.mModuleInfo, position, bookStoreCategoryItem.name, bookStoreCategoryItem.id);
                }
                String linkUrl = bookStoreCategoryItem.linkUrl;
                Router.handleUri(getContext(), Uri.parse(linkUrl));
                break;
            default:
                break;
        }
    }

    @Override
    public void setData(List<? extends BaseItem> data) {
        super.setData(data);
        // Scrolls back to the first row after each new data set, so a fresh list starts at its
        // top.
        getRecyclerView().smoothScrollToPosition(0);
    }

}
