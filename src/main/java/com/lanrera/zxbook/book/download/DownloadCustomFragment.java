/*
 * Lets the user pick chapters to download from an expandable list, one chapter or a whole group at
 * a time, and shows the selected count and discount. Every toggle asks the presenter to refresh
 * prices, and updateDownloadProgress repaints the discount texts, the count and the rows. Each
 * resume snapshots the selected, not yet downloaded chapter ids; on back, an unchanged selection
 * goes straight to callback.setAllSelected(true), while a changed one opens a dialog whose confirm
 * button restores the snapshot first. initView must run before initData, which uses the adapter it
 * creates.
 */
package com.lanrera.zxbook.book.download;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.catalog.ChapterItem;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.widget.CommonDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 自定义下载
 */
public class DownloadCustomFragment extends AbsDownloadFragment {
    StateLayout stateLayout;
    ExpandableListView chapterList;
    DownloadListAdapter chapterAdapter;
    TextView selectedCountText;
    TextView discountDesc;
    TextView discountTip;
    TextView discountText;
    TextView buyButton;
    TextView selectAllView;
    /**
     * Chapter ids selected and not yet downloaded, retaken on each resume; back navigation
     * compares against it and can restore it.
     */
    HashSet<Long> selectedIds = new HashSet<>();

    @Override
    public void initView(View view) {
        // Casts without a check, so the host activity must be a DownloadActivity.
        activity = (DownloadActivity) getActivity();
        discountDesc = view.findViewById(R.id.discount_desc);
        stateLayout = view.findViewById(R.id.state_layout);
        chapterList = view.findViewById(R.id.download_list);

        selectedCountText = view.findViewById(R.id.chapter_count_select);
        discountTip = view.findViewById(R.id.discount_tip);
        discountText = view.findViewById(R.id.discount);
        buyButton = view.findViewById(R.id.buy);

        // Created only once, so the adapter and its data outlive a rebuilt view; it is attached to
        // the new list every time.
        if (chapterAdapter == null) {
            chapterAdapter = new DownloadListAdapter(activity, chapterList);
        }

        chapterList.setAdapter(chapterAdapter);

        // Runs after the adapter exists, because the group selection listener is set on it.
        bindListeners();

        //埋点
        StatsUtils.dispatchEvent("page_exposed", "page_download_chapter", new HashMap<>());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_download_custom;
    }

    @Override
    public void initData() {
        // Skipped until the presenter has a book loaded.
        if (presenter != null && presenter.book != null) {
            chapterAdapter.setData(presenter.chapterGroups, presenter.book);
        }
    }

    private void snapshotSelectedIds() {
        selectedIds.clear();
        for (ChapterItem chapterItem : presenter.chapters) {
            // Downloaded chapters never enter the snapshot, even when marked selected.
            if (chapterItem.hasDownload() || !chapterItem.isSelected()) {
                continue;
            }
            selectedIds.add(chapterItem.getId());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void bindListeners() {
        chapterList.setOnGroupClickListener((parent, v, groupPosition, id) -> onGroupClick(parent, v, groupPosition, id));

        chapterList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> onChildClick(parent, v, groupPosition, childPosition, id));

        chapterAdapter.setListener((groupPosition, group) ->
                onGroupSelectionToggled(groupPosition, group));

        buyButton.setOnClickListener(v -> onBuyClick(v));
    }

    private boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        Log.i(TAG, "onGroupClick() called with: parent = [" + parent + "], v = [" + v + "], groupPosition = [" + groupPosition + "], id = [" + id + "]");
        // Returning false lets the list expand or collapse the group as usual.
        return false;
    }

