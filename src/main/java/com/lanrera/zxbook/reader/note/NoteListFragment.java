/*
 * Lists every note the current user has for one book on a catalog-styled screen, and lets the user
 * jump to a note, delete it or clear the book's notes. initData reads the book id and path from
 * the arguments, queries on an io thread behind a loading state and fills the adapter, showing an
 * empty state when nothing is found. A tap opens the reader at the note's start position, and a
 * long press opens a menu dialog kept in noteDialog. After a delete or a clear the list is
 * reloaded through initData, and a clear also finishes the host activity with a result.
 */
package com.lanrera.zxbook.reader.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.catalog.CatalogStyle;
import com.lanrera.zxbook.book.catalog.ThemeCatalogStyle;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteListFragment extends RecyclerViewFragment {
    private long bookId;
    private String bookPath;
    private long userId;

    Dialog noteDialog;
    private CatalogStyle catalogTheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style comes from the "catalogTheme" argument, defaulting to 1 when absent; it colors
        // the bottom bar, the menu dialog and the empty state.
        catalogTheme = CatalogStyle.createStyle(getArguments().getInt("catalogTheme", 1));
    }

    @Override
    public boolean refreshable() {
        return false;
    }


    @Override
    public void initData() {
        Bundle arguments = getArguments();
        // Missing arguments give bookId -1 and a null path, which go to the query unchanged. This
        // method also runs again after a delete or clear to reload the list.
        bookId = arguments.getLong("bookId", -1);
        bookPath = arguments.getString("path");

        Observable.fromCallable(this::onReady)
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<>(getStateLayout()))
                .doOnNext(this::showNotes)
                .subscribe();
    }

    private List onReady() throws Exception {
        return queryNotes(bookId, bookPath);
    }

    /**
     * An empty result still replaces the adapter contents before the empty state appears, so rows
     * from an earlier load do not linger.
     */
    private void showNotes(List list) throws Exception {
        getAdapter().replaceItems(list);
        getAdapter().notifyDataSetChanged();

        if (list.size() == 0) {
            mStateLayout.showEmptyDetail(0, ResourceUtil.getString2(R.string.zx_empty_note),
                    ResourceUtil.getString2(R.string.zx_empty_note_summary), R.color.zx_text_color_black_20);
            // ThemeCatalogStyle switches the state layout to its dark look, while other styles
            // call showEmpty.
            if (catalogTheme instanceof ThemeCatalogStyle) {
                mStateLayout.setDarkTheme();
            } else {
                mStateLayout.showEmpty();
            }
        }
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        enableRefresh(false);
        ItemRegistry.getInstance().register(NoteItem.class, R.layout.zx_item_note, NoteItemHolder.class);
        getBottomView().setBackgroundColor(catalogTheme.getBackgroundColor());
        getAdapter().setArchClickListener(this::onItemAction);
    }

    private void onItemAction(ArchClickListener.Action action, Object data, int pos) {
        if (!(data instanceof NoteItem)) {
            return;
        }

        NoteItem item = (NoteItem) data;
        BookNoteModel model = item.mNote;
        switch (action) {
            // A long press opens the menu. A plain click copies the note's start chapter,
            // paragraph, element and char indexes into a ReadPosition and opens the reader there.
            // Other actions are ignored.
            case COMMON_ITEM_LONG_CLICK:
                showNoteMenu(model);
                break;

            case COMMON_ITEM_CLICK:
                ReadPosition localPosition = new ReadPosition();
                localPosition.chapterId = model.startChapterId;
                localPosition.paragraphIndex = model.startParagraphIndex;
                localPosition.elementIndex = model.startElementIndex;
                localPosition.charIndex = model.startCharIndex;
                ReaderActivity.startWithPosition(mActivity,
                        model.bookId,
                        model.bookPath,
                        localPosition,
                        12);
                break;
        }
    }

    private void showNoteMenu(BookNoteModel model) {
        noteDialog = new Dialog(mActivity, R.style.Zx_CommonDialogTheme);
        noteDialog.setContentView(R.layout.zx_bookmark_dialog);
        View root = noteDialog.findViewById(R.id.rl_container);
        root.setBackground(ResourceUtil.getDrawable(catalogTheme.getDialogBackground()));


        TextView delView = noteDialog.findViewById(R.id.tv_delete);
        delView.setTextColor(catalogTheme.getHighlightColor());
        delView.setText(getString(R.string.zx_delete_note));
        delView.setOnClickListener(v -> onDeleteClicked(model, v));

        TextView clearView = noteDialog.findViewById(R.id.tv_delete_all);
        clearView.setTextColor(catalogTheme.getSecondaryTextColor());
        clearView.setText(getString(R.string.zx_delete_all_note));
        clearView.setOnClickListener(v -> onDeleteAllClicked(model, v));
        noteDialog.show();

        // The width is applied after show(), stretching the dialog to the full screen width.
        Window window = noteDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DisplayUtil.getScreenWidth(mActivity);
        window.setAttributes(lp);
    }

    private void onDeleteClicked(BookNoteModel model, View view) {
        deleteNote(model);
    }

    private void onDeleteAllClicked(BookNoteModel model, View view) {
        clearNotes(model);
    }

    private void deleteNote(BookNoteModel model) {
        Observable.fromCallable(() -> deleteNoteTask(model))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(bookmark -> onNoteDeleted(bookmark))
                .subscribe();
    }

    /**
     * Runs on an io thread. Besides the manager call, it reports a stats event: a sign-only note
     * gives "reader_delete_mark" with no parameters, and any other note gives "reader_delete_note"
     * with note_only set to "true" or "false" from isNoteOnly().
     */
    private static Boolean deleteNoteTask(BookNoteModel model) throws Exception {
        BookNoteManager.getInstance().addNote(model);

        String eventCode;
        HashMap<String, String> params;
        if (model.isSignOnly()) {
            eventCode = "reader_delete_mark";
            params = null;
        } else {
            eventCode = "reader_delete_note";
            params = new HashMap<>();
            params.put("note_only", String.valueOf(model.isNoteOnly()));
        }
        StatsUtils.dispatchEvent(eventCode, "note_list_frag", params);
        return true;
    }

    /**
     * Closes the menu and reloads the whole list through initData instead of removing a single
     * row.
     */
    private void onNoteDeleted(Boolean ignore) throws Exception {
        dismissDialog(noteDialog);
        initData();
    }

    private void clearNotes(BookNoteModel model) {
        Observable.fromCallable(() -> clearNotesTask(model))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(bookmark -> onNotesCleared(bookmark))
                .subscribe();
    }

    /**
     * Uses the uid, book id and path stored on the pressed note, not the fragment's own fields.
     */
    private static Boolean clearNotesTask(BookNoteModel model) throws Exception {
        BookNoteManager.getInstance().reloadNotes(model.uid, model.bookId, model.bookPath);
        StatsUtils.dispatchEvent("reader_clear_note", "note_list_frag", null);
        return true;
    }

    /**
     * After reloading, it gives the host activity RESULT_OK with "action" set to 2 and finishes
     * it. When the fragment is detached, getActivity() is null and only the reload happens.
     */
    private void onNotesCleared(Boolean ignore) throws Exception {
        dismissDialog(noteDialog);
        initData();

        Intent intent = new Intent();
        intent.putExtra("action", 2);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Called on the io thread through onReady. It records the current user id in userId and wraps
     * each returned note in a NoteItem, keeping the manager's order.
     */
    private List<NoteItem> queryNotes(long bookId, String bookPath) {
        userId = UserManager.getInstance().getUserId();
        List<BookNoteModel> notes = BookNoteManager.getInstance().queryNotes(userId, bookId, bookPath);
        List<NoteItem> noteItems = new ArrayList<>(notes.size());
        for (BookNoteModel note : notes) {
            NoteItem noteItem = new NoteItem();
            noteItem.mNote = note;
            noteItems.add(noteItem);
        }
        return noteItems;
    }
}
