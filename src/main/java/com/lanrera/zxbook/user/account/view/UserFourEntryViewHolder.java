/*
 * Shows up to four entry tiles in one list row. The constructor finds four fixed child views and
 * wraps each one in an EntrySlot, and all slots share one listener that forwards to the holder's
 * ArchClickListener. Each bind fills the slots in order from the item's list and hides any slot
 * left over. A tap on a tile reports COMMON_ITEM_CLICK with that tile's AccountItem and the row
 * position.
 */
package com.lanrera.zxbook.user.account.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.user.account.AccountItem;
import com.lanrera.zxbook.user.account.item.UserFourEntryItem;

import java.util.ArrayList;

public class UserFourEntryViewHolder extends ArchViewHolder {

    private ArchClickListener clickListener;

    /**
     * Sized to four to match the ids array in initEntries, whose loop writes ids.length slots, so
     * the two sizes must stay equal.
     */
    EntrySlot[] entries = new EntrySlot[4];

    public UserFourEntryViewHolder(View itemView) {
        super(itemView);
        initEntries(itemView);
    }

    private void initEntries(View view) {
        int[] ids = new int[]{
                R.id.item1,
                R.id.item2,
                R.id.item3,
                R.id.item4,
        };
        // The method reference reads getArchClickListener when a click happens, so a listener
        // attached after construction is still reached.
        clickListener = this::dispatchClick;
        for (int i = 0; i < ids.length; i++) {
            entries[i] = new EntrySlot(findViewById(ids[i]), clickListener);
        }
    }

    private void dispatchClick(ArchClickListener.Action action, Object itemData, int position) {
        // When no listener is attached, the click is dropped.
        if (getArchClickListener() != null) {
            getArchClickListener().onClick(action, itemData, position);
        }
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItems((UserFourEntryItem) item, position);
    }

    protected void bindItems(UserFourEntryItem item, final int position) {
        // Items past the fourth are ignored. For example, with two items, slots 0 and 1 are bound
        // and slots 2 and 3 are set to GONE.
        ArrayList<AccountItem> accountItems = item.getItems();
        final int itemCount = accountItems.size();
        for (int i = 0; i < entries.length; i++) {
            if (i < itemCount) {
                entries[i].bind(accountItems.get(i), position);
            } else {
                entries[i].hide();
            }
        }
    }

    /**
     * Holds the views of one tile, plus the shared listener that its clicks are reported to.
     */
    static class EntrySlot {
        private final View itemView;
        private ImageView iconView;
        private TextView tagView;
        private TextView titleView;
        private View redPointView;
        private final ArchClickListener clickListener;

        public EntrySlot(View itemView, ArchClickListener clickListener) {
            this.clickListener = clickListener;
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.icon);
            tagView = itemView.findViewById(R.id.tv_tag);
            titleView = itemView.findViewById(R.id.title);
            redPointView = itemView.findViewById(R.id.red_point);
        }

        protected void bind(AccountItem item, final int position) {
            // Visibility is restored on every bind because a slot hidden by an earlier, shorter
            // list would otherwise stay GONE.
            itemView.setVisibility(View.VISIBLE);
            item.setupIcon(iconView);
            item.setupTopTips(tagView);
            item.setupRedPoint(redPointView);
            titleView.setText(item.title);
            // The listener is replaced on each bind so that it reports the current item and
            // position.
            itemView.setOnClickListener(v -> handleClick(item, position, v));
        }

        private void handleClick(AccountItem item, int position, View v) {
            clickListener.onClick(ArchClickListener.Action.COMMON_ITEM_CLICK, item, position);
        }

        protected void hide() {
            itemView.setVisibility(View.GONE);
        }
    }
}
