/*
 * Binds one card: an optional description above up to eight book rows. A fixed set of
 * CardItemViewHolder instances is built over the layout's item1 to item8 views, and each bind
 * shows as many rows as the card has books, hiding the rest. Exposure is reported for the card and
 * again for each row that is shown. Recycling is passed on to every row holder.
 */
package com.lanrera.zxbook.book.list.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CardViewHolder extends ArchViewHolder {

    private TextView customDescView;

    /**
     * Always eight holders in layout order, and that order also sets each row's rank.
     */
    private List<CardItemViewHolder> itemHolders = new ArrayList<>();

    public CardViewHolder(View itemView) {
        super(itemView);
        customDescView = itemView.findViewById(R.id.tv_custom_desc);
        itemHolders.add(new CardItemViewHolder(itemView.findViewById(R.id.item1)));
        itemHolders.add(new CardItemViewHolder(itemView.findViewById(R.id.item2)));
        itemHolders.add(new CardItemViewHolder(itemView.findViewById(R.id.item3)));
        itemHolders.add(new CardItemViewHolder(itemView.findViewById(R.id.item4)));
        itemHolders.add(new CardItemViewHolder(itemView.findViewById(R.id.item5)));
        itemHolders.add(new CardItemViewHolder(itemView.findViewById(R.id.item6)));
        itemHolders.add(new CardItemViewHolder(itemView.findViewById(R.id.item7)));
        itemHolders.add(new CardItemViewHolder(itemView.findViewById(R.id.item8)));
    }

    @Override
    protected void onBind(BaseItem data, int position) {
        bindCard((Card) data, position);
    }

    protected void bindCard(Card card, int position) {
        // Exposure fires on every bind, not just the first time the card appears.
        card.itemInfo.exposed();
        // An empty description clears the previous text on a recycled view.
        if (!TextUtils.isEmpty(card.customDesc)) {
            customDescView.setText(card.customDesc);
        } else {
            customDescView.setText("");
        }
        // Example: five books show rows 0 to 4 ranked TOP 1 to TOP 5 and hide rows 5 to 7; books
        // past the eighth are never shown.
        int showItemCount = card.cardItemList.size();
        int maxItemCount = itemHolders.size();
        for (int i = 0; i < maxItemCount; i++) {
            if (i < showItemCount) {
                // Visibility is restored before binding, because a row may have been hidden by an
                // earlier bind of a shorter card.
                itemHolders.get(i).itemView.setVisibility(View.VISIBLE);
                itemHolders.get(i).bindItem(card.cardItemList.get(i), i);
            } else {
                itemHolders.get(i).itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Passes recycling on to every row, including hidden ones, because each row may hold state
        // from an earlier bind.
        for (CardItemViewHolder holder : itemHolders) {
            holder.onViewRecycled();
        }
    }
}
