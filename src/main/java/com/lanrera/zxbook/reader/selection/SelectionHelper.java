/*
 * Turns touch events from the reader into a text selection stored as the book's last region, then
 * drives the selection menu and the note, copy and share actions on it. A long press widens the
 * pressed element to its paragraph and marks the menu as pending; the next onPageDrawn shows it.
 * During a drag, startSelection picks the cursor under the finger and onCursorDrag either moves
 * that cursor or extends from the long-press point; onActionUp then shows the menu, or clears the
 * selection when no cursor was set. Dragging into a screen corner posts a delayed message that
 * shows a limit toast, and region updates are followed by onScrollingBack on the controller.
 */
package com.lanrera.zxbook.reader.selection;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.ViewConfiguration;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.menu.SelectionMenu;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.SelectionCursor;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.text.BaseOnlineBook;
import com.lanrera.zxbook.reader.note.BookNoteActivity;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.paint.ReaderPageView;
import com.lanrera.zxbook.reader.share.BookShareActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectionHelper implements Handler.Callback, SelectionCallback {
    private static final String TAG = "SelectionHelper";
    /**
     * Message codes for the delayed limit toast, posted while a drag stays in the bottom-right or
     * top-left corner.
     */
    private static final int MSG_PAGE_LIMIT_RIGHT_HORIZONTAL = 1;
    private static final int MSG_PAGE_LIMIT_LEFT = 2;
    private ReaderController readerView;
    /**
     * Point of the last long press; extendSelection uses it as the fixed end of the selection.
     */
    private PointF lastPoint;
    /**
     * Cursor being dragged, or null when none was picked; onActionUp clears the selection when it
     * is null.
     */
    private SelectionCursor movingCursor;
    /**
     * True when the right cursor is being dragged, in which case moveCursor changes the selection
     * end; it flips whenever moveCursor swaps the ends.
     */
    private boolean movingStart;
    private Handler handler;
    private SelectionMenu menu;
    /**
     * Set by a long press so the menu is shown on the next onPageDrawn instead of at once.
     */
    private boolean menuPending = false;
    private Activity activity;

    public SelectionHelper(ReaderController readerView, Activity activity) {
        lastPoint = new PointF();
        this.readerView = readerView;
        // Bound to the main looper, so the limit toast always runs on the UI thread.
        handler = new Handler(Looper.getMainLooper(), this);
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PAGE_LIMIT_RIGHT_HORIZONTAL:
                showLimitToast(true);
                return true;
            case MSG_PAGE_LIMIT_LEFT:
                showLimitToast(false);
                break;
        }
        return true;
    }

    /**
     * Must be called before isMenuShowing, dismissMenu, startSelection, onPageDrawn or
     * drawSelection, which use menu without a null check.
     */
    public void setMenu(SelectionMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean isMenuShowing() {
        return menu.isShowing();
    }

    /**
     * Shows the menu for the book's stored region at the highlight rectangles of the current page;
     * does nothing without a book.
     */
    private void showSelectionMenu() {
        Book2 chapter = readerView.getBook();
        if (chapter == null) {
            return;
        }
        TextRegion selectionRange = chapter.getLastRegion();
        List<Rect> rects = readerView.getCurrentPage().getHighlightRects();
        drawSelection(selectionRange, rects);
    }

    @Override
    public void dismissMenu() {
        menu.hide();
    }

    /**
     * The direction is not used; both corners show the same toast.
     */
    private void showLimitToast(boolean forward) {
        ToastUtil.showShort("选择内容达到限制");
    }

    @Override
    public boolean hasSelection() {
        Book2 chapter = readerView.getBook();
        return chapter != null && chapter.getLastRegion() != null;
    }

    @Override
    public void onLongPress(float x, float y) {
        // Stored before any early return, so the anchor moves even when the press selects nothing.
        lastPoint.x = x;
        lastPoint.y = y;
        Book2 chapter = readerView.getBook();
        if (chapter == null) {
            return;
        }
        TextRegion clickElement = readerView.getCurrentPage().getElementAt((int) x, (int) y);
        // An incomplete element ends the press without storing a region or vibrating.
        if (clickElement.isIncomplete()) {
            return;
        }
        ReadPosition readPosition = chapter.getReadPosition();
        if (chapter.findChapter(readPosition.chapterId) == null) {
            return;
        }
        PageInfo pageInfo = chapter.pageAt(readPosition);
        if (pageInfo == null) {
            return;
        }
        // 按压反馈
        Vibrator vibrator = (Vibrator) AppUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        // Widens the pressed element to the first paragraph on the page that contains it; if none
        // does, the single element is kept.
        for (ParagraphInfo info : pageInfo.getParagraphs()) {
            if (info.containsRegion(clickElement)) {
                clickElement.copyFrom(info);
                break;
            }
        }
        chapter.setLastRegion(clickElement);
        readerView.onScrollingBack();
        // The menu waits for onPageDrawn, which shows it and resets this flag.
        menuPending = true;
    }

    @Override
    public void clearSelection() {
        Book2 chapter = readerView.getBook();
        if (chapter == null) {
            return;
        }
        chapter.setLastRegion(null);
        readerView.onScrollingBack();
        // Also drops any pending limit toast so it cannot appear after the selection is gone.
        cancelPendingMessages();
    }

    public void cancelPendingMessages() {
        handler.removeMessages(MSG_PAGE_LIMIT_RIGHT_HORIZONTAL);
        handler.removeMessages(MSG_PAGE_LIMIT_LEFT);
    }

    @Override
    public void startSelection(float x, float y) {
        movingCursor = null;
        Book2 chapter = readerView.getBook();
        if (chapter == null) {
            return;
        }
        // When no cursor is found, moveCursor ignores drags and onActionUp clears the selection
        // unless extendSelection sets a cursor.
        movingCursor = readerView.getCurrentPage().getCursorAt(x, y);
        movingStart = movingCursor != null && movingCursor.isRight();
        dismissMenu();
    }

    @Override
    public void onCursorDrag(float x, float y, boolean moveOrExtend) {
        if (moveOrExtend) {
            extendSelection(x, y);
        } else {
            moveCursor(x, y);
        }
    }

    private void moveCursor(float x, float y) {
        if (movingCursor == null) {
            return;
        }
        if (readerView.isLoading()) {
            // ignore drags while loading
            return;
        }
        Book2 chapter = readerView.getBook();
        if (chapter == null) {
            return;
        }
        TextRegion selection = chapter.getLastRegion();
        ReadPosition start = selection.getStartPosition();
        ReadPosition end = selection.getEndPosition();
        if (start == null || end == null) {
            return;
        }
        int width = ReadingConfig.getInstance().getDisplayWidth();
        int height = ReadingConfig.getInstance().getDisplayHeight();
        int leftPadding = ReadingConfig.getInstance().getHorizontalPadding();
        int rightPadding = ReadingConfig.getInstance().getPaddingRight();
        int topPadding = ReadingConfig.getInstance().getTopPadding();
        int botomPadding = ReadingConfig.getInstance().getBottomPadding();
        // dragging into the bottom-right or top-left corner schedules the limit toast
        if (x > width - rightPadding && y > height - botomPadding) {
            scheduleLongPress(true);
        } else if (x < leftPadding && y < topPadding) {
            scheduleLongPress(false);
        } else {
            // Leaving both corners cancels any toast still waiting.
            cancelPendingMessages();
        }
        // Keeps start before end: if the start chapter comes later, or the same chapter has start
        // after end, the ends swap and movingStart flips so the dragged cursor keeps following the
        // finger. Example: start in chapter index 3 and end in index 2 swap.
        int startChapterIndex = chapter.indexOfChapter(start.chapterId);
        int endChapterIndex = chapter.indexOfChapter(end.chapterId);
        if (startChapterIndex > endChapterIndex
                || startChapterIndex == endChapterIndex
                && start.compareTo(end) > 0) {
            selection.setStartPosition(end);
            selection.setEndPosition(start);
            movingStart = !movingStart;
        }
        ReaderPageView currentView = readerView.getCurrentPage();
        int posX, posY;
        // The probe point is offset by the cursor size: dragging the right cursor at (300, 500)
        // with a 20 by 30 end cursor probes (280, 470); the left cursor probes to the right of the
        // touch instead.
        if (movingStart) {
            SelectionCursor endCursor = currentView.getEndCursor();
            posX = (int) ((int) x - endCursor.width());
            posY = (int) ((int) y - endCursor.height());
        } else {
            SelectionCursor startCursor = currentView.getStartCursor();
            posX = (int) ((int) x + startCursor.width());
            posY = (int) ((int) y - startCursor.height());
        }
        TextRegion clickElement = currentView.findElement(posX, posY, movingStart);
        if (clickElement.isIncomplete()) {
            return;
        }
        // Only the end matching the dragged cursor is replaced; the other end stays fixed.
        if (movingStart) {
            selection.setEndPosition(clickElement.getEndPosition());
        } else {
            selection.setStartPosition(clickElement.getStartPosition());
        }
        readerView.onScrollingBack();
    }

    private void extendSelection(float x, float y) {
        Book2 chapter = readerView.getBook();
        if (chapter == null) {
            return;
        }
        TextRegion selection = chapter.getLastRegion();
        ReaderPageView currentView = readerView.getCurrentPage();
        TextRegion element1 = currentView.findElement((int) x, (int) y, true);
        TextRegion element2 = currentView.findElement((int) lastPoint.x, (int) lastPoint.y, true);
        if (element1.getStartPosition() == null || element2.getStartPosition() == null) {
            return;
        }
        // element1 is under the finger and element2 under the long-press point. If the finger lies
        // after it, the selection runs from the anchor's start to the finger's end with the end
        // cursor moving; otherwise, equal starts included, from the finger's start to the anchor's
        // end with the start cursor. Setting movingCursor makes onActionUp show the menu instead
        // of clearing.
        boolean swap = element1.getStartPosition().compareTo(element2.getStartPosition()) > 0;
        if (swap) {
            ReadPosition startPosition = element1.getEndPosition();
            ReadPosition endPosition = element2.getStartPosition();
            if (startPosition == null || endPosition == null) {
                return;
            }
            selection.setEndPosition(startPosition);
            selection.setStartPosition(endPosition);
            movingCursor = currentView.getEndCursor();
        } else {
            ReadPosition startPosition = element1.getStartPosition();
            ReadPosition endPosition = element2.getEndPosition();
            if (startPosition == null || endPosition == null) {
                return;
            }
            selection.setStartPosition(startPosition);
            selection.setEndPosition(endPosition);
            movingCursor = currentView.getStartCursor();
        }
        readerView.onScrollingBack();
    }

    /**
     * Posts only when that message is not already waiting, so repeated drag events in a corner do
     * not restart the delay; the toast appears after staying there for the long-press timeout. Any
     * message for the other corner is cancelled first.
     */
    private void scheduleLongPress(boolean forward) {
        if (forward) {
            if (!handler.hasMessages(MSG_PAGE_LIMIT_RIGHT_HORIZONTAL)) {
                cancelPendingMessages();
                handler.sendEmptyMessageDelayed(MSG_PAGE_LIMIT_RIGHT_HORIZONTAL, ViewConfiguration.getLongPressTimeout());
            }
        } else {
            if (!handler.hasMessages(MSG_PAGE_LIMIT_LEFT)) {
                cancelPendingMessages();
                handler.sendEmptyMessageDelayed(MSG_PAGE_LIMIT_LEFT, ViewConfiguration.getLongPressTimeout());
            }
        }
    }

    @Override
    public void onActionUp(float x, float y) {
        Logger.d(TAG, "onActionUpInSelectionMode: x = " + x + ", y = " + y + ", mMovingCursor = " + movingCursor);
        // Null means no cursor was picked and no extension completed during this touch, so the
        // release ends the selection.
        if (movingCursor == null) {
            clearSelection();
        } else {
            showSelectionMenu();
        }
    }

    @Override
    public void onPageDrawn() {
        // Needs a pending long press and no visible menu; the flag resets only after the menu is
        // shown, so a draw without a selection leaves it pending.
        if (hasSelection() && !isMenuShowing() && menuPending) {
            Logger.d(TAG, "show selection menu on drawn");
            showSelectionMenu();
            menuPending = false;
        }
    }

    /**
     * Removes all pending messages and drops the handler; cancelPendingMessages and corner drags
     * use the handler without a check afterwards, so call this only when selection handling ends.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void openNoteEditor(TextRegion range, ReadPosition readPosition) {
        Book2 chapter = readerView.getBook();
        if (chapter == null) {
            return;
        }
        // The selection is cleared and redrawn before the editor starts, while range still holds
        // the positions passed on.
        chapter.setLastRegion(null);
        readerView.onScrollingBack();
        String progress = readerView.getBook().getProgress(readerView.getCurrentPage().getCurrentPosition());
        BookNoteActivity.startWithPositions(activity, range.getStartPosition(), range.getEndPosition(), readPosition,
                readerView.getSelectedText(range), readerView.getBook().currentChapter().getChapterName(), progress,
                readerView.getBook().getBookId(), readerView.getBook().getBookFilePath(), readerView.getProgress());
    }

    /**
     * Copies both ends of the range field by field into a new note and stores it through
     * BookNoteManager; a null range or end is skipped silently.
     */
    private void createNote(Book2 chapter, TextRegion selectionRange) {
        if (selectionRange == null) {
            return;
        }
        ReadPosition startPosition = selectionRange.getStartPosition();
        ReadPosition endPosition = selectionRange.getEndPosition();
        if (startPosition == null || endPosition == null) {
            return;
        }
        BookNoteModel bookNoteModel = new BookNoteModel();
        bookNoteModel.uid = readerView.getProgress();
        bookNoteModel.bookId = chapter.getBookId();
        bookNoteModel.bookPath = chapter.getBookFilePath();
        bookNoteModel.startChapterId = startPosition.chapterId;
        bookNoteModel.startParagraphIndex = startPosition.paragraphIndex;
        bookNoteModel.startElementIndex = startPosition.elementIndex;
        bookNoteModel.startCharIndex = startPosition.charIndex;
        bookNoteModel.endChapterId = endPosition.chapterId;
        bookNoteModel.endParagraphIndex = endPosition.paragraphIndex;
        bookNoteModel.endElementIndex = endPosition.elementIndex;
        bookNoteModel.endCharIndex = endPosition.charIndex;
        bookNoteModel.text = readerView.getSelectedText(selectionRange);
        bookNoteModel.chapterName = readerView.getBook().currentChapter().getChapterName();
        bookNoteModel.progress = readerView.getBook().getProgress(readerView.getCurrentPage().getCurrentPosition());
        BookNoteManager.getInstance().addBookSignRecord(bookNoteModel);
    }

    @Override
    public void saveNote(TextRegion selectionRange) {
        Book2 chapter = readerView.getBook();
        if (chapter == null) {
            return;
        }
        // The region is cleared after saving, even when createNote skipped a null range or end.
        createNote(chapter, selectionRange);
        chapter.setLastRegion(null);
        readerView.onScrollingBack();
    }

    @Override
    public void deleteNote(TextRegion selectionRange) {
        Book2 chapter = readerView.getBook();
        if (chapter == null) {
            return;
        }
        removeNotes(chapter, selectionRange);
        chapter.setLastRegion(null);
        readerView.onScrollingBack();
    }

    /**
     * Collects matches first and removes them afterwards, since removing inside the for-each could
     * throw ConcurrentModificationException; each note containing the region leaves both the
     * chapter list and BookNoteManager.
     */
    private void removeNotes(Book2 chapter, TextRegion selectionRange) {
        List<BookNoteModel> notes = chapter.getNotes();
        List<BookNoteModel> removed = new ArrayList<>();
        for (BookNoteModel note : notes) {
            if (note.contains(selectionRange)) {
                removed.add(note);
            }
        }
        notes.removeAll(removed);
        BookNoteManager.getInstance().removeBookSignRecords(removed);
    }

    @Override
    public void copySelection(TextRegion selectionRange) {
        Book2 chapter = readerView.getBook();
        if (chapter == null) {
            return;
        }
        String selectedText = readerView.getSelectedText(selectionRange);
        ClipboardManager clipboard = (ClipboardManager) AppUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, selectedText));
        chapter.setLastRegion(null);
        readerView.onScrollingBack();
        ToastUtil.showShort(R.string.zx_copy_hint);
    }

    @Override
    public void shareSelection(TextRegion selection) {
        Book2 chapter = readerView.getBook();
        if (chapter == null) {
            return;
        }
        // The share screen opens only for a BaseOnlineBook; other books just lose the selection.
        if (chapter instanceof BaseOnlineBook) {
            BaseOnlineBook book = (BaseOnlineBook) chapter;
            String selectedText = readerView.getSelectedText(selection);
            BookShareActivity.start(activity, selectedText, book.getBookId(), book.getName(),
                    book.getCover(), book.getAuthor(), readerView.getProgress());
        }
        chapter.setLastRegion(null);
        readerView.onScrollingBack();
    }

    @Override
    public TextRegion getSelectionAt(float x, float y) {
        // Returns the paragraph at the point on the current page, not the stored selection.
        return readerView.getCurrentPage().getParagraphAtPoint(x, y);
    }

    @Override
    public void drawSelection(TextRegion selectionRange, List<Rect> rects) {
        // Only shows the menu anchored to the given rectangles; it draws nothing itself.
        menu.show(selectionRange, rects);
    }

}
