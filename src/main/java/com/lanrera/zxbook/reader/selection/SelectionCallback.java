/*
 * Contract between the reader's touch handling and the selection logic: press, drag and release
 * events, queries about the selection and menu, and note, copy and share actions on a selected
 * TextRegion.
 */
package com.lanrera.zxbook.reader.selection;

import android.graphics.Rect;

import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;

import java.util.List;

public interface SelectionCallback {
    boolean isMenuShowing();

    void dismissMenu();

    void onLongPress(float x, float y);

    boolean hasSelection();

    void clearSelection();

    void startSelection(float x, float y);

    /**
     * In SelectionHelper, true extends from the long-press point and false moves the cursor picked
     * in startSelection.
     */
    void onCursorDrag(float x, float y, boolean moveOrExtend);

    void onActionUp(float x, float y);

    void openNoteEditor(TextRegion region, ReadPosition position);

    void saveNote(TextRegion region);

    void deleteNote(TextRegion region);

    void copySelection(TextRegion region);

    void shareSelection(TextRegion region);

    void onPageDrawn();

    TextRegion getSelectionAt(float x, float y);

    void drawSelection(TextRegion elementAt, List<Rect> rects);
}