    private boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Log.i(TAG, "onChildClick() called with: parent = [" + parent + "], v = [" + v + "], groupPosition = [" + groupPosition + "], childPosition = [" + childPosition + "], id = [" + id + "]");
        ChapterItem chapterItem = (ChapterItem) chapterAdapter.getChild(groupPosition, childPosition);
        // Only selectable rows flip, but prices and the select-all label refresh on every child
        // click.
        if (chapterAdapter.isChildSelectable(groupPosition, childPosition)) {
            chapterItem.setSelected(!chapterItem.isSelected());
        }
        //update
        presenter.refreshPrices();
        updateSelectAllView();
        // Returning true marks the child click as handled.
        return true;
    }

    private void onGroupSelectionToggled(int groupPosition, DownloadListAdapter.DownloadGroup group) {
        // A partly selected group becomes fully selected; only a fully selected group is cleared.
        if (group.isAllSelected()) {
            group.clearSelection();
        } else {
            group.selectAll();
        }
        //update
        presenter.refreshPrices();
        updateSelectAllView();
    }

    private void onBuyClick(View v) {
        // The button does not buy here; it makes the same setAllSelected(true) call used when
        // leaving with an unchanged selection.
        callback.setAllSelected(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retaking the snapshot here means back navigation compares against the selection held
        // when the screen last came to the front.
        snapshotSelectedIds();
        scrollToFirstSelected();
        updateSelectAllView();
    }

    private void updateSelectAllView() {
        // The select-all view belongs to the activity, not this fragment's layout; it is looked up
        // once and cached, and nothing is updated until it exists.
        if (selectAllView == null && getActivity() != null) {
            selectAllView = getActivity().findViewById(android.R.id.selectAll);
        }

        if (selectAllView != null) {
            selectAllView.setVisibility(View.VISIBLE);
            selectAllView.setText(presenter.isAllSelected() ? R.string.zx_cancel_selected : R.string.zx_select_all);
            // The listener is set again on each call, replacing the previous one.
            selectAllView.setOnClickListener(v -> onSelectAllClick(v));
        }
    }

    private void onSelectAllClick(View v) {
        presenter.toggleSelectAll(true);
        updateSelectAllView();
    }

    private void scrollToFirstSelected() {
        if (chapterAdapter == null || chapterAdapter.groups == null) {
            return;
        }

        List<DownloadListAdapter.DownloadGroup> groups = chapterAdapter.groups;

        int selection = 0;
        boolean found = false;

        for (int i = 0; i < groups.size(); i++) {
            DownloadListAdapter.DownloadGroup group = groups.get(i);
            // Groups with the expanded flag set are passed over; the result is the index of the
            // first other group holding a selected chapter, or 0 when none does.
            if (group.expanded) {
                continue;
            }

            List<ChapterItem> chapters = group.chapters;
            for (ChapterItem chapter : chapters) {
                if (!chapter.isSelected()) {
                    continue;
                }

                selection = i;
                found = true;
                break;
            }

            if (found) {
                break;
            }

        }

        // Passes that group index to setSelection.
        chapterList.setSelection(selection);

    }

    @Override
    public void updateDownloadProgress(int buyCount, int selectCount, CharSequence promoteDesc, String promoteTip, int price, int requiredCount, int discount, long balance, long chapterPrice) {
        // Returns once the fragment is detached, since the texts below need getContext().
        if (activity == null || getContext() == null) {
            return;
        }

        if (promoteDesc != null) {
            discountDesc.setText(promoteDesc);
            discountDesc.setVisibility(View.VISIBLE);
        } else {
            discountDesc.setVisibility(View.GONE);
        }

        // A rate of 100 or 0 means no discount, so the promotion tip replaces the rate label; e.g.
        // 85 instead shows the rate text from StringUtil.discountRate2Str(85).
        if (discount == 100 || discount == 0) {//没有折扣
            discountTip.setText(promoteTip);
            discountTip.setVisibility(View.VISIBLE);
            discountText.setVisibility(View.GONE);
        } else {
            discountText.setText(String.format(getContext().getString(R.string.zx_discount_desc), StringUtil.discountRate2Str(discount)));
            discountTip.setVisibility(View.GONE);
            discountText.setVisibility(View.VISIBLE);
        }

        updateSelectedCountText(selectCount);
        buyButton.setText("确定");
        // Redraws the rows so they reflect selection changes made by the toggles.
        chapterAdapter.notifyDataSetChanged();
    }

    private void updateSelectedCountText(int selectCount) {
        String desc = String.format(getContext().getString(R.string.zx_selected_chapters_count2), selectCount);
        String count = String.valueOf(selectCount);
        // Colors the last occurrence of the number; e.g. with 12 selected, the final 12 in the
        // formatted text turns red.
        int startIndex = desc.lastIndexOf(count);

        SpannableString spannableString = new SpannableString(desc);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zx_text_color_red)), startIndex, startIndex + count.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        selectedCountText.setText(spannableString);
    }

    @Override
    protected void handlePurchaseResult(PurchaseResult result) {
        int serverPrice = result.serverPrice;
        // Remaining credits are stored on the activity before updateState receives the same value
        // along with the server price.
        activity.balance = result.remainingCredits;
        purchaseHelper.updateState(false, serverPrice, result.remainingCredits, activity.defaultChapterId);
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed: an unchanged selection exits through setAllSelected(true), a
        // changed one asks first.
        if (presenter.isSameSelection(selectedIds)) {
            callback.setAllSelected(true);
        } else {
            showDiscardDialog();
        }
        return true;
    }

    private void showDiscardDialog() {
        new CommonDialog.CommonDialogBuilder(getActivity())
                .setMessage(R.string.zx_discard_change)
                .setPositiveText(R.string.zx_confirm)
                .setNegativeText(R.string.zx_cancel)
                .setButtonListener((dialog, which) -> onDiscardDialogClick(dialog, which)).show();
    }

    private void onDiscardDialogClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Puts the snapshot back, then recomputes prices for it before leaving through
                // setAllSelected(true).
                presenter.applySelection(selectedIds);
                presenter.refreshPrices();
                callback.setAllSelected(true);
                dialog.dismiss();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // Cancel only closes the dialog and keeps the edited selection; any other button
                // does nothing.
                dialog.dismiss();
                break;
        }
    }
}
