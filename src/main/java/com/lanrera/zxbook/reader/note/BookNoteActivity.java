/*
 * Screen for writing or editing a note of up to 100 characters on a passage the reader selected.
 * Callers open it through one of two static starters: one passes an existing BookNoteModel as
 * JSON, the other passes the start, end and align positions plus passage details. loadIntent turns
 * either one into the model field, and it writes into views that initData2 looks up, so initData2
 * must have run first. Saving writes the model through BookNoteManager on an io thread and closes
 * the screen when the save completes, while back and exit ask for confirmation when the edited
 * text differs from the stored note. A global layout listener lifts the card above the soft
 * keyboard.
 */
package com.lanrera.zxbook.reader.note;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.utils.ImmUtils;
import com.lanrera.zxbook.view.widget.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * 笔记添加界面
 */
public class BookNoteActivity extends ArchActivity implements View.OnClickListener {
    private ImageView exitButton;
    private TextView textLength;
    private TextView textOrigin;
    private EditText etComment;
    private View saveButton;
    /**
     * Note being edited; replaced as a whole each time loadIntent accepts an intent, and read by
     * save and isNoteUnchanged.
     */
    private BookNoteModel model;
    private ViewGroup commentContainer;
    private View container;
    private View divider;
    private View imBg;
    private View etBg;
    /**
     * Tallest visible window frame seen so far, treated as the height with no keyboard shown;
     * starts at 0 and only grows.
     */
    int mMaxWindowHeight;
    /**
     * Visible frame height at the previous layout pass, used by adjustWindowHeight to skip passes
     * where nothing changed.
     */
    int mLastWindowHeight;

    /**
     * Opens the screen for a new note. Each ReadPosition is sent as a JSON string under start, end
     * and align, which loadIntent parses back; the text, chapter name, progress, book id, path and
     * uid fill the rest of the new model.
     */
    public static void startWithPositions(Activity activity, ReadPosition start, ReadPosition end, ReadPosition align, String text, String chapterName, String progress, long bookId, String bookPath, long uid) {
        Intent intent = new Intent();
        intent.putExtra("start", JsonUtil.toJson(start));
        intent.putExtra("end", JsonUtil.toJson(end));
        intent.putExtra("align", JsonUtil.toJson(align));
        intent.putExtra("text", text);
        intent.putExtra("chapter_name", chapterName);
        intent.putExtra("bookId", bookId);
        intent.putExtra("progress", progress);
        intent.putExtra("bookPath", bookPath);
        intent.putExtra("uid", uid);
        intent.setClass(activity, BookNoteActivity.class);
        activity.startActivity(intent);

    }

    /**
     * Opens the screen on an existing note sent as JSON under the note key; loadIntent checks that
     * key first, so no position extras are needed here.
     */
    public static void startWithModel(Activity activity, BookNoteModel model, long uid) {
        Intent intent = new Intent();
        intent.putExtra("note", JsonUtil.toJson(model));
        intent.putExtra("uid", uid);
        intent.setClass(activity, BookNoteActivity.class);
        activity.startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Outside reader landscape mode the keyboard is requested visible and the window resizes
        // for it; in landscape the default input mode is kept.
        if (!ReadingConfig.getInstance().isReaderLandscape()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onCreate(savedInstanceState);
        // etComment, textOrigin and textLength must already be assigned, since loadIntent writes
        // into them.
        loadIntent(getIntent());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_note;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a new intent arrives, the model and the edit box are reloaded from it, replacing
        // the text typed so far.
        loadIntent(intent);
    }

    private void loadIntent(Intent intent) {
        // A null intent leaves nothing to edit, so the screen closes.
        if (intent == null) {
            finish();
            return;
        }

        // An existing note sent by startWithModel takes priority; if that extra is absent or does
        // not parse, a new model is built from the position extras.
        BookNoteModel temp = JsonUtil.fromJson(intent.getStringExtra("note"), BookNoteModel.class);

        if (temp == null) {
            temp = new BookNoteModel();

            ReadPosition start = JsonUtil.fromJson(intent.getStringExtra("start"), ReadPosition.class);
            // Each of the three positions is required; a missing one closes the screen before the
            // model field is touched.
            if (start == null) {
                finish();
                return;
            }
            temp.startChapterId = start.chapterId;
            temp.startParagraphIndex = start.paragraphIndex;
            temp.startElementIndex = start.elementIndex;
            temp.startCharIndex = start.charIndex;

            ReadPosition end = JsonUtil.fromJson(intent.getStringExtra("end"), ReadPosition.class);
            if (end == null) {
                finish();
                return;
            }
            temp.endChapterId = end.chapterId;
            temp.endParagraphIndex = end.paragraphIndex;
            temp.endElementIndex = end.elementIndex;
            temp.endCharIndex = end.charIndex;

            ReadPosition align = JsonUtil.fromJson(intent.getStringExtra("align"), ReadPosition.class);
            if (align == null) {
                finish();
                return;
            }
            temp.alignChapterId = align.chapterId;
            temp.alignParagraphIndex = align.paragraphIndex;
            temp.alignElementIndex = align.elementIndex;
            temp.alignCharIndex = align.charIndex;
            String chapterName = intent.getStringExtra("chapter_name");
            temp.chapterName = chapterName;
            String text = intent.getStringExtra("text");
            temp.text = text;
            String note = intent.getStringExtra("note");
            temp.note = note;
            String progress = intent.getStringExtra("progress");
            temp.progress = progress;
            // bookId and uid fall back to -1 when their extras are absent.
            long bookId = intent.getLongExtra("bookId", -1);
            temp.bookId = bookId;
            String bookPath = intent.getStringExtra("bookPath");
            temp.bookPath = bookPath;
            long uid = intent.getLongExtra("uid", -1);
            temp.uid = uid;
        }

        this.model = temp;
        etComment.setText(model.note);
        // Puts the cursor after an existing note so typing appends to it; a new note has no text
        // and keeps the default cursor.
        if (model.note != null) {
            etComment.setSelection(model.note.length());
        }
        textOrigin.setText(this.model.text);
        // Seeds the counter, for example 0/100 for a new note or 12/100 for a stored 12-character
        // note.
        textLength.setText(etComment.getText().toString().length() + "/" + 100);
    }

    @Override
    public void initView() {
    }

    @Override
    public void onClick(View v) {
        // Only the save and exit buttons register this listener; exit goes through onBackPressed
        // so unsaved edits still get the confirmation dialog.
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.iv_exit:
                onBackPressed();
                break;
        }
    }


