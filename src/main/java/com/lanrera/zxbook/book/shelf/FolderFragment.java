/*
 * Shows the books of one shelf folder in a three-column grid and lets the user open them or manage
 * them in a multi-choice mode. The folder name comes from the "title" argument. loadFolder reads
 * the current user's shelf records from BookShelfManager on an IO thread, keeps those in that
 * folder and fills the adapter on the main thread; after that the fragment registers as a shelf
 * listener, so add and sync events reload the folder. Long press or the title's right text enters
 * multi-choice mode, which adds a bottom bar whose delete, move-back, rename and group buttons
 * lead to dialogs or a group-picker activity, and each path ends by clearing selection and
 * removing the bar. The fields dialog, multiChoiceView, multiChoiceMode and user are shared by
 * these paths, and every shelf write uses the id from getUserId.
 */
package com.lanrera.zxbook.book.shelf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.BookShelfRecordHandler;
import com.lanrera.zxbook.user.shelf.sync.SyncManager;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.widget.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements BookShelfRecordHandler so BookShelfManager can notify it; addRecords and syncRecords
 * respond by reloading the whole folder rather than merging the records they are given.
 */
public class FolderFragment extends ArchFragment implements BookShelfRecordHandler {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fl_root)
    ViewGroup mRoot;
    @BindView(R.id.title_view)
    CommonTitleView mCommonTitleView;
    private ArchAdapter adapter;
    /**
     * Current account, read on the IO thread by queryRecords; it stays null until the first load
     * runs, and getUserId then yields -1.
     */
    private User user;
    /**
     * Bottom action bar. It is non-null from enterMultiChoice until exitMultiChoice, including
     * while a button handler has detached it from mRoot.
     */
    private View multiChoiceView;
    /**
     * True while rows show selection state; callers check it so enterMultiChoice never adds a
     * second bar.
     */
    private boolean multiChoiceMode;
    /**
     * Folder whose records are listed; null or empty means nothing is loaded. Renaming replaces
     * it, so later reloads query the new name.
     */
    private String folderName;
    /**
     * Single slot shared by the remove, rename and delete-menu dialogs; each show method dismisses
     * the previous one first, and onDestroyView dismisses the last.
     */
    private Dialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_group_detail;
    }

    @Override
    public void initView(View view) {
        // Registers ListItem with its row layout and ListViewHolder in the shared ItemRegistry,
        // which ArchAdapter uses to build rows.
        ItemRegistry.getInstance().register(ListItem.class, R.layout.zx_item_book_shelf, ListViewHolder.class);
        //底部导航栏颜色设置
        NavigationBarUtil.setNavigationBarColor(mActivity.getWindow(), ResourceUtil.getColor2(R.color.zx_color_white_100));
        //状态栏颜色设置
        StatusBarUtils.setStatusBarColor(mActivity, ResourceUtil.getColor2(R.color.zx_color_gray_light));
        StatusBarUtils.setLightStatusBar(mActivity, true);
        //获取分组名
        Bundle bundle = getArguments();
        // Without arguments folderName stays null, the title is not set and initData loads
        // nothing.
        if (bundle != null) {
            folderName = bundle.getString("title");
            mCommonTitleView.setTitle(folderName);
        }
        //适配器
        adapter = new ArchAdapter();
        mRecyclerView.setAdapter(adapter);
        //设置列数
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter.setArchClickListener((action, data, position) -> onItemAction(action, data, position));
        // The right text toggles multi-choice mode; enterMultiChoice and exitMultiChoice switch
        // its label between 编辑 (edit) and 取消 (cancel).
        mCommonTitleView.setRightText("编辑", v -> onEditClick(v));
        mCommonTitleView.setBackListener(v -> onBackClick(v));
    }

    /**
     * Handles row taps and long presses. Outside multi-choice mode a tap opens the reader. Inside
     * it, the selected flags of all items are counted again to refresh the bar; for example, two
     * of five selected gives updateActionButtons(2), which enables the buttons.
     */
    private void onItemAction(ArchClickListener.Action action, Object data, int position) {
        switch (action) {
            case CHARGE_TO_BOOK_SHELF_ITEM:
                if (!multiChoiceMode) {
                    ListItem item = (ListItem) data;
                    Logger.d(TAG, "click record: {id=" + item.bookId + ", path=" + item.path + "}");
                    // Books without a path are opened by id; otherwise the path is parsed as a
                    // URI.
                    if (TextUtils.isEmpty(item.path)) {
                        ReaderActivity.startByBookId(getActivity(), item.bookId, 2);
                    } else {
                        Uri uri = Uri.parse(item.path);
                        // A path with a scheme that FileUtil cannot resolve to a file is treated
                        // as unopenable and offered for removal. Plain file paths have no scheme,
                        // so they go straight to the reader.
                        if (uri.getScheme() != null && FileUtil.getPathFromUri(getContext(), uri) == null) {
                            showRemoveDialog(position, item);
                        } else {
                            ReaderActivity.startByPath(getActivity(), item.path, 2);
                        }
                    }
                    // The start-read event is logged after every branch, including when the remove
                    // dialog was shown instead of the reader.
                    Map<String, String> map = new HashMap<>();
                    map.put("book_id", String.valueOf(item.bookId));
                    map.put("path", String.valueOf(item.path));
                    map.put("book_name", item.name);
                    map.put("position", String.valueOf(position));
                    map.put("type", String.valueOf(item.bookType));
                    StatsUtils.logAndDispatchEvent("book_shelf_start_read_click", "book_shelf", map);
                } else {
                    int selectedCount = 0;
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        ListItem item = (ListItem) adapter.getItem(i);
                        if (item.selected) {
                            selectedCount++;
                        }
                    }
                    updateActionButtons(selectedCount);
                }
                break;
            case CHARGE_TO_BOOK_SHELF_ITEM_LONG_CLICK:
                //长按进入多选模式
                if (!multiChoiceMode) {
                    // Every row switches to selection display, and only the long-pressed row
                    // starts out selected.
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        BaseListItem item = (BaseListItem) adapter.getItem(i);
                        item.selectMode = true;
                        item.canSelect = true;
                        if (position == i) {
                            item.selected = true;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    enterMultiChoice();
                    StatsUtils.trackEventOnPage("book_shelf_group_long_click", "book_shelf_group");
                }
                break;
        }
    }

    /**
     * Toggles multi-choice mode from the title's right text. Entering marks every row selectable
     * with none selected. Leaving resets each row's flags before the bar is removed.
     */
    private void onEditClick(View v) {
        if (!multiChoiceMode) {
            //进入多选
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BaseListItem item = (BaseListItem) adapter.getItem(i);
                item.selectMode = true;
                item.canSelect = true;
            }
            adapter.notifyDataSetChanged();
            enterMultiChoice();
            // Called after enterMultiChoice because updateActionButtons does nothing while
            // multiChoiceView is null; passing 0 disables delete, group and move-back.
            updateActionButtons(0);
            StatsUtils.trackEventOnPage("book_shelf_group_edit_click", "book_shelf_group");
        } else {
            //退出多选
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BaseListItem item = (BaseListItem) adapter.getItem(i);
                item.selectMode = false;
                item.canSelect = true;
                item.selected = false;
            }
            adapter.notifyDataSetChanged();
            exitMultiChoice();
        }
    }

    private void onBackClick(View v) {
        mActivity.finish();
    }

    /**
     * 更新底部操作按钮的状态
     */
    public void updateActionButtons(int selectedCount) {
        // Does nothing until enterMultiChoice has inflated the bar. Delete, group and move-back are all
        // enabled only when at least one book is selected. Rename is never touched here.
        if (multiChoiceView != null) {
            //删除
            TextView tvDelete = multiChoiceView.findViewById(R.id.tv_delete);
            ImageView ivDelete = multiChoiceView.findViewById(R.id.iv_delete);
            //分组
            TextView tvGroup = multiChoiceView.findViewById(R.id.tv_group);
            ImageView ivGroup = multiChoiceView.findViewById(R.id.iv_group);
            //移出
            TextView tvMoveBack = multiChoiceView.findViewById(R.id.tv_move_back);
            ImageView ivMoveBack = multiChoiceView.findViewById(R.id.iv_move_back);
            if (selectedCount > 0) {
                //删除按钮
                multiChoiceView.findViewById(R.id.fl_delete).setEnabled(true);
                tvDelete.setTextColor(ResourceUtil.getColor2(R.color.zx_color_red_tag_bg));
                ImageUtils.setBackgroundTint(ivDelete, ResourceUtil.getColor2(R.color.zx_color_red_100));
                //分组按钮
                multiChoiceView.findViewById(R.id.fl_group).setEnabled(true);
                tvGroup.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_33));
                ImageUtils.setBackgroundTint(ivGroup, ResourceUtil.getColor2(R.color.zx_color_black_33));
                //移出按钮
                multiChoiceView.findViewById(R.id.fl_move_back).setEnabled(true);
                tvMoveBack.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_33));
                ImageUtils.setBackgroundTint(ivMoveBack, ResourceUtil.getColor2(R.color.zx_color_black_33));
            } else {
                //删除按钮
                multiChoiceView.findViewById(R.id.fl_delete).setEnabled(false);
                tvDelete.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_40));
                ImageUtils.setBackgroundTint(ivDelete, ResourceUtil.getColor2(R.color.zx_color_black_40));
                //分组按钮
                multiChoiceView.findViewById(R.id.fl_group).setEnabled(false);
                tvGroup.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_40));
                ImageUtils.setBackgroundTint(ivGroup, ResourceUtil.getColor2(R.color.zx_color_black_40));
                //移出按钮
                multiChoiceView.findViewById(R.id.fl_move_back).setEnabled(false);
                tvMoveBack.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_40));
                ImageUtils.setBackgroundTint(ivMoveBack, ResourceUtil.getColor2(R.color.zx_color_black_40));
            }
        }
    }

    /**
     * Asks whether to remove a book whose path cannot be resolved. The previous dialog is
     * dismissed first, since the field holds only one.
     */
    private void showRemoveDialog(int position, ListItem item) {
        dismissQuietly(dialog);
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setCanceledOnTouchOutside(true)
                .setMessage(R.string.zx_remove_error_bookshelfrecord)
                .setPositiveText(R.string.zx_confirm)
                .setNegativeText(R.string.zx_cancel)
                .setButtonListener((dialog, which) -> onRemoveConfirm(item, position, dialog, which))
                .show();
    }

    //从书架移除无法打开的书籍
    private void onRemoveConfirm(ListItem item, int position, DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The record carries the item's id and path; the last argument is 0, as in the
                // delete path of deleteRecords.
                BookShelfRecord record = new BookShelfRecord(item.bookId, item.name, item.path, item.imgUrl, item.bookType, item.bookMark, 0);
                BookShelfManager.getInstance().deleteRecord(record, getUserId());
                // The row is removed locally using the position captured when it was clicked, so
                // the grid updates without a reload.
                adapter.removeItem(item);
                adapter.notifyItemRemoved(position);
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void initData() {
        // With no folder name the grid stays empty.
        if (!TextUtils.isEmpty(folderName)) {
            loadFolder(folderName);
        }
    }

    /**
     * Runs queryRecords on an IO thread and delivers the list to onDataLoaded on the main thread,
     * handing the subscription to addDisposable. It runs again for every add or sync event, and
     * each run replaces the whole adapter contents.
     */
    void loadFolder(final String folderName) {
        addDisposable(Observable
                .<List<BaseItem>>create(emitter -> queryRecords(folderName, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onDataLoaded(list), e -> onLoadError(e)));
    }

    /**
     * Runs off the main thread. It refreshes user before reading records, so this read and later
     * writes all use the current account's id.
     */
    private void queryRecords(String folderName, ObservableEmitter<List<BaseItem>> emitter) throws Exception {
        user = UserManager.getInstance().getCurrentUser();
        List<BaseItem> filteredRecords = filterRecords(BookShelfManager.getInstance().getRecords(getUserId()), folderName);
        emitter.onNext(filteredRecords);
    }

    /**
     * Only a successful load registers the fragment as a shelf listener; onLoadError only logs.
     */
    private void onDataLoaded(List list) throws Exception {
        refreshAdapter(list);
        BookShelfManager.getInstance().addListener(this);
    }

    private void onLoadError(Throwable e) throws Exception {
        Logger.e(TAG, "load data error : " + e);
    }

    /**
     * Keeps records whose non-empty folderName equals the requested name exactly, so "Novels" does
     * not match "novels".
     */
    private List<BaseItem> filterRecords(List<BookShelfRecord> records, String folderName) {
        List<BaseItem> items = new ArrayList<>();
        for (BookShelfRecord record : records) {
            if (!TextUtils.isEmpty(record.folderName) && folderName.equals(record.folderName)) {
                ListItem item = toListItem(record);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private ListItem toListItem(BookShelfRecord record) {
        // A record is shown only if it has a book name or an auth value; when both are empty it
        // returns null, and filterRecords skips it.
        if (!TextUtils.isEmpty(record.bookName) || !TextUtils.isEmpty(record.auth)) {
            ListItem item = new ListItem();
            item.bookId = record.bookId;
            item.name = record.bookName;
            item.imgUrl = record.image;
            item.path = record.path;
            item.bookType = record.bookType;
            item.updateChapters = record.updateChapters;
            item.folderName = record.folderName;
            item.bookMark = record.bookMark;
            // Every item gets the same fixed bookshelf ModuleInfo.
            item.mModuleInfo = new ModuleInfo(0, "bookshelf", 0, "bookshelf", "bookshelf");
            return item;
        }
        return null;
    }


    /**
     * Returns -1 when user is null, which holds until queryRecords has run, or when there is no
     * current account.
     */
    private long getUserId() {
        return user == null ? -1L : user.id;
    }

    /**
     * Replaces the whole list and redraws all rows, so selection flags on the old items do not
     * carry over.
     */
    private void refreshAdapter(List<BaseItem> list) {
        adapter.clearItems();
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Inflates the bar with attachToRoot false and then adds it to mRoot itself. Each call
     * inflates a new bar, so callers call it only while multiChoiceMode is false.
     */
    public void enterMultiChoice() {
        multiChoiceMode = true;
        mCommonTitleView.updateRightText("取消");
        multiChoiceView = LayoutInflater.from(mActivity).inflate(R.layout.zx_view_group_multi_choice, mRoot, false);
        mRoot.addView(multiChoiceView);
        multiChoiceView.findViewById(R.id.fl_delete).setOnClickListener(v -> onDeleteClick(v));
        multiChoiceView.findViewById(R.id.fl_move_back).setOnClickListener(v -> onMoveBackClick(v));
        multiChoiceView.findViewById(R.id.fl_rename_group).setOnClickListener(v -> onRenameClick(v));
        multiChoiceView.findViewById(R.id.fl_group).setOnClickListener(v -> onGroupClick(v));
    }

    /**
     * Each bar button first detaches the bar so it is not shown behind its dialog or activity.
     * multiChoiceView and multiChoiceMode stay set, so a later exitMultiChoice still resets the
     * title and the mode.
     */
    private void onDeleteClick(View v) {
        removeMultiChoiceView();
        showMultiChoiceMenu();
    }

    private void onMoveBackClick(View v) {
        removeMultiChoiceView();
        moveBackBooks();
    }

    private void onRenameClick(View v) {
        removeMultiChoiceView();
        showRenameDialog();
    }

    private void onGroupClick(View v) {
        removeMultiChoiceView();
        // Request code 200 is matched in onActivityResult.
        EmptyActivity.startGroupSelect(mActivity, this, "选择分组", 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                if (resultCode == 201) {
                    String folder = data.getStringExtra("folder_name");
                    List<ListItem> list = new ArrayList<>();
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        ListItem item = (ListItem) adapter.getItem(i);
                        if (item.selected) {
                            list.add(item);
                        }
                    }

                    //分组发生变化时移动选中的书籍
                    if (!TextUtils.equals(folder, folderName)) {
                        moveRecordsToFolder(folder, list);
                    }

                    if (list.size() == adapter.getItemCount()) {
                        mActivity.finish();
                        return;
                    }
                }
                clearSelection();
                exitMultiChoice();
                break;
        }
    }

    /**
     * Builds a plain Dialog with a text field for the new folder name. Closing it in any way runs
     * onRenameDismiss, which clears selection and ends multi-choice mode, so ok and cancel need no
     * cleanup of their own.
     */
    private void showRenameDialog() {
        dismissQuietly(dialog);
        dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.zx_common_commit_dialog);
        EditText editText = dialog.findViewById(R.id.et_input);
        View clearView = dialog.findViewById(R.id.iv_clear);
        // Clearing the text also asks the input method to show the keyboard for whichever view has
        // focus.
        clearView.setOnClickListener(v -> {
            editText.setText("");
            showSoftInput();
        });
        dialog.findViewById(R.id.tv_ok).setOnClickListener(v -> onRenameConfirm(editText, v));
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissDialog(v));
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so the clear icon stays hidden.
                String content = s.toString().trim();
                clearView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.setOnDismissListener(dialog -> onRenameDismiss(dialog));
        dialog.show();
    }

    /**
     * Renames the folder by moving every book shown here, selected or not, to the trimmed new
     * name; an empty name changes nothing. The field and the title are updated before the move, so
     * reloads triggered by it read the new folder.
     */
    private void onRenameConfirm(EditText editText, View v) {
        dialog.dismiss();
        // This local name shadows the field; the field is assigned explicitly below.
        String folderName = editText.getText().toString().trim();
        Logger.d(TAG, "renameFolder : " + folderName);
        if (!TextUtils.isEmpty(folderName)) {
            List<ListItem> list = new ArrayList<>();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                ListItem item = (ListItem) adapter.getItem(i);
                list.add(item);
            }
            this.folderName = folderName;
            mCommonTitleView.setTitle(this.folderName);
            moveRecordsToFolder(folderName, list);
        }
    }

    private void dismissDialog(View view) {
        dialog.dismiss();
    }

    private void onRenameDismiss(DialogInterface dialog) {
        clearSelection();
        exitMultiChoice();
    }

    /**
     * Does nothing when there is no input method service or no focused view.
     */
    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Moves the selected books to the empty folder name, then clears selection and ends
     * multi-choice mode.
     */
    private void moveBackBooks() {
        List<ListItem> list = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ListItem item = (ListItem) adapter.getItem(i);
            if (item.selected) {
                list.add(item);
                Logger.d(TAG, "moveBackBooks folderName : " + item);
            }
        }
        // An empty folder name never passes filterRecords, so these books leave this folder's list
        // on the next load.
        moveRecordsToFolder("", list);
        clearSelection();
        exitMultiChoice();
    }

    /**
     * Each record is rebuilt from the item's id, name, path, image, type and update count, and the
     * whole list is moved in one manager call.
     */
    private void moveRecordsToFolder(String folderName, List<ListItem> list) {
        List<BookShelfRecord> records = new ArrayList<>();
        for (ListItem item : list) {
            records.add(new BookShelfRecord(item.bookId, item.name, item.path, item.imgUrl, item.bookType, item.updateChapters));
        }
        BookShelfManager.getInstance().moveRecordsToFolder(records, folderName, getUserId());
    }


    private void removeMultiChoiceView() {
        if (multiChoiceView != null) {
            mRoot.removeView(multiChoiceView);
        }
    }

    //多选状态下删除
    private void showMultiChoiceMenu() {
        // If any selected book has type 0 and a non-empty path, the menu offers a third action
        // that also removes the book through BookManager.
        boolean hasLocalBook = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ListItem item = (ListItem) adapter.getItem(i);
            if (item.selected && item.bookType == 0 && !TextUtils.isEmpty(item.path)) {
                hasLocalBook = true;
                break;
            }
        }

        // There are two entries by default: remove and cancel. With such a book there are three:
        // remove, remove with cache, and cancel. onMenuClick relies on these indexes.
        String[] items = new String[]{
                ResourceUtil.getString2(R.string.zx_bookshelf_remove),
                ResourceUtil.getString2(R.string.zx_cancel)
        };
        int[] colors = new int[]{
                ResourceUtil.getColor2(R.color.zx_color_red_100),
                ResourceUtil.getColor2(R.color.zx_color_black_40)
        };
        if (hasLocalBook) {
            items = new String[]{
                    ResourceUtil.getString2(R.string.zx_bookshelf_remove),
                    ResourceUtil.getString2(R.string.zx_bookshelf_remove_delete_cache),
                    ResourceUtil.getString2(R.string.zx_cancel)
            };
            colors = new int[]{
                    ResourceUtil.getColor2(R.color.zx_color_red_100),
                    ResourceUtil.getColor2(R.color.zx_color_red_100),
                    ResourceUtil.getColor2(R.color.zx_color_black_40)
            };
        }

        dismissQuietly(dialog);
        // hasLocalBook is reassigned above, so the lambda needs a final copy.
        final boolean finalShowCacheAction = hasLocalBook;
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setItems(items)
                .setGravity(Gravity.BOTTOM)
                .setItemColors(colors)
                .setButtonListener((dialog, which) -> onMenuClick(finalShowCacheAction, dialog, which))
                .create()
                .show();
        // Closing the menu in any way, including the dismiss in deleteRecords, runs onMenuDismiss
        // to clear selection and end multi-choice mode.
        dialog.setOnDismissListener(dialog -> onMenuDismiss(dialog));
    }


    /**
     * Maps a menu index to an action. Index 1 means remove-with-cache only when three entries were
     * shown. In the two-entry menu it is cancel: with no local book selected, index 1 closes the
     * menu without deleting.
     */
    private void onMenuClick(boolean finalShowCacheAction, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                deleteSelected(false);
                break;
            case 1:
                if (finalShowCacheAction) {
                    deleteSelected(true);
                } else {
                    clearSelection();
                    exitMultiChoice();
                    // this.dialog is the menu itself; the parameter with the same name shadows the
                    // field.
                    dismissQuietly(this.dialog);
                }
                break;

            case 2:
                clearSelection();
                exitMultiChoice();
                dismissQuietly(this.dialog);
            default:
                break;
        }
    }

    private void onMenuDismiss(DialogInterface dialog) {
        clearSelection();
        exitMultiChoice();
    }

    /**
     * Resets selected and selectMode on every row but leaves canSelect as it is.
     */
    private void clearSelection() {
        for (int i = 0, count = adapter.getItemCount(); i < count; i++) {
            BaseListItem item = (BaseListItem) adapter.getItem(i);
            item.selected = false;
            item.selectMode = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when a bar exists and multi-choice mode is on, so a second call returns
     * false. A button handler may already have detached the bar from mRoot.
     */
    public boolean exitMultiChoice() {
        if (multiChoiceView != null && multiChoiceMode) {
            multiChoiceMode = false;
            mCommonTitleView.updateRightText("编辑");
            mRoot.removeView(multiChoiceView);
            multiChoiceView = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        boolean handle = exitMultiChoice();
        if (handle) {
            clearSelection();
        }
        return handle;
    }

    @Override
    public void removeRecords(List<BookShelfRecord> recordList) {

    }

    @Override
    public void clear() {

    }

    /**
     * Builds delete records that keep the folder name and logs a deletion event for each book.
     * With deleteCache it also removes each book through BookManager and sets the preference keyed
     * by name plus id to 0; for example, name "Book" with id 12 uses key "Book12". Deletion and
     * sync then run once for the whole list, and dismissing the menu triggers the selection
     * cleanup.
     */
    private void deleteRecords(boolean deleteCache, List<ListItem> list) {
        List<BookShelfRecord> records = new ArrayList<>();
        for (ListItem item : list) {
            BookShelfRecord record = new BookShelfRecord(item.bookId, item.name, item.path, item.imgUrl, item.bookType, item.bookMark, 0);
            record.folderName = item.folderName;
            //统计删除书籍
            Map<String, String> map = new HashMap<>();
            map.put("book_id", String.valueOf(item.bookId));
            map.put("book_name", item.name);
            StatsUtils.logAndDispatchEvent("del_book_shelf_click", "book_shelf", map);
            records.add(record);
            if (deleteCache) {
                BookManager.getInstance().deleteBook(item.bookId, item.path);
                SharedPrefsUtil.putInt2(item.name + item.bookId, 0);
            }
        }
        BookShelfManager.getInstance().deleteRecords(records, getUserId());
        SyncManager.getInstance().syncShelfRecords(records, getUserId());
        dismissQuietly(dialog);
        ToastUtil.show("已删除", R.drawable.zx_ic_toast_success);
    }

    /**
     * Collects the selected rows that are ListItem; other BaseListItem types are skipped.
     */
    private void deleteSelected(boolean deleteCache) {
        List<ListItem> selectedItems = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseListItem item = (BaseListItem) adapter.getItem(i);
            if (item.selected && item instanceof ListItem) {
                selectedItems.add((ListItem) item);
            }
        }
        deleteRecords(deleteCache, selectedItems);
    }

    @Override
    public void addRecords(List<BookShelfRecord> recordList) {
        if (!TextUtils.isEmpty(folderName)) {
            loadFolder(folderName);
        }
    }

    @Override
    public void syncRecords(boolean isFirstSync, List<BookShelfRecord> recordList) {
        if (!TextUtils.isEmpty(folderName)) {
            loadFolder(folderName);
        }
    }

    private void dismissQuietly(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Unregisters from BookShelfManager so its callbacks stop reloading this view, and dismisses
     * any open dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BookShelfManager.getInstance().removeListener(this);
        dismissQuietly(dialog);
    }
}
