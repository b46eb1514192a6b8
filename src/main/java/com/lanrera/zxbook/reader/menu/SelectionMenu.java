/*
 * Shows a popup above selected reader text with buttons to write a thought, mark or erase a mark,
 * copy, and share. show() works out where a thought is anchored and whether the selection already
 * has a note, then places the menu and its arrow over the selection. onClick() rebuilds a
 * normalized region from the stored selection, passes it to the ReaderController, and hides the
 * menu. setReader() must be called before show(), and onClick() depends on the selection stored by
 * an earlier successful show().
 */
package com.lanrera.zxbook.reader.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.text.BaseOnlineBook;

import java.util.List;
import java.util.Map;

/**
 * 选择文字后弹出的菜单
 */
public class SelectionMenu extends RelativeLayout implements View.OnClickListener {
    private ReaderController reader;
    private ImageView indicatorView;
    private TextView thoughtsButton;
    private TextView markButton;
    private TextView copyButton;
    private TextView shareButton;

    private TextRegion selection; // 当前选择的文字的范围
    /**
     * Aligned end position handed to the note editor; it stays null when alignment fails or lands
     * before the selection's end.
     */
    private ReadPosition thoughtPosition;
    /**
     * Whether the selection had a note at the last show(); onClick() uses it to choose between
     * deleting and saving.
     */
    private boolean marked;
    private final String tag = "SelectionMenu";

    public SelectionMenu(Context context) {
        super(context);
        initViews(context);
    }

