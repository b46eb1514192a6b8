/*
 * Shows the notes stored at one reading position of a book in a full-screen, dialog-styled
 * activity, and lets the user edit or delete them. The static start method packs the book path,
 * book id and JSON-encoded position into the intent. initView reads them back, loads the notes on
 * an io thread and fills the adapter on the main thread. The uid field is set during that load and
 * is later passed to the edit screen. A listener registered with BookNoteManager in initView
 * patches edited notes into the list and is removed in onDestroy, while taps on empty space around
 * or below the list close the activity.
 */
package com.lanrera.zxbook.reader.note;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.widget.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NoteListDialogActivity extends ArchActivity {
    /**
     * Assigned on the io thread inside loadNotes and read when EDIT opens the edit screen, so it
     * stays 0 until that load has run.
     */
    long uid;

    TextView totalCountView;
    View topLine;
    View bottomLine;
    ViewGroup footer;
    RecyclerView recyclerView;

    View container;
    ArchAdapter adapter;

    /**
     * Kept in a field so onDestroy can unregister the same instance that initView added.
     */
    private BookNoteManager.BookNoteChangedListener noteChangedListener;
    private ArchClickListener clickListener;

    /**
     * Does nothing when model is null. The extra keys "path", "bookId" and "position" must match
     * the ones initView reads; the position travels as a JSON string.
     */
    public static void start(Activity activity, Book2 model, ReadPosition position) {
        if (model == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, NoteListDialogActivity.class);
        intent.putExtra("path", model.getBookFilePath());
        intent.putExtra("bookId", model.getBookId());
        intent.putExtra("position", JsonUtil.toJson(position));
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_note_list;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        // The item type must be registered with its layout and holder before the adapter builds
        // any DialogNoteItem row.
        ItemRegistry.getInstance().register(DialogNoteItem.class, R.layout.zx_item_dialog_note, DialogNoteItemHolder.class);
        Window window = getWindow();
        // -1 is MATCH_PARENT, so the window fills the screen in both directions instead of
        // wrapping its content.
        window.setLayout(-1, -1);
        container = findViewById(R.id.container);
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        adapter = new ArchAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        topLine = findViewById(R.id.line1);
        bottomLine = findViewById(R.id.line2);
        footer = (ViewGroup) findViewById(R.id.footer);
        totalCountView = (TextView) findViewById(R.id.total_count);
        // Touches outside the window and clicks on the root content view both finish the activity,
        // so it behaves like a dismissable dialog.
        setFinishOnTouchOutside(true);
        applyTheme();

        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.setClickable(true);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Clicks on the container, on the list background and in the area below the last row all
        // act as a back press; sound effects are turned off for these taps.
        View.OnClickListener backClickListener = this::onBackClicked;

        container.setOnClickListener(backClickListener);
        container.setSoundEffectsEnabled(false);
        recyclerView.setOnClickListener(backClickListener);
        recyclerView.setSoundEffectsEnabled(false);
        // The no-op listener makes the footer consume its own clicks, so taps on it do not reach
        // the views behind it that close the screen.
        footer.setOnClickListener(NoteListDialogActivity::onFooterClicked);
        footer.setSoundEffectsEnabled(false);
        listenerRecyclerViewPaddingClick(backClickListener);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Detects a tap in the empty area below the last visible row and forwards it to listener. A
     * gesture counts only if it starts below that row's bottom, moves no more than 10 px from the
     * down point, and ends with ACTION_UP still below the row. For example, with the last row
     * ending at y=600, a down at y=800 and an up at y=805 (distance 5) fires the listener, while a
     * drag to y=820 cancels it. With no children, nothing is intercepted.
     */
    private void listenerRecyclerViewPaddingClick(View.OnClickListener listener) {
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            PointF startPoint = new PointF();
            PointF movePoint = new PointF();
            boolean isPaddingTouch = false;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
                Logger.i(className, "onInterceptTouchEvent() called with: motionEvent = [" + MotionEvent.actionToString(motionEvent.getAction()) + "]");
                int childCount = rv.getChildCount();
                boolean isPaddingArea = childCount > 0 && rv.getChildAt(childCount - 1).getBottom() < motionEvent.getY();

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isPaddingArea) {
                        startPoint.set(motionEvent.getX(), motionEvent.getY());
                        isPaddingTouch = true;
                    } else {
                        isPaddingTouch = false;
                    }
                }
                // Returning true makes RecyclerView send the rest of the gesture to onTouchEvent
                // instead of scrolling or passing it to the rows.
                return isPaddingTouch;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
                Logger.d(className, "onTouchEvent() called with: motionEvent = [" + MotionEvent.actionToString(motionEvent.getAction()) + "]");
                if (!isPaddingTouch) {
                    return;
                }

                int childCount = rv.getChildCount();
                boolean isPaddingArea = childCount > 0 && rv.getChildAt(childCount - 1).getBottom() < motionEvent.getY();
                // Once the offset from the down point exceeds 10 px, the gesture is treated as a
                // drag: tracking stops and no click fires for the rest of it.
                movePoint.set(motionEvent.getX() - startPoint.x, motionEvent.getY() - startPoint.y);
                if (movePoint.length() > 10) {
                    startPoint.set(0, 0);
                    isPaddingTouch = false;
                    return;
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP && isPaddingArea) {
                    listener.onClick(rv);
                }
            }

        });
    }

    private static void onFooterClicked(View v) {
        //do nothing
    }

    private void applyTheme() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        totalCountView.setTextColor(theme.getToggleColor());
        topLine.setBackgroundColor(theme.getBorderColor5());
        bottomLine.setBackgroundColor(theme.getBorderColor5());
        ImageUtils.setBackgroundTint(footer, theme.getCaptionColor());
    }

    @Override
    public void initView() {
        // Only EDIT and DELETE are handled for DialogNoteItem rows; other actions fall through the
        // switch, and any other data type is only logged.
        clickListener = new ArchClickListener() {
            @Override
            public void onClick(Action action, Object o, int position) {
                if (o instanceof DialogNoteItem) {
                    DialogNoteItem item = (DialogNoteItem) o;
                    switch (action) {
                        case EDIT:
                            BookNoteActivity.startWithModel(NoteListDialogActivity.this, item.mNote, uid);
                            break;
                        case DELETE:
                            new CommonDialog.CommonDialogBuilder(NoteListDialogActivity.this)
                                    .setMessage(R.string.zx_delete_note_hint)
                                    .setPositiveButtonColor(ResourceUtil.getColor2(R.color.zx_text_color_red))
                                    .setPositiveButton(R.string.zx_confirm_delete)
                                    .setNegativeButton(R.string.zx_cancel)
                                    .setOnClickListener((dialog, which) -> confirmDelete(item, dialog, which))
                                    .show();
                            break;
                    }
                } else {
                    Log.e(className, "onClick: click data(" + o.getClass().getCanonicalName() + ") in note list!");
                }
            }

            // The positive button runs deleteNote and closes the dialog, and the negative button
            // only closes it. Other button codes leave it open.
            private void confirmDelete(DialogNoteItem item, DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteNote(item);
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }

        };
        adapter.setArchClickListener(clickListener);

        Intent intent = getIntent();
        // A missing bookId extra falls back to 0; the position is decoded from the JSON that start
        // wrote.
        loadNotes(intent.getLongExtra("bookId", 0),
                intent.getStringExtra("path"),
                JsonUtil.fromJson(intent.getStringExtra("position"), ReadPosition.class));

        // Only updates are acted on; added or removed notes reported by the manager leave the list
        // as it is.
        noteChangedListener = new BookNoteManager.BookNoteChangedListener() {
            @Override
            public void onNoteAdded(BookNoteModel... notes) {

            }

            @Override
            public void onNoteUpdated(BookNoteModel... notes) {
                // Subscribing on the main thread makes replaceNotes touch the adapter on the UI
                // thread, whichever thread reported the update.
                Observable.fromCallable(new Callable<BookNoteModel[]>() {
                    @Override
                    public BookNoteModel[] call() throws Exception {
                        replaceNotes(notes);
                        return notes;
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe();
            }

            @Override
            public void onNoteRemoved(BookNoteModel... notes) {

            }
        };
        BookNoteManager.getInstance().addBookNoteChangedListener(noteChangedListener);
    }

    /**
     * For each incoming note, scans the adapter for the first DialogNoteItem with the same id,
     * swaps in the new model and refreshes only that row. Notes with no matching row are skipped.
     * Two updates over five rows check at most ten items.
     */
    private void replaceNotes(BookNoteModel[] notes) {
        for (BookNoteModel note : notes) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BaseItem item = adapter.getItem(i);
                if (item instanceof DialogNoteItem) {
                    DialogNoteItem noteItem = (DialogNoteItem) item;
                    if (noteItem.mNote.id == note.id) {
                        noteItem.mNote = note;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs the BookNoteManager call and the "reader_delete_note" stats event on an io thread, then
     * updates the list on the main thread.
     */
    private void deleteNote(DialogNoteItem noteItem) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                BookNoteManager.getInstance().addNote(noteItem.mNote);
                StatsUtils.dispatchEvent("reader_delete_note", "note_list_dialog", null);
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ignore) throws Exception {
                        onDeleteSuccess(ignore);
                    }

                    public void onDeleteSuccess(Boolean ignore) throws Exception {
                        adapter.indexOfItem(noteItem);
                        // If the list is now empty, the activity finishes with RESULT_OK and a
                        // copy of the launching intent carrying the removed note's id under "id".
                        // Otherwise the count label is rebuilt from the remaining rows, so three
                        // rows becoming two shows 2.
                        adapter.removeItem(noteItem);
                        adapter.notifyDataSetChanged();
                        int count = adapter.getItemCount();
                        if (count == 0) {
                            Intent intent = new Intent(getIntent());
                            intent.putExtra("id", noteItem.mNote.id);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            totalCountView.setText("共" + count + "条");
                        }

                    }
                });
    }

    /**
     * On an io thread, every note BookNoteManager returns for the position gets the current user's
     * nickname and icon, or empty strings when there is no current user.
     */
    private void loadNotes(long bookId, String path, ReadPosition position) {
        Observable.fromCallable(new Callable<List<DialogNoteItem>>() {
            @Override
            public List<DialogNoteItem> call() throws Exception {
                User user = UserManager.getInstance().getCurrentUser();
                String name = "";
                String icon = "";
                if (user != null) {
                    name = user.nickname;
                    icon = user.getIcon();
                }

                List<DialogNoteItem> items = new ArrayList<>();
                uid = UserManager.getInstance().getUserId();
                for (BookNoteModel note : BookNoteManager.getInstance().queryNotesAtPosition(uid, bookId, path, position)) {
                    DialogNoteItem item = new DialogNoteItem();
                    item.mNote = note;
                    item.mName = name;
                    item.mIcon = icon;
                    items.add(item);
                }
                return items;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<DialogNoteItem>>() {
                    @Override
                    public void accept(List<DialogNoteItem> items) throws Exception {
                        showItems(items);
                    }

                    public void showItems(List<DialogNoteItem> items) throws Exception {
                        // When nothing is found, a short toast appears and the activity finishes
                        // without touching the adapter. Otherwise the count label and the rows are
                        // replaced together.
                        if (items == null || items.size() == 0) {
                            ToastUtil.showShort("未查询到感想！");
                            finish();
                            return;
                        }
                        totalCountView.setText("共" + items.size() + "条");
                        adapter.replaceItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }).subscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initView so the manager singleton stops calling into
        // this finished activity.
        BookNoteManager.getInstance().removeBookNoteChangedListener(noteChangedListener);
        noteChangedListener = null;
    }
}