    private void save() {
        String s = etComment.getText().toString();
        // Empty text is refused with a toast; whitespace-only text passes this check and is saved
        // as typed.
        if (TextUtils.isEmpty(s)) {
            ToastUtil.showShort("note is empty!");
            return;
        }
        model.note = s;
        // An id of 0 marks a note not yet stored; the flag is read here on the main thread and
        // used later for the stats event.
        boolean isNew = model.id == 0;
        // The database write runs on an io thread and the result is delivered on the main thread,
        // where the callbacks touch views and close the screen. An update emits the existing id,
        // an insert emits what insertNewNote returns.
        Observable.fromCallable(new Callable<Long>() {


            @Override
            public Long call() throws Exception {

                if (model.id != 0) {
                    BookNoteManager.getInstance().updateNote(model);
                    return model.id;
                } else {
                    return BookNoteManager.getInstance().insertNewNote(model);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Long value) {
                onSaveSuccess(value);
            }


            private void onSaveSuccess(Long id) {
                Logger.i(className, "save note success! id = " + id);
                // Reports an add or an update event depending on whether the note had an id before
                // saving.
                StatsUtils.dispatchEvent(isNew ? "reader_add_note" : "reader_update_note", "wirte_note", null);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(className, "onError: ", e);
                // On failure the screen stays open with the typed text, so the user can try again.
                ToastUtil.showShort("save error!");
            }

            @Override
            public void onComplete() {
                // fromCallable completes right after its single value, so a successful save closes
                // the screen here; the super call skips this class's onBackPressed and its
                // unsaved-changes dialog.
                BookNoteActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void initData2(Bundle gteBundle) {
        // Looks up all views, hooks up the listeners, opens the keyboard and applies the reader
        // theme; loadIntent relies on these fields being set.
        exitButton = findViewById(R.id.iv_exit);
        exitButton.setOnClickListener(this);
        commentContainer = findViewById(R.id.comment_container);
        textLength = findViewById(R.id.text_length);
        saveButton = findViewById(R.id.btn_save);

        saveButton.setOnClickListener(this);
        textOrigin = findViewById(R.id.text_origin);


        etComment = findViewById(R.id.et_comment);
        etBg = findViewById(R.id.et_bg);
        container = findViewById(R.id.container);
        divider = findViewById(R.id.divider);
        imBg = findViewById(R.id.im_bg);

        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.d(className, "beforeTextChanged() called with: s = [" + s + "], start = [" + start + "], count = [" + count + "], after = [" + after + "]");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d(className, "onTextChanged() called with: s = [" + s + "], start = [" + start + "], before = [" + before + "], count = [" + count + "]");
                int length = s.length();
                // Save stays disabled while the box is empty.
                saveButton.setEnabled(length != 0);
                // Caps the note at 100 characters: pasting 120 characters cuts the text to its
                // first 100 and moves the cursor to the end. setText fires this watcher again with
                // length 100, which takes the else branch and rewrites the counter.
                if (length > 100) {
                    etComment.setText(s.subSequence(0, 100));
                    etComment.setSelection(100);
                    textLength.setText(etComment.getText().length() + " / 100");
                } else {
                    textLength.setText(s.length() + " / 100");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d(className, "afterTextChanged() called with: s = [" + s + "]");

            }
        });


        container.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Logger.d(className, "onScrollChanged() called");
            }
        });
        // Opens the keyboard on the edit box as soon as the screen is built.
        ImmUtils.showKeyboard(etComment);

        setupLayoutListener();
        applyTheme();

    }

