/*
 * Shows the user's recently opened books as a list, and lets them pick several entries to delete
 * their read tracks or add them to the bookshelf. initData reads the "linkUrl" and "title"
 * arguments, and only a link whose path is "/open_history" leads to loadOpenHistory. That method
 * fetches ReadTrack rows on an IO thread, turns them into BookListActionItem rows kept in
 * actionItems, and hands them to showHistoryList. actionItems is the shared state behind every
 * selection, delete and shelf operation. The edit button and long press enter an action mode, and
 * back, delete or a successful shelf add leave it; entering adds a menu view to the activity's
 * content frame and exiting removes it, so the two must alternate.
 */
package com.lanrera.zxbook.book.history;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseEmptyItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.TitleRecyclerViewFragment;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.choiceness.FooterItem;
import com.lanrera.zxbook.book.choiceness.FooterViewHolder;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.homepage.ColumnBookListItem;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.stats.ReadTrack;
import com.lanrera.zxbook.reader.stats.ReadTrackManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.widget.CommonDialog;
import com.lanrera.zxbook.view.widget.LoadingDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class OpenHistoryFragment extends TitleRecyclerViewFragment {
    /**
     * Alpha for the action buttons' compound drawables, scaled to 0-255 in setViewAlpha: 1f gives
     * 255, and 0.4f gives 102, the faded look used while no row is selected.
     */
    private static final float ACTION_ENABLE_ALPHA = 1f;
    private static final float ACTION_DISABLE_ALPHA = 0.4f;

    /**
     * Activity content frame found in initView; the action menu is added to and removed from it,
     * not from the fragment's own layout.
     */
    ViewGroup container;
    private String pageTitle;
    private View actionMenuView;
    private TextView editButton;
    private TextView deleteButton;
    private TextView addToShelfButton;

    /**
     * Set by the first initData call; until then onResume does not reload, and initData itself
     * only starts loading on later calls.
     */
    private boolean dataLoaded = false;
    /**
     * True between enterActionMode and exitActionMode; while set, clicks toggle selection instead
     * of opening books, refresh is off, and onResume skips reloading so selections survive.
     */
    private boolean actionMode = false;
    /**
     * Whether every row is selected; drives the edit button text between select-all and cancel.
     */
    private boolean allSelected = false;

    /**
     * Rows currently shown, replaced on each load by toBookListItems and trimmed by deletes;
     * selection queries read this list, not the adapter.
     */
    private List<BookListActionItem> actionItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Maps each item class to its layout and view holder so the adapter can render the action
        // rows and the footer added in showHistoryList.
        ItemRegistry.getInstance().register(BookListActionItem.class, R.layout.zx_item_action_common, BookListActionHolder.class);
        ItemRegistry.getInstance().register(FooterItem.class, R.layout.zx_footer_choiceneess_view, FooterViewHolder.class);

        container = view.getRootView().findViewById(android.R.id.content);

        // Back in the title bar first leaves action mode, matching onBackPressed; only outside
        // action mode does the activity finish.
        getTitleView().setBackListener(v -> {
            if (actionMode) {
                exitActionMode();
            } else {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        // The edit button is created once and stays invisible until showHistoryList has rows to
        // show.
        if (editButton == null) {
            editButton = new TextView(mActivity);
            editButton.setGravity(Gravity.END);
            editButton.setVisibility(View.INVISIBLE);
            editButton.setText(R.string.zx_edit);
            editButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            editButton.setTextColor(getResources().getColorStateList(R.color.zx_color_black_60));
            getTitleView().setRightView(editButton);
            editButton.setOnClickListener(this::onEditClick);
            getTitleView().setRightView(editButton);
        }
    }

    /**
     * Outside action mode this enters it; inside, each tap flips allSelected, applies it to every
     * row and refreshes, so repeated taps alternate between selecting all rows and clearing them.
     */
    private void onEditClick(View view) {
        if (actionMode) {
            allSelected = !allSelected;
            updateEditButtonText();
            applySelectAllState();
            refreshSelectionState();
        } else {
            enterActionMode();
            editButton.setText(R.string.zx_select_all);
        }
    }

    private void updateEditButtonText() {
        editButton.setText(allSelected ? R.string.zx_cancel_selected : R.string.zx_select_all);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped during action mode so a reload does not rebuild the rows and drop the selection,
        // and skipped before dataLoaded so the first initData call stays the marking-only one.
        if (!actionMode && dataLoaded) {
            initData();
        }
    }

    @Override
    public void onRefreshData() {
        initData();
    }

    @Override
    public void onClick(ArchClickListener.Action action, Object o, int position) {
        // Long press enters action mode if needed and selects the row; plain clicks and
        // action-item clicks share handleItemClick.
        if (action == ArchClickListener.Action.COMMON_ITEM_LONG_CLICK) {
            if (o instanceof BookListActionItem) {
                handleItemLongClick((BookListActionItem) o, position);
            }
        } else if (action == ArchClickListener.Action.COMMON_ITEM_CLICK) {
            if (o instanceof BookListActionItem) {
                handleItemClick((BookListActionItem) o, position);
            }
        } else if (action == ArchClickListener.Action.ACTION_ITEM_CLICK) {
            if (o instanceof BookListActionItem) {
                handleItemClick((BookListActionItem) o, position);
            }
        }
    }

    private void handleItemClick(BookListActionItem item, int position) {
        if (actionMode) {
            toggleItemSelection(item, position);
        } else {
            openBook(item, position);
        }
    }

    private void toggleItemSelection(BookListActionItem item, int position) {
        Logger.i("TitleRecyclerViewFragment", "onItemClickInAction: " + item);
        // Flips the row, then passes true when the row ended up deselected, which forces
        // allSelected off without scanning; a new selection makes updateSelectAllState scan all
        // rows. Example: with three rows and two selected, selecting the third passes false,
        // isAllSelected returns true and the button switches to cancel.
        boolean isNewSelected = !item.hasSelected();
        item.setSelected(isNewSelected);
        updateSelectAllState(!item.hasSelected());
    }

    private void updateSelectAllState(boolean wholeSelected) {
        if (wholeSelected) {
            allSelected = false;
        } else {
            allSelected = isAllSelected();
        }
        updateEditButtonText();
        refreshSelectionState();
    }

    /**
     * Returns true for an empty list, since no row fails the check.
     */
    private boolean isAllSelected()  {
        for (BookListActionItem item : actionItems) {
            if (!item.hasSelected()) {
                return false;
            }
        }
        return true;
    }

    private void openBook(BookListActionItem item, int position) {
        ColumnBookListItem.ItemsBean itemsBean = item.getItem();

        // Click stats are sent only for rows that carry module info; toBookListItems attaches one
        // to each row it builds.
        if (itemsBean.mModuleInfo != null) {
            StatsUtils.trackModuleItemClick(itemsBean.mModuleInfo, position, itemsBean.name, itemsBean.bookId);
        }
        // Reader targets open straight into ReaderActivity with the value 3; any other targetType
        // goes to the book detail page.
        if("reader".equals(itemsBean.targetType)) {
            ReaderActivity.startByBookId(getContext(), itemsBean.bookId, 3);
        } else {
            BookDetailActivity.start(getContext(), itemsBean.bookId, "ColumnBookListItemViewHolder");
        }
    }

    private void handleItemLongClick(BookListActionItem item, int position) {
        if (actionMode) {
            toggleItemSelection(item, position);
        } else {
            // enterActionMode clears every row's selection first, so after the toggle the pressed
            // row is the only one selected.
            enterActionMode();
            toggleItemSelection(item, position);
        }
    }

    private void deleteSelectedHistory() {
        // Removes the selected rows from the shared list, collects their book ids for
        // ReadTrackManager, redraws from what remains and leaves action mode; if every row was
        // selected, the list is now empty and showHistoryList shows the empty message.
        List<BookListActionItem> selectedItems = getSelectedItems();
        actionItems.removeAll(selectedItems);
        int selectedCount = selectedItems.size();
        Long[] selectedBookIds = new Long[selectedCount];
        for (int i = 0;i < selectedCount;i++) {
            selectedBookIds[i] = selectedItems.get(i).getItem().bookId;
        }
        ReadTrackManager.getInstance().deleteTracks(Arrays.asList(selectedBookIds));
        showHistoryList(actionItems);
        exitActionMode();
    }

    private List<BookListActionItem> getSelectedItems() {
        List<BookListActionItem> selectedItems = new ArrayList<>();
        for (BookListActionItem item : actionItems) {
            if (item.hasSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    private void applySelectAllState() {
        setAllItemsSelected(allSelected);
    }

    private void setAllItemsSelected(boolean selected) {
        for (BookListActionItem item : actionItems) {
            item.setSelected(selected);
        }
    }

    /**
     * Reverses enterActionMode: clears the flags, restores the edit text, re-enables refresh and
     * detaches the menu view. Rows keep their selected flags; enterActionMode resets them on the
     * next entry.
     */
    private void exitActionMode() {
        actionMode = false;
        enableRefresh(true);
        editButton.setText(R.string.zx_edit);
        allSelected = false;
        container.removeView(actionMenuView);
        for (BookListActionItem item : actionItems) {
            item.setActionMode(false);
        }
        refreshSelectionState();
    }

    private void refreshSelectionState() {
        boolean hasSelection = false;
        for (BookListActionItem item : actionItems) {
            if (item.hasSelected()) {
                hasSelection = true;
                break;
            }
        }
        // The argument means disable, so both buttons are disabled exactly when no row is
        // selected.
        setActionButtonsEnabled(!hasSelection);
        // Redraws every row so the row views pick up changed selection and action-mode flags.
        getAdapter().notifyDataSetChanged();
    }

    private void setActionButtonsEnabled(boolean disable) {
        // No-op until the action menu has been inflated, as when showHistoryList refreshes before
        // action mode was ever entered.
        if (actionMenuView == null) {
            return;
        }
        if (disable) {
            deleteButton.setEnabled(false);
            addToShelfButton.setEnabled(false);
            setViewAlpha(deleteButton, ACTION_DISABLE_ALPHA);
            setViewAlpha(addToShelfButton, ACTION_DISABLE_ALPHA);
        } else {
            deleteButton.setEnabled(true);
            addToShelfButton.setEnabled(true);
            setViewAlpha(deleteButton, ACTION_ENABLE_ALPHA);
            setViewAlpha(addToShelfButton, ACTION_ENABLE_ALPHA);
        }
    }

    /**
     * Only the compound drawables are faded here; the caller's setEnabled is what blocks clicks.
     * Null slots in the drawable array are skipped.
     */
    private void setViewAlpha(TextView view, float alpha) {
        Drawable[] drawables = view.getCompoundDrawables();
        if (drawables.length == 0) {
            return;
        }

        for (Drawable drawable : drawables) {
            if (drawable == null) {
                continue;
            }
            drawable.setAlpha((int) (alpha * 255));
        }
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String pageLinkUrl = arguments.getString("linkUrl");
            pageTitle = arguments.getString("title");
            // A missing or empty title shows as an empty string; the exposure stat is sent on
            // every call, reloads included.
            getTitleView().setTitle(!TextUtils.isEmpty(pageTitle) ? pageTitle : "");
            StatsUtils.trackPageExposedWithProp("booklist", "title", pageTitle);
            if (!TextUtils.isEmpty(pageLinkUrl)) {
                Uri uri = Uri.parse(pageLinkUrl);
                String path = uri.getPath();
                // Any other path leaves the page without loading anything.
                switch (path) {
                    case "/open_history":
                        // the first call only marks the page as ready; later calls load the history
                        if (!dataLoaded) {
                            dataLoaded = true;
                        } else {
                            loadOpenHistory();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void loadOpenHistory() {
        // The fetch runs on the IO scheduler, and the mapping to rows runs there too because it
        // comes before observeOn; showing the list, finishing the refresh and handling errors run
        // on the main thread. The empty error consumer in subscribe absorbs errors already handled
        // in doOnError, so RxJava does not rethrow them.
        Observable.fromCallable(new Callable<List<ReadTrack>>() {

            @Override
            public List<ReadTrack> call() throws Exception {
                return ReadTrackManager.getInstance().getRecentTracks();
            }
        }).subscribeOn(Schedulers.io())
                .map(this::toBookListItems)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::refreshFinish)
                .doOnNext(this::showHistoryList)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Shows the error state only when getRefreshCount() is 0; otherwise the
                        // state layout is left as it is.
                        if (getRefreshCount() == 0) {
                            mStateLayout.showError();
                        }
                    }
                })
                .subscribe(items -> { }, throwable -> { });
    }

    /**
     * Builds one row per ReadTrack, in the order returned, and tags each with a ModuleInfo
     * carrying the page title for click stats. It then replaces the contents of actionItems with
     * the new rows and returns the same rows.
     */
    private List toBookListItems(List<ReadTrack> list) throws Exception {
        int size = list.size();
        List<BookListActionItem> actions = new ArrayList<>(size);
        for (int i = 0;i < size;i++) {
            ReadTrack readTrack = list.get(i);
            ColumnBookListItem.ItemsBean itemBean = new ColumnBookListItem.ItemsBean(readTrack.bookId, readTrack.author, readTrack.bookName, readTrack.desc,
                    readTrack.img, "", "", readTrack.category, null, readTrack.wordCount, readTrack.lastReadTime);
            itemBean.mModuleInfo = new ModuleInfo(0L, pageTitle, 0, "booklist", "");
            actions.add(new BookListActionItem(itemBean));
        }
        actionItems.clear();
        actionItems.addAll(actions);
        return actions;
    }

    /**
     * The adapter receives a white spacer item sized from zx_distance_8, then the rows, then a
     * footer; the edit button is shown only when there are rows.
     */
    private void showHistoryList(List<BookListActionItem> items) {
        if (!items.isEmpty()) {
            getRecyclerView().setVisibility(View.VISIBLE);
            getAdapter().clearItems();
            BaseEmptyItem emptyItem = new BaseEmptyItem((int) ResourceUtil.getDimension2(R.dimen.zx_distance_8), ResourceUtil.getColor2(R.color.zx_colorWhite));
            getAdapter().addItem(emptyItem);
            getAdapter().addItems(items);
            getAdapter().addItem(new FooterItem());
            // Applies the action-button enabled state for the new rows and notifies the adapter.
            refreshSelectionState();
            editButton.setVisibility(View.VISIBLE);
            mStateLayout.showContent();
        } else {
            getRecyclerView().setVisibility(View.GONE);
            editButton.setVisibility(View.INVISIBLE);
            mStateLayout.showEmptyMessage(ResourceUtil.getString2(R.string.zx_no_open_history));
        }
    }

    /**
     * Without a context nothing changes, not even actionMode.
     */
    public void enterActionMode() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Adds the menu view to the content frame on every entry and exitActionMode removes it;
        // adding it while it is still attached would make ViewGroup throw, which is why callers
        // check actionMode first.
        initActionMenu(context);
        Logger.i("TitleRecyclerViewFragment", "enterActionMode: ");
        actionMode = true;
        enableRefresh(false);
        editButton.setText(R.string.zx_select_all);
        // Every row starts action mode unselected, so the action buttons begin disabled.
        for (BookListActionItem item : actionItems) {
            item.setActionMode(true);
            item.setSelected(false);
        }
        refreshSelectionState();
    }

    private void initActionMenu(Context context) {
        // The menu view is inflated once and reused; click listeners are set again on every entry
        // and replace the previous ones.
        if (actionMenuView == null) {
            actionMenuView = LayoutInflater.from(context).inflate(R.layout.zx_layout_history_action_menu, container, false);
        }
        // Top padding is set to the status bar height each time the menu is attached.
        actionMenuView.setPadding(0, DisplayUtil.getStatusBarHeight(context), 0, 0);
        container.addView(actionMenuView);
        deleteButton = actionMenuView.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Deletion waits for this confirmation dialog; only the positive button calls
                // deleteSelectedHistory, and both buttons dismiss it.
                new CommonDialog.CommonDialogBuilder(activity)
                        .setPositiveTextColor(getResources().getColor(R.color.zx_text_color_red))
                        .setPositiveText(R.string.zx_confirm_delete).setTitle(R.string.zx_delete_history_hint)
                        .setNegativeText(R.string.zx_cancel)
                        .setButtonListener(this::onButtonClick).show();
            }

            private void onButtonClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteSelectedHistory();
                        dialog.dismiss();
                    default:
                        break;
                }
            }
        });
        addToShelfButton = actionMenuView.findViewById(R.id.tv_add_to_bookshelf);
        addToShelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSelectedToBookshelf();
            }
        });
    }

    private void addSelectedToBookshelf() {
        // Reads the user id and saves the selected rows on the IO scheduler while
        // LoadingTransformer shows a loading dialog; completion shows a toast and leaves action
        // mode. On an error the empty consumer absorbs it, doOnComplete does not run, and action
        // mode stays on.
        Observable.fromCallable(() -> getUserId()).subscribeOn(Schedulers.io()).doOnNext(userId -> saveToBookshelf(userId))
                .compose(new LoadingTransformer<>(new LoadingTransformer.LoadingViewFactory() {
                    @Override
                    public LoadingTransformer.LoadingView createLoadingView() {
                        return new LoadingDialog(mActivity, "正在加入书架..");
                    }
                })).doOnComplete(() -> onAddToShelfSuccess()).subscribe(userId -> { }, throwable -> { });
    }

    private static Long getUserId() throws Exception {
        return UserManager.getInstance().getUserId();
    }

    private void saveToBookshelf(Long userId) throws Exception {
        // Reads the selection from actionItems at save time and builds one BookShelfRecord per
        // selected row, with an empty third field and 1 and Integer.MAX_VALUE as the last two
        // values.
        List<BookListActionItem> selectedItems = getSelectedItems();
        List<BookShelfRecord> records = new ArrayList<>(selectedItems.size());
        for (BookListActionItem item : selectedItems) {
            ColumnBookListItem.ItemsBean readTrack = item.getItem();
            records.add(new BookShelfRecord(readTrack.bookId, readTrack.name, "", readTrack.imgUrl, 1, Integer.MAX_VALUE));
        }
        BookShelfManager.getInstance().addRecords(records, userId.longValue());
    }

    private void onAddToShelfSuccess() throws Exception {
        ToastUtil.showShort(R.string.zx_in_bookshelf);
        exitActionMode();
    }

    /**
     * Enables pull-to-refresh; action mode switches it off through enableRefresh.
     */
    @Override
    public boolean refreshable() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to consume the back press while in action mode, so the first press only
        // leaves action mode.
        if (actionMode) {
            exitActionMode();
            return true;
        }
        return super.onBackPressed();
    }
}
