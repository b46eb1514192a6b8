/*
 * Bottom-anchored, full-width dialog that shows the share platforms as one row of icons. onCreate
 * registers the ShareItem layout and view holder, takes the item list from ShareManager and binds
 * it through an ArchAdapter. A tap on an item reports that item's platform to the listener given
 * to setListener, but only while the device is online. The dialog only reports the choice; it does
 * not start a share itself.
 */
package com.lanrera.zxbook.common.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.utils.DisplayUtil;

import java.util.List;

public class ShareDialog extends Dialog {
    private List<ShareItem> items;
    private RecyclerView recyclerView;
    private ArchAdapter adapter;
    /**
     * Read when an item is tapped, so it can be set before or after the dialog is shown; if it is
     * null, a tap does nothing beyond the network check.
     */
    private SharePlatformListener listener;

    public void setListener(SharePlatformListener listener) {
        this.listener = listener;
    }

    public ShareDialog(Context context) {
        super(context, R.style.Zx_CommonDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zx_share_layout);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            // The width is set to the full screen width so the dialog spans the bottom edge.
            layoutParams.width = DisplayUtil.getScreenWidth(getContext());
            window.setAttributes(layoutParams);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Registers the ShareItem-to-layout-and-holder mapping on the singleton registry before
        // the adapter is built; this runs on every onCreate.
        ItemRegistry.getInstance().register(ShareItem.class, R.layout.zx_item_share, ShareViewHolder.class);
        items = ShareManager.getInstance().getShareItems();
        // The span count equals the item count, so all items sit in a single row; getShareItems
        // returns four, which gives four columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), items.size()));
        adapter = new ArchAdapter();
        adapter.replaceItems(items);
        recyclerView.setAdapter(adapter);
        adapter.setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object data, int position) {
                if (action.equals(Action.ACTION_ITEM_CLICK)) {
                    // An offline tap only shows a toast, so the listener is never called without a
                    // network.
                    if (!NetworkUtils.isOnline(getContext())) {
                        ToastUtil.showShort(R.string.zx_network_unavailable);
                        return;
                    }
                    // The position comes from ShareViewHolder's binding, so it indexes the same
                    // list that was handed to the adapter.
                    ShareItem item = items.get(position);
                    if (listener != null) {
                        listener.onPlatformSelected(item.sharePlatform);
                    }
                }
            }
        });

    }
}