    private void setupLayoutListener() {
        // Runs after every layout pass of the window, including those caused by the keyboard
        // appearing or hiding.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    adjustWindowHeight();
                }
        );
    }

    private void adjustWindowHeight() {
        Rect r = new Rect();
        // The visible frame leaves out the area covered by the soft keyboard, so its height
        // shrinks while the keyboard is shown.
        container.getWindowVisibleDisplayFrame(r);
        int currentWindowHeight = r.height();
        if (currentWindowHeight > mMaxWindowHeight) {
            mMaxWindowHeight = currentWindowHeight;
        }
        Logger.d(className, "onGlobalLayout: r = " + r + ", currentWindowHeight = " + currentWindowHeight + ", mMaxWindowHeight = " + mMaxWindowHeight + ", mLastWindowHeight = " + mLastWindowHeight);

        // Changing the margin requests another layout, which calls this method again; returning
        // when the height is unchanged stops that from repeating.
        if (mLastWindowHeight == currentWindowHeight) {
            return;
        }

        // Both branches set the bottom margin to the gap between the tallest and the current
        // frame: with a tallest frame of 2000 px and 1200 px left by the keyboard, the container
        // is lifted by 800 px, and it drops back to 0 once the keyboard hides.
        if (mLastWindowHeight > currentWindowHeight) {
            ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).bottomMargin = mMaxWindowHeight - currentWindowHeight;
            container.requestLayout();
        } else {
            ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).bottomMargin = mMaxWindowHeight - currentWindowHeight;
            container.requestLayout();
        }
        mLastWindowHeight = currentWindowHeight;
    }

    /**
     * Colors the note card, edit box, counter, quoted passage, divider and close icon from the
     * current reader theme, so the screen matches the reading page.
     */
    private void applyTheme() {
        ReaderTheme readerTheme = ReadingConfig.getInstance().getTheme();
        ColorStateList bgColor = ColorStateList.valueOf(readerTheme.getCaptionColor());
        commentContainer.setBackgroundTintList(bgColor);
        imBg.setBackgroundTintList(bgColor);
        etComment.setTextColor(readerTheme.getPreVideoTextColor());
        etComment.setHintTextColor(readerTheme.getCatalogSortColor());
        textLength.setTextColor(readerTheme.getCoverColor());
        textOrigin.setTextColor(readerTheme.getLoadingColor());

        divider.setBackgroundColor(readerTheme.getBorderColor10());

        exitButton.setBackgroundResource(readerTheme.getCloseIconRes());
        etBg.setBackgroundColor(readerTheme.getDividerColorSubtle());
    }

    @Override
    public void onBackPressed() {
        // Closes at once when nothing would be lost; otherwise asks before throwing the edit away.
        if (isNoteUnchanged()) {
            super.onBackPressed();
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Confirm discards the edit and closes, calling the super method so this
                    // dialog does not appear again.
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        BookNoteActivity.super.onBackPressed();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel keeps editing and reopens the keyboard, unless the activity was
                        // destroyed while the dialog was open.
                        if (!isDestroyed()) {
                            ImmUtils.showKeyboard(etComment);
                        }
                        dialog.dismiss();
                        break;
                }
            }
        };

        new CommonDialog.CommonDialogBuilder(this)
                .setMessage(R.string.zx_note_edit_cancel_hint)
                .setPositiveText(R.string.zx_confirm)
                .setNegativeText(R.string.zx_cancel)
                .setButtonListener(listener)
                .setPositiveTextColor(getResources().getColor(R.color.zx_text_color_red))
                .show();
    }

    /**
     * Compares trimmed text, so edits that only add or remove surrounding spaces count as
     * unchanged: a stored note "hi" against a box holding "hi " gives true. When the stored note
     * is missing or blank, the screen counts as unchanged only if the box is blank too.
     */
    public boolean isNoteUnchanged() {
        if (TextUtils.isEmpty(model.note) || TextUtils.isEmpty(model.note.trim())) {
            return TextUtils.isEmpty(etComment.getText().toString().trim());
        }
        return model.note.trim().equals(etComment.getText().toString().trim());
    }

    @Override
    public void finish() {
        Logger.i(className, "finish: ");
        // Hides the keyboard on every way out, including when loadIntent rejects the intent.
        ImmUtils.hideKeyboard(etComment);
        super.finish();
    }
}
