/*
 * Shows the current user's bookshelf folders in a three-column grid, followed by an add cell, and
 * returns the chosen or newly named folder to the calling activity. initView registers the two
 * item types, sets up the status bar, title and adapter, and routes adapter actions to
 * onItemAction. initData loads records on an io thread, groups them into FolderListItems and shows
 * them on the main thread. Picking a folder, or confirming a new name in the dialog, puts the name
 * in a result Intent with code 201 and finishes the activity. Nothing here writes to the shelf
 * itself.
 */
package com.lanrera.zxbook.book.shelf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.CommonTitleView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SelectFolderFragment extends ArchFragment {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.common_title)
    CommonTitleView mCommonTitleView;

    private User currentUser;
    private ArchAdapter adapter;
    private Dialog createFolderDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_group_detail;
    }

    @Override
    public void initView(View view) {
        // Maps each item class to the layout and holder the adapter uses for it.
        ItemRegistry.getInstance().register(FolderListItem.class, R.layout.zx_item_book_group_shelf, FolderListViewHolder.class);
        ItemRegistry.getInstance().register(AddListItem.class, R.layout.zx_item_book_group_add, AddListViewHolder.class);
        StatusBarUtils.setStatusBarColor(mActivity, ResourceUtil.getColor2(R.color.zx_color_gray_light));
        StatusBarUtils.setLightStatusBar(mActivity, true);

        // The title comes from the optional title argument. Without arguments the title view keeps
        // whatever it already shows.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString("title");
            mCommonTitleView.setTitle(title);
        }
        adapter = new ArchAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter.setArchClickListener((action, object, position) -> onItemAction(action, object, position));
        mCommonTitleView.setBackListener(view1 -> onBackClicked(view1));
    }

    private void onItemAction(ArchClickListener.Action action, Object object, int position) {
        // Only folder taps and add taps do anything. Long clicks and any other action fall to the
        // default branch and are ignored.
        switch (action) {
            case CHARGE_TO_BOOK_SHELF_GROUP_ITEM:
                returnSelectedFolder(((FolderListItem) object).getFolderName());
                break;
            case CHARGE_TO_BOOK_SHELF_GROUP_ITEM_ADD:
                showCreateFolderDialog();
                break;
            default:
                break;
        }
    }

    private void onBackClicked(View backView) {
        mActivity.finish();
    }

    private void returnSelectedFolder(String folderName) {
        Logger.d(TAG, "select folderName : " + folderName);
        Intent intent = new Intent();
        intent.putExtra("folder_name", folderName);
        // The name goes out with result code 201 under the key folder_name. Both the folder tap
        // and the new-folder path end here.
        mActivity.setResult(201, intent);
        mActivity.finish();
    }

    private void showCreateFolderDialog() {
        // A new dialog is built on every add tap. The field keeps only the latest one, which
        // onConfirmClicked dismisses.
        createFolderDialog = new Dialog(mActivity);
        createFolderDialog.setContentView(R.layout.zx_common_create_dialog);
        EditText inputView = createFolderDialog.findViewById(R.id.et_input);
        View clearView = createFolderDialog.findViewById(R.id.iv_clear);
        clearView.setOnClickListener(view -> onClearClicked(inputView, view));
        View okView = createFolderDialog.findViewById(R.id.tv_ok);
        okView.setOnClickListener(view -> onConfirmClicked(inputView, view));
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so whitespace alone hides the clear button.
                String text = s.toString().trim();
                clearView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        createFolderDialog.show();
    }

    private void onClearClicked(EditText inputView, View clearView) {
        inputView.setText("");
        // showSoftKeyboard acts on whichever view has focus in the activity, and does nothing when
        // no view does.
        showSoftKeyboard();
    }

    private void onConfirmClicked(EditText inputView, View okView) {
        // Checks run in order: empty after trimming, longer than 64 characters, then a name
        // already in the grid. Each failure shows a toast and leaves the dialog open.
        String text = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showShort("文件夹名不能为空");
            return;
        }
        if (text.length() > 64) {
            ToastUtil.showShort("文件夹名太长");
            return;
        }
        //检测文件夹名是否存在
        FolderListItem item = findFolder(adapter.getItems(), text);
        if (item != null) {
            ToastUtil.showShort("已存在同名分组,换个名字再试吧!");
            return;
        }
        Logger.d(TAG, "createFolder : " + text);
        createFolderDialog.dismiss();
        // A new name is not saved here. It is returned the same way as a chosen folder.
        returnSelectedFolder(text);
    }

    private void showSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();
        if (inputMethodManager != null && view != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void initData() {
        loadItems();
    }

    private long getCurrentUserId() {
        // With no logged-in user the id is -1, and getRecords is queried with that value.
        return currentUser == null ? -1 : currentUser.id;
    }

    void loadItems() {
        // Reading and grouping run on Schedulers.io(). showItems and onLoadError run on the main
        // thread.
        addDisposable(Observable.create(emitter -> loadShelfItems(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> showItems((List<BaseItem>) list), e -> onLoadError(e)));
    }

    private void loadShelfItems(ObservableEmitter emitter) throws Exception {
        currentUser = UserManager.getInstance().getCurrentUser();
        List<BookShelfRecord> records = BookShelfManager.getInstance().getRecords(getCurrentUserId());
        List<BaseItem> folderItems = buildFolderItems(records);
        //添加分组
        folderItems.add(new AddListItem());
        emitter.onNext(folderItems);
    }

    private void onLoadError(Throwable throwable) throws Exception {
        Logger.e(TAG, "load data error : " + throwable);
    }

    private void showItems(List<BaseItem> items) {
        adapter.clearItems();
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
    }

    private List<BaseItem> buildFolderItems(List<BookShelfRecord> records) {
        List<BaseItem> shelfItems = new ArrayList<>();
        FolderListItem folderItem;
        for (BookShelfRecord record : records) {
            // Books without a folder name are left out of this screen entirely.
            if (TextUtils.isEmpty(record.folderName)) {
                continue;
            }
            folderItem = findFolder(shelfItems, record.folderName);
            // A folder is created only when its first usable record yields an item, so each folder
            // holds at least one item, which findFolder relies on when it calls get(0). Example:
            // records A in Fav, B in Fav and C with no folder give one Fav folder holding A and B.
            if (folderItem == null) {
                folderItem = new FolderListItem();
                ListItem item = toListItem(record);
                if (item != null) {
                    folderItem.addListItem(item);
                    shelfItems.add(folderItem);
                }
            } else {
                ListItem item = toListItem(record);
                if (item != null) {
                    folderItem.addListItem(item);
                }
            }
        }
        return shelfItems;
    }

    private FolderListItem findFolder(List<BaseItem> shelfItems, String folderName) {
        if (shelfItems.isEmpty()) {
            return null;
        }
        for (BaseItem baseItem : shelfItems) {
            if (baseItem instanceof FolderListItem) {
                FolderListItem folderItem = (FolderListItem) baseItem;
                // Names are matched against the first item's folderName. AddListItem and any other
                // non-folder item are skipped by the instanceof check.
                if (folderItem.mItemList.get(0).folderName.equals(folderName)) {
                    return folderItem;
                }
            }
        }
        return null;
    }

    private ListItem toListItem(BookShelfRecord record) {
        // A record is dropped only when both bookName and auth are empty. Either one being set is
        // enough to keep it.
        if (TextUtils.isEmpty(record.bookName) && TextUtils.isEmpty(record.auth)) {
            return null;
        }
        ListItem item = new ListItem();
        item.bookId = record.bookId;
        item.name = record.bookName;
        item.imgUrl = record.image;
        item.path = record.path;
        item.bookType = record.bookType;
        item.updateChapters = record.updateChapters;
        item.folderName = record.folderName;
        item.bookMark = record.bookMark;
        // Every item gets a fresh ModuleInfo with the same fixed values, so ListViewHolder reports
        // exposure once per item object.
        item.mModuleInfo = new ModuleInfo(0L, "bookshelf", 0,
                "bookshelf", "bookshelf");
        return item;
    }
}
