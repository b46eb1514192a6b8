/*
 * Shows the on-device tab of the search results. It scans the device for book files off the main
 * thread and keeps those whose file name holds the keyword, ignoring case. A file whose path is on
 * the user's shelf is marked imported. An empty result, a scan error or a missing keyword each
 * show a single empty-state row. Clicks either open the file in the reader or write a shelf record
 * on the io thread.
 */
package com.lanrera.zxbook.book.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.book.search.items.ResultLocalItem;
import com.lanrera.zxbook.book.search.items.SearchEmptyItem;
import com.lanrera.zxbook.book.search.views.ResultLocalHolder;
import com.lanrera.zxbook.book.search.views.SearchEmptyViewHolder;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.local.BookFile;
import com.lanrera.zxbook.local.FileScanner;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The "local" tab of the search results: book files on the device whose name holds the keyword,
 * marked when already on the shelf; a row opens the file in the reader, its button adds it to the
 * shelf.
 */
public class SearchResultLocalFragment extends RecyclerViewFragment {

    /**
     * Read from the "key_word" argument in initData.
     */
    private String keyword;

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Item types are bound to their layouts and holders here, before any item is added to the
        // adapter.
        ItemRegistry.getInstance().register(ResultLocalItem.class, R.layout.zx_item_search_result_local, ResultLocalHolder.class);
        ItemRegistry.getInstance().register(SearchEmptyItem.class, R.layout.zx_item_search_empty, SearchEmptyViewHolder.class);
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        // Missing arguments give a null keyword, which shows the empty state.
        keyword = arguments == null ? null : arguments.getString("key_word");
        if (TextUtils.isEmpty(keyword)) {
            showItems(Collections.emptyList());
            return;
        }
        // The user id is read on the calling thread before the work moves to io.
        long uid = UserManager.getInstance().getUserId();
        // Scanning runs on the io thread and results come back on the main thread. On error the
        // list is replaced by the empty row.
        addDisposable(Observable.fromCallable(() -> findFiles(keyword, uid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showItems, e -> showItems(Collections.emptyList())));
    }

    /**
     * The device's book files whose name holds keyword (any case), the shelf's ones marked imported.
     */
    static List<BaseItem> findFiles(String keyword, long uid) {
        // Runs on the io thread, because it scans storage and reads shelf records.
        List<String> paths = new ArrayList<>();
        new FileScanner().scanBooks(paths);
        // Shelf paths go into a set so each scanned path is checked in one lookup; a null record
        // list marks nothing.
        Set<String> inShelf = new HashSet<>();
        List<BookShelfRecord> records = BookShelfManager.getInstance().getRecords(uid);
        if (records != null) {
            for (BookShelfRecord record : records) {
                inShelf.add(record.path);
            }
        }
        List<BaseItem> items = new ArrayList<>();
        // Lowercased once, using the default locale as String.toLowerCase() does.
        String lowerKeyword = keyword.toLowerCase();
        for (String path : paths) {
            // Only the part after the last '/' is matched, and a path with no slash is used whole.
            // For example, "/sdcard/Books/Three Body.txt" gives "Three Body.txt", which the
            // keyword "body" matches.
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (!name.toLowerCase().contains(lowerKeyword)) {
                continue;
            }
            BookFile file = new BookFile(path);
            // Marked only on an exact path match with a shelf record.
            file.imported = inShelf.contains(path);
            items.add(new ResultLocalItem(file));
        }
        return items;
    }

    /**
     * Replaces the whole list, and always leaves at least one row.
     */
    private void showItems(List<BaseItem> items) {
        getAdapter().clearItems();
        if (items.isEmpty()) {
            getAdapter().addItem(new SearchEmptyItem());
        } else {
            getAdapter().addItems(items);
        }
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(ArchClickListener.Action action, Object value, int position) {
        // Ignores clicks on the empty-state row and any other item type.
        if (!(value instanceof ResultLocalItem)) {
            return;
        }
        BookFile file = ((ResultLocalItem) value).mBookFile;
        if (action == ArchClickListener.Action.TO_READER) {
            Router.handleUri(getContext(), Router.buildUri("/reader").appendQueryParameter("path", file.path).build());
        } else if (action == ArchClickListener.Action.ADD_TO_BOOK_SHELF) {
            // The new record has zero in its numeric fields and an empty fourth field.
            BookShelfRecord record = new BookShelfRecord(0, file.name, file.path, "", 0, 0);
            long uid = UserManager.getInstance().getUserId();
            // The write runs on the io thread and its outcome, success or error, is ignored.
            addDisposable(Observable.fromCallable(() -> {
                BookShelfManager.getInstance().addRecordsNow(Collections.singletonList(record), uid);
                return true;
            }).subscribeOn(Schedulers.io()).subscribe(ok -> {
            }, e -> {
            }));
        }
    }
}