    public SelectionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.zx_reader_selection_menu, this);
        thoughtsButton = findViewById(R.id.tv_write_thoughts);
        thoughtsButton.setOnClickListener(this);
        markButton = findViewById(R.id.tv_mark);
        markButton.setOnClickListener(this);
        copyButton = findViewById(R.id.tv_copy);
        copyButton.setOnClickListener(this);
        shareButton = findViewById(R.id.tv_share);
        shareButton.setOnClickListener(this);
        indicatorView = findViewById(R.id.iv_indicator);
    }

    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    /**
     * A null selection, reader, book or chapter makes this return without changing visibility,
     * while a missing or empty rect list hides the menu.
     */
    public void show(TextRegion selection, List<Rect> rects) {
        if (selection == null) {
            return;
        }

        if (rects == null || rects.isEmpty()) {
            hide();
            return;
        }

        if (reader == null) {
            return;
        }

        Book2 book = reader.getBook();
        if (book == null) {
            return;
        }

        Chapter chapter = reader.getBook().currentChapter();
        if (chapter == null) {
            return;
        }
        // 想法的位置：对齐后的结束位置，且不早于选择的结束位置
        thoughtPosition = null;

        ReadPosition oriPos = selection.getEndPosition();
        oriPos = chapter.normalizePosition(oriPos);
        ReadPosition alignPos = chapter.adjustPosition(oriPos);
        alignPos = chapter.normalizePosition(alignPos);
        // An aligned position that moves earlier than the normalized end is rejected, so a thought
        // never anchors before the selected text.
        if (alignPos != null && alignPos.compareTo(oriPos) >= 0) {
            thoughtPosition = alignPos;
        }
        if (thoughtPosition == null) {
            Logger.e(tag, "show: alignPos: null !!! region: " + selection);
        }

        selection.setStartPosition(selection.getStartPosition());
        selection.setEndPosition(selection.getEndPosition());
        this.selection = selection;

        // The note lookup uses normalized bounds, while the stored selection keeps the positions
        // as passed in.
        TextRegion region = new TextRegion();
        region.setStartPosition(chapter.normalizePosition(selection.getStartPosition()));
        region.setEndPosition(chapter.normalizePosition(selection.getEndPosition()));

        marked = book.hasNote(region);
        markButton.setText(marked ? "擦除" : "标记");
        Resources res = getResources();
        Drawable indicator = res.getDrawable(marked ? R.drawable.zx_ic_text_clear : R.drawable.zx_ic_text_edit);
        markButton.setCompoundDrawablesWithIntrinsicBounds(null, indicator, null, null);
        Rect firstRect = rects.get(0);
        Rect lastRect = rects.get(rects.size() - 1);
        // Horizontal midpoint of the whole selection, e.g. first.left 100 and last.right 500 give
        // 300.
        int center = (firstRect.left + lastRect.right) / 2;

        Logger.d(tag, "show: firstRect = " + firstRect + ", lastRect = " + lastRect);
        // A zero spec is MeasureSpec.UNSPECIFIED, so the measured size is the menu's natural size
        // before it is laid out at its new spot.
        measure(0, 0);
        int menuHeight = getMeasuredHeight();
        int screenWidth = DeviceUtils.getScreenRect(getContext()).width();
        int menuWidth = getMeasuredWidth();
        int minMargin = getResources().getDimensionPixelSize(R.dimen.zx_distance_8);

        Logger.d(tag, "updateMenuPosition: height = " + menuHeight);

        // The cast assumes the menu's parent is a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Puts the menu's bottom at the top of the first line but keeps it at least minMargin from
        // the top, e.g. top 40 and height 120 give -80, so minMargin is used.
        params.topMargin = Math.max(firstRect.top - menuHeight, minMargin);
        // Centers the menu on the selection and clamps it to the screen, e.g. center 900, width
        // 600, screen 1080, margin 16: min(600, 464) = 464, then max(16, 464) = 464.
        params.leftMargin = Math.max(minMargin, Math.min(center - menuWidth / 2, screenWidth - menuWidth - minMargin));
        setLayoutParams(params);

        // The arrow offset is relative to the menu's clamped left edge, so it still points at the
        // center, e.g. 900 - 20 - 464 = 416 for a 40px arrow; getWidth() is 0 before the arrow's
        // first layout.
        int indicatorMargin = center - indicatorView.getWidth() / 2 - params.leftMargin;
        indicatorMargin = Math.max(0, indicatorMargin);
        // Resolves to RelativeLayout.LayoutParams because this class extends RelativeLayout.
        LayoutParams indicatorParams = (LayoutParams) indicatorView.getLayoutParams();
        indicatorParams.leftMargin = indicatorMargin;
        indicatorView.setLayoutParams(indicatorParams);

        setVisibility(VISIBLE);

        // Share appears only when the share config allows "book_content" and the book is an online
        // book.
        if (ShareManager.getInstance().isSharePageAllowed("book_content")
                && book instanceof BaseOnlineBook) {
            shareButton.setVisibility(VISIBLE);
        } else {
            shareButton.setVisibility(GONE);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // If there is no current chapter, the click does nothing and the menu stays visible.
        Chapter chapter = reader.getBook().currentChapter();
        if (chapter == null) {
            return;
        }

        TextRegion region = new TextRegion();
        region.setStartPosition(chapter.normalizePosition(selection.getStartPosition()));
        region.setEndPosition(chapter.normalizePosition(selection.getEndPosition()));

        int id = v.getId();
        if (id == R.id.tv_write_thoughts) {
            reader.openNoteEditor(region, thoughtPosition);

            hide();
        } else if (id == R.id.tv_mark) {
            // Decides by the state captured at show() time, not by querying the book again.
            if (marked) {
                reader.deleteNote(region);
                StatsUtils.dispatchEvent("reader_clear_mark", "reader", (Map) null);
            } else {
                reader.saveNote(region);
                StatsUtils.dispatchEvent("reader_add_mark", "reader", (Map) null);
            }
            hide();
        } else if (id == R.id.tv_copy) {
            reader.copySelection(region);
            hide();
        } else if (id == R.id.tv_share) {
            reader.shareSelection(region);
            StatsUtils.dispatchEvent("click_book_content_share", "reader", (Map) null);
            hide();
        }
    }
}
