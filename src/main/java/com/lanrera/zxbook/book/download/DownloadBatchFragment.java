/*
 * Batch purchase screen. It builds the option grid (free/purchased, custom, the discounts the book
 * qualifies for, then whole book) and turns the chosen cell into a presenter selection. It then
 * shows the selected range, the prices and the buy button. A click updates the presenter's
 * selection and refreshes prices, and the presenter reports back through the activity into
 * updateDownloadProgress. Picking the custom cell asks the activity to switch to the
 * custom-selection fragment. initData relies on the adapter and views set up in initView.
 */
package com.lanrera.zxbook.book.download;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.catalog.ChapterItem;
import com.lanrera.zxbook.reader.purchase.PurchaseButtonHelper;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadBatchFragment extends AbsDownloadFragment implements DiscountAdapter.OnItemClickListener {

    @BindView(R.id.ll_origin_chapter)
    LinearLayout llOriginChapter;
    /**
     * These views are looked up in initView, not bound.
     */
    TextView originChapterView;
    View startMarkView;
    TextView endChapterView;


    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    DownloadBuyView buyView;

    private DiscountAdapter adapter;
    /**
     * Index into discountItems: 0 is the free/purchased cell, 1 the custom cell, and 2 the first
     * discount cell when any exist. The default 2 makes initData preselect the first discount.
     */
    int discountIndex = 2;
    private List<DiscountItem> discountItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_download_batch;
    }

    @Override
    public void initView(View view) {
        originChapterView = (TextView) view.findViewById(R.id.tv_origin_chapter);
        startMarkView = view.findViewById(R.id.tv_start_mark);
        endChapterView = (TextView) view.findViewById(R.id.tv_end_chapter);
        buyView = (DownloadBuyView) view.findViewById(R.id.buy_container);
        buyView.setVisibility(View.VISIBLE);
        // The hosting activity must be a DownloadActivity, or this cast throws.
        activity = (DownloadActivity) getActivity();
        initRecyclerView();
        purchaseHelper = new PurchaseButtonHelper(buyView.buyButton, null);
        bindBuyButton();

        Map<String, String> map = new HashMap<>();
        StatsUtils.dispatchEvent("page_exposed", "page_download", map);
    }

    @Override
    public void initData() {
        // Without a presenter or a loaded book there is nothing to price, so the grid stays empty.
        if (presenter == null || presenter.book == null) {
            return;
        }

        // The order of additions fixes the positions that the span lookup, the item spacing and
        // discountIndex rely on.
        DiscountItem freeAndPurchased = new DiscountItem();
        freeAndPurchased.setFreeAndPurchased(true);
        discountItems.add(freeAndPurchased);

        DiscountItem custom = new DiscountItem();
        custom.setCustom();
        discountItems.add(custom);

        List<DiscountItem> chapterDiscounts = buildDiscountItems(presenter.getBatchDiscounts());
        discountItems.addAll(chapterDiscounts);

        DiscountItem allItem = new DiscountItem();
        allItem.setAll();
        discountItems.add(allItem);

        // Index 2 with discounts selects the first discount's chapter count. Index 2 with none
        // selects the whole book, and position 2 is then the whole-book cell. Index 1 keeps the
        // presenter's current selection.
        if (discountIndex == 2 && chapterDiscounts.size() > 0) {
            //默认选中第一个折扣项
            DiscountItem defaultItem = chapterDiscounts.get(0);
            presenter.selectCount(defaultItem.chapterSize);
        } else if (discountIndex != 1) {
            //选中全本
            presenter.selectCount(Integer.MAX_VALUE);
            discountIndex = 2;
        }
        adapter.setSelectedPosition(discountIndex);
        adapter.notifyDataSetChanged();

        // Prices are not refreshed while the activity has no chapters.
        if (activity.chapters.isEmpty()) {
            return;
        }
        presenter.refreshPrices();
    }

    @Override
    public void updateDownloadProgress(int selectedCount, int price, CharSequence dialogHint,
                                       String discountStr, int totalCount, int leftCount, int balance, long chapterId, long remainCredits) {
        // The range labels come from the presenter, not the parameters; a null chapter clears its
        // label.
        ChapterItem originChapter = presenter.getFirstSelected();
        originChapterView.setText(originChapter != null ? originChapter.getName() : null);
        ChapterItem endChapter = presenter.getLastSelected();
        endChapterView.setText(endChapter != null ? endChapter.getName() : null);
        // The start mark is shown only when the first selected chapter is the current one.
        startMarkView.setVisibility(presenter.isFirstSelectedCurrent() ? View.VISIBLE : View.GONE);

        buyView.setBuyInfo(selectedCount, price, dialogHint, discountStr, totalCount, leftCount, balance, chapterId);
        // A price of 0 is passed as the helper's first flag.
        purchaseHelper.updateState(price == 0, leftCount, chapterId, remainCredits);
    }

    private void bindBuyButton() {
        buyView.buyButton.setOnClickListener(this::onBuyClicked);
    }

    private void onBuyClicked(View view) {
        presenter.buy(mActivity);
    }

    private void initRecyclerView() {
        // Six spans: the first two cells span 3 (two per row), and the others span 2 (three per
        // row). With two discounts, row one holds free and custom, and row two holds both
        // discounts and the whole-book cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 6);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < 2 ? 3 : 2;
            }
        });

        final int itemSpace = 8;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Cells from position 2 on get 8dp of top spacing, separating the rows below the
                // first.
                if (position > 1) {
                    outRect.top = DisplayUtil.dpToPx(activity, itemSpace);
                }
            }
        });

        // isNoFreeLeft decides whether the free/purchased cell is drawn as downloaded and
        // disabled.
        adapter = new DiscountAdapter(activity, discountItems, presenter.isNoFreeLeft());
        adapter.setSelectedPosition(discountIndex);
        adapter.setSelectedCount(presenter.selectedList.size());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private List<DiscountItem> buildDiscountItems(List<BatchDiscount> discounts) {
        List<DiscountItem> items = new ArrayList<>();
        if (null == discounts) {
            return items;
        }

        // A book discount of 0 is treated as 100, meaning no discount.
        int bookDiscount = presenter.book.discountRate;
        if (bookDiscount == 0) {
            bookDiscount = 100;
        }

        for (BatchDiscount discount : discounts) {
            // A batch is kept only if its chapter count is within pendingBuyCount and its rate is
            // strictly below the book's. With book 90 and 30 pending, {10 chapters, 95} and {50,
            // 70} are dropped and {20, 85} is kept.
            if (discount.chapterSize > presenter.pendingBuyCount) {
                continue;
            }
            if (discount.discountRate >= bookDiscount) {
                continue;
            }

            DiscountItem item = new DiscountItem();
            item.chapterSize = discount.chapterSize;
            item.discountRate = discount.discountRate;
            item.mStrDiscount = discount.getStrDiscount();

            // 已选 多少章 的样式
            items.add(item);
        }
        return items;
    }


    @Override
    public void onItemClick(int position) {

        // The adapter's position indexes this same list.
        DiscountItem item = discountItems.get(position);

        boolean isSetEmptyState = false;

        // The custom cell changes no selection here; choosing happens in the custom fragment after
        // the switch below.
        if (item.isCustom()) {
            isSetEmptyState = true;
        } else if (item.isAll()) {
            presenter.selectCount(Integer.MAX_VALUE);
        } else if (item.isFreeAndPurchased()) {
            presenter.selectDefault();
        } else {
            presenter.selectCount(item.chapterSize);
        }

        // The highlight is updated before prices are refreshed, and selectedList is read
        // afterwards so the custom tip shows the new count on redraw.
        setDiscountIndex(position);
        adapter.setSelectedPosition(position);
        presenter.refreshPrices();
        adapter.setSelectedCount(presenter.selectedList.size());
        adapter.notifyDataSetChanged();

        // The switch comes last, after this fragment's own state is updated.
        if (isSetEmptyState) {
            callback.showEmptyState();
        }
    }

    public void setDiscountIndex(int discountIndex) {
        this.discountIndex = discountIndex;
    }


    @Override
    protected void handlePurchaseResult(PurchaseResult result) {
        // The server price and remaining credits are shown with the same coin string, and the
        // balance is stored on the activity.
        int price = result.serverPrice;
        activity.balance = result.remainingCredits;
        buyView.totalCount.setText(String.format(getString(R.string.zx_coins_detail_content), price));
        buyView.balance.setText(String.format(getString(R.string.zx_coins_detail_content), activity.balance));
        purchaseHelper.updateState(false, price, result.remainingCredits, activity.defaultChapterId);
        // The buy button is re-enabled once the result is shown.
        setBuyEnabled(true);
    }

    public void setBuyEnabled(boolean enabled) {
        buyView.buyButton.setEnabled(enabled);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


}
