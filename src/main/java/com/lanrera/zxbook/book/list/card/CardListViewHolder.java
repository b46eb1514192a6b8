/*
 * Shows a horizontal tab strip above a horizontal, snapping row of cards, keeping the selected tab
 * and the leading card in step both ways. Tapping a tab scrolls the cards to the same index. When
 * a scroll stops, the first visible card's index becomes the selected tab. Both paths go through
 * selectTab, which needs the tabs list that bindCardList sets, so it must not run before the first
 * bind.
 */
package com.lanrera.zxbook.book.list.card;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.list.GravitySnapHelper;
import com.lanrera.zxbook.book.list.space.Space;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.List;

public class CardListViewHolder extends ArchViewHolder {
    private RecyclerView tabView;
    private final ArchAdapter tabAdapter;

    private RecyclerView cardView;
    private final LinearLayoutManager cardLayoutManager;
    private final ArchAdapter cardAdapter;
    /**
     * The bound CardList's own tab list, not a copy; selection flags are written straight into
     * those CardTab objects.
     */
    private List<CardTab> tabs;

    private int lastCardGap;
    private int cardGap;
    private int verticalGap;
    /**
     * Reset on each bind, so a recycled holder reopens on the first tab.
     */
    private int selectedTab = 0;

    public CardListViewHolder(final View itemView) {
        super(itemView);

        tabView = itemView.findViewById(R.id.tab_list);
        tabView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabAdapter = new ArchAdapter();
        tabView.setAdapter(tabAdapter);

        cardView = itemView.findViewById(R.id.card_list);
        cardLayoutManager = new LinearLayoutManager(itemView.getContext());
        cardLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cardView.setLayoutManager(cardLayoutManager);
        // Start snapping settles a card flush with the left edge, so the first visible position
        // after a scroll is the card the user stopped on.
        new GravitySnapHelper(Gravity.START).attachToRecyclerView(cardView);
        cardAdapter = new ArchAdapter();
        cardView.setAdapter(cardAdapter);

        lastCardGap = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        cardGap = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_6);
        verticalGap = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_1);
        cardView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: if a fling stops with card 2 snapped at the start, tab 2 becomes
                    // selected. A position beyond the last tab leaves every tab unselected.
                    int newTabIndex = cardLayoutManager.findFirstVisibleItemPosition();
                    // Skips the tab rebuild when the scroll ends on the card that is already
                    // selected.
                    if (newTabIndex != selectedTab) {
                        selectTab(newTabIndex);
                    }
                }
            }
        });

        tabAdapter.setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object data, int position) {
                // Tab taps arrive here through the action that CardTabViewHolder reports; any
                // other action is ignored.
                if (action == Action.ACTION_ITEM_CLICK) {
                    selectTab(position);
                }
            }
        });

    }

    /**
     * Marks exactly the tab at tabIndex as selected, jumps the cards to it, then rebuilds the tab
     * adapter. The cards move without animation, so no scroll-state change to idle follows to call
     * this method again.
     */
    private void selectTab(int tabIndex) {
        selectedTab = tabIndex;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).selected = selectedTab == i;
        }
        cardView.scrollToPosition(selectedTab);
        // Clearing, replacing and notifying rebinds every tab, so each CardTabViewHolder picks up
        // its new selected flag.
        tabAdapter.clearItems();
        tabAdapter.replaceItems(tabs);
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onBind(BaseItem data, int position) {
        bindCardList((CardList) data, position);
    }

    protected void bindCardList(CardList cardList, int position) {
        // Counts the module as exposed on every bind, including rebinds of a recycled holder.
        cardList.moduleInfo.exposed();
        tabs = cardList.cardTabList;
        // Marks only the first tab selected, clearing flags left over from an earlier bind.
        selectedTab = 0;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).selected = selectedTab == i;
        }
        // Both strips return to their first item, so the view matches the selection reset just
        // above.
        tabView.scrollToPosition(0);
        cardView.scrollToPosition(0);
        tabAdapter.clearItems();
        tabAdapter.replaceItems(tabs);
        tabAdapter.notifyDataSetChanged();
        int itemCount = cardList.cardList.size();
        for (int i = 0; i < itemCount; i++) {
            Card card = cardList.cardList.get(i);
            cardAdapter.addItem(card);
            Space space = new Space();
            space.width = (i == itemCount - 1) ? lastCardGap : cardGap;
            space.height = verticalGap;
            cardAdapter.addItem(space);
        }
        // The card adapter ends up holding exactly this list's cards, and anything from an earlier
        // bind is dropped.
        cardAdapter.clearItems();
        cardAdapter.replaceItems(cardList.cardList);
        cardAdapter.notifyDataSetChanged();
    }
}
