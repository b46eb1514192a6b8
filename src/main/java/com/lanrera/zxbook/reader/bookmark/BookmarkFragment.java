/*
 * Shows one book's bookmarks for the current user in a list and lets the user open or delete them.
 * initData loads records through BookmarkManager on an io thread, turns each into a BookmarkItem
 * and renders them on the main thread. The fragment registers with BookmarkManager in initView and
 * unregisters in onDestroy, so a save or delete made there triggers a reload. A tap reopens the
 * reader at the bookmark's position; a long press opens a dialog to delete that bookmark or all of
 * the book's bookmarks.
 */
package com.lanrera.zxbook.reader.bookmark;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.book.catalog.CatalogStyle;
import com.lanrera.zxbook.book.catalog.LightCatalogStyle;
import com.lanrera.zxbook.book.catalog.NightCatalogStyle;
import com.lanrera.zxbook.book.catalog.ThemeCatalogStyle;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.ResourceUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFragment extends RecyclerViewFragment implements BookmarkManager.BookmarkChangeListener {

    /**
     * Set on each load from UserManager and reused by the delete actions, so deletes target the
     * user of the latest load.
     */
    private long userId;
    private long bookId;
    private String path;
    private CatalogStyle catalogTheme;
    /**
     * The latest delete dialog, kept so the delete handlers and onDestroy can dismiss it; each
     * long press replaces it.
     */
    private Dialog dialog;

    @Override
    public boolean refreshable() {
        return false;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        enableRefresh(false);
        Bundle arguments = getArguments();
        // Without arguments only the empty view is shown: no item type is registered and no change
        // listener is added.
        if (arguments == null) {
            mStateLayout.showEmpty();
            return;
        }
        bookId = arguments.getLong("bookId");
        path = arguments.getString("path");
        // The theme code defaults to 1 when absent, which selects ThemeCatalogStyle.
        catalogTheme = createCatalogTheme(arguments.getInt("catalogTheme", 1));
        ItemRegistry.getInstance().register(BookmarkItem.class, R.layout.zx_item_bookmark, BookmarkItemViewHolder.class);
        BookmarkManager.getInstance().addListener(this);
    }

    @Override
    public void onRefreshData() {
        initData();
    }

    /**
     * Maps the theme code to a style: 1 gives ThemeCatalogStyle, 2 gives NightCatalogStyle, and
     * any other value, such as 0 or 3, gives LightCatalogStyle.
     */
    private CatalogStyle createCatalogTheme(int catalogTheme) {
        switch (catalogTheme) {
            case 1:
                return new ThemeCatalogStyle();
            case 2:
                return new NightCatalogStyle();
            default:
                return new LightCatalogStyle();
        }
    }

    @Override
    public void initData() {
        // The just(true) value only starts the chain; loading runs on an io thread, and the list
        // or the error is handled on the main thread.
        addDisposable(Single.just(true)
                .map(this::loadBookmarks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBookmarks, this::showError));
    }

    /**
     * Runs on the io thread and ignores its argument. Each record's four position fields are
     * copied into a ReadPosition for reopening the reader, and saveTime is formatted as date text
     * to the minute.
     */
    private List loadBookmarks(Boolean aBoolean) throws Exception {
        userId = UserManager.getInstance().getUserId();
        List<BookmarkRecord> bookmarkRecords = BookmarkManager.getInstance().findBookmarks(userId, bookId, path);
        List<BookmarkItem> bookmarkItems = new ArrayList<>();
        for (BookmarkRecord record : bookmarkRecords) {
            ReadPosition readPosition = new ReadPosition();
            readPosition.chapterId = record.chapterId;
            readPosition.paragraphIndex = record.paragraphIndex;
            readPosition.elementIndex = record.elementIndex;
            readPosition.charIndex = record.charIndex;
            String progress = record.progress;
            String date = DateUtils.stampToDate(record.saveTime, "yyyy-MM-dd HH:mm");
            BookmarkItem bookmarkItem = new BookmarkItem(record.bookmarkText, record.chapterName, progress, date, readPosition, catalogTheme);
            bookmarkItems.add(bookmarkItem);
        }
        return bookmarkItems;
    }

    private void showBookmarks(List list) throws Exception {
        // A non-empty result replaces all adapter items; an empty one leaves the adapter as it is
        // and shows the empty state, dark for ThemeCatalogStyle and light otherwise.
        if (!list.isEmpty()) {
            getAdapter().clearItems();
            getAdapter().addItems(list);
            getAdapter().notifyDataSetChanged();
        }
        if (list.isEmpty()) {
            mStateLayout.showEmptyWithImage(0, ResourceUtil.getString2(R.string.zx_no_bookmark_record), R.color.zx_text_color_black_20);
            if (catalogTheme instanceof ThemeCatalogStyle) {
                mStateLayout.setDarkTheme();
            } else {
                mStateLayout.setLightTheme();
            }
        }
    }

    /**
     * Logs the failure and shows the error state, themed the same way as the empty state.
     */
    private void showError(Throwable throwable) throws Exception {
        Logger.e("bookmark fragment initData exception : " + throwable);
        mStateLayout.showError(null);
        if (catalogTheme instanceof ThemeCatalogStyle) {
            mStateLayout.setDarkTheme();
        } else {
            mStateLayout.setLightTheme();
        }
    }

    @Override
    public void onClick(ArchClickListener.Action action, Object data, int index) {
        BookmarkItem bookmarkItem = (BookmarkItem) data;
        switch (action) {
            case BOOKMARK_ITEM_CLICK:
                // Finishing this activity after starting the reader leaves the reader, opened at
                // the bookmark, in its place.
                ReaderActivity.startWithPosition(mActivity, bookId, path, bookmarkItem.mReadPosition, 11);
                mActivity.finish();
                break;
            case BOOKMARK_ITEM_LONG_CLICK:
                showDeleteDialog(bookmarkItem);
                break;
            default:
        }
    }

    private void showDeleteDialog(BookmarkItem bookmarkItem) {
        dialog = new Dialog(mActivity, R.style.Zx_CommonDialogTheme);
        dialog.setContentView(R.layout.zx_bookmark_dialog);
        View container = dialog.findViewById(R.id.rl_container);
        // The dialog follows the current catalog style; the delete action gets the highlight color
        // and delete-all the secondary text color.
        container.setBackground(ResourceUtil.getDrawable(catalogTheme.getDialogBackground()));
        TextView tvDelete = dialog.findViewById(R.id.tv_delete);
        tvDelete.setTextColor(catalogTheme.getHighlightColor());
        tvDelete.setOnClickListener(v -> deleteBookmark(bookmarkItem, v));
        TextView tvDeleteAll = dialog.findViewById(R.id.tv_delete_all);
        tvDeleteAll.setTextColor(catalogTheme.getSecondaryTextColor());
        tvDeleteAll.setOnClickListener(v -> deleteAllBookmarks(v));
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the shown dialog's window to the full screen width.
        lp.width = DisplayUtil.getScreenWidth(mActivity);
        window.setAttributes(lp);
    }

    private void deleteAllBookmarks(View view) {
        // Deletion runs asynchronously; the list reloads when BookmarkManager calls onDataChanged,
        // not here.
        BookmarkManager.getInstance().deleteBookmarks(userId, bookId, path);
        dismissDialog(dialog);
    }

    private void deleteBookmark(BookmarkItem bookmarkItem, View view) {
        BookmarkManager.getInstance().deleteBookmark(userId, bookId, path, bookmarkItem.mReadPosition);
        dismissDialog(dialog);
    }

    @Override
    public void onDataChanged() {
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog(dialog);
        // Without this the singleton's listener set would keep the fragment and call it after
        // destruction.
        BookmarkManager.getInstance().removeListener(this);
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
