/*
 * Shows a chapter-level progress panel for the reader. The seek bar position is a chapter index
 * from 0 up to the book's last chapter index. show() loads the book's read position into the bar
 * and fills in the title, the page count within the chapter and the whole-book progress. Dragging
 * the bar previews a chapter's name and book progress in onProgressChanged, and releasing it jumps
 * there in onStopTrackingTouch. The previous and next labels step one chapter, move the bar and
 * save progress; each jump reveals a cancel icon that snaps the bar back to the reader's current
 * chapter. setReader must be called before show, refresh or any click, because those paths use the
 * controller without a null check.
 */
package com.lanrera.zxbook.reader.menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.OrientationLinearLayout;

public class ProgressMenu extends OrientationLinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final String tag = "ProgressMenu";
    @BindView(R.id.iv_cancel_portrait)
    ImageView mIvCancel;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_chapter_progress)
    TextView mTvChapterProgress;
    @BindView(R.id.tv_book_progress)
    TextView mTvBookProgress;
    @BindView(R.id.tv_previous_chapter)
    TextView mTvPreviousChapter;
    @BindView(R.id.tv_next_chapter)
    TextView mTvNextChapter;
    @BindView(R.id.sb_progress)
    SeekBar mSbProgress;

    /**
     * Supplies the book, the current position, navigation and progress saving; set through
     * setReader.
     */
    private ReaderController reader;

    public ProgressMenu(Context context) {
        super(context);
        initView(context);
    }

    public ProgressMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setReader(ReaderController controller) {
        reader = controller;
    }

    /**
     * Inflates the layout into this view and binds the annotated fields, so the fields exist only
     * after ButterKnife.bind returns; applyPadding reads them right after.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.zx_layout_reader_menu_progress, this);
        ButterKnife.bind(this);
        setLayoutTransition(null);
        applyPadding();
    }

    /**
     * Applies the current reader theme's colors to the texts, the cancel icon, the seek bar
     * drawable and the background. show calls it again, so a theme change made while the menu was
     * hidden is picked up.
     */
    public void applyPadding() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        mTvTitle.setTextColor(theme.getBorderAlpha102());
        mTvChapterProgress.setTextColor(theme.getBorderAlpha51());
        mTvBookProgress.setTextColor(theme.getBorderAlpha51());
        ImageUtils.setBackgroundTint(mIvCancel, theme.getPageBackgroundColor());
        // The old progress drawable's bounds are saved and copied onto the new one, so the swapped
        // drawable keeps the bar's current size and position instead of its own initial bounds.
        Rect bounds = mSbProgress.getProgressDrawable().getBounds();
        mSbProgress.setProgressDrawable(ResourceUtil.getDrawable(theme.getSeekBarProgressRes()));
        mSbProgress.getProgressDrawable().setBounds(bounds);
        setBackgroundColor(theme.getTitleColor());
    }

    /**
     * Dims the previous label with the subtle color at the first chapter and the next label at the
     * last, judged from the bar position; a one-chapter book dims both. Example: with 10 chapters
     * the max is 9, so progress 9 dims next while previous keeps the normal color.
     */
    private void updateChapterTextColor() {
        Book2 book = reader.getBook();
        if (book == null) {
            Logger.e(tag, "updateChapterTextViewColor book null");
            return;
        }
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();

        if (book.getChapters().size() == 1 || mSbProgress.getProgress() == 0) {
            mTvPreviousChapter.setTextColor(theme.getSubtleTextColor());
        } else {
            mTvPreviousChapter.setTextColor(theme.getBorderAlpha51());
        }

        if (book.getChapters().size() == 1 || mSbProgress.getProgress() == mSbProgress.getMax()) {
            mTvNextChapter.setTextColor(theme.getSubtleTextColor());
        } else {
            mTvNextChapter.setTextColor(theme.getBorderAlpha51());
        }
    }

    public void show() {
        Book2 book = reader.getBook();
        if (book == null) {
            Logger.e("show: book == null");
            return;
        }
        ReadPosition position = book.getReadPosition();
        // The max is set before the progress because SeekBar clamps progress to the current max.
        // With the default max of 100, a read position in chapter 150 would otherwise land at 100.
        mSbProgress.setMax(book.getLastChapterIndex());
        mSbProgress.setProgress(book.chapterIndexOf(position));
        mSbProgress.setOnSeekBarChangeListener(this);

        applyPadding();

        updateTexts();
    }

    /**
     * Fills the texts from the book's saved read position, not from the bar, so they show where
     * the reader is even while the bar points elsewhere. Stops without touching any view when the
     * book or its current chapter is missing.
     */
    private void updateTexts() {
        Book2 book = reader.getBook();
        if (book == null) {
            Logger.e("show: book == null");
            return;
        }
        Chapter chapter = book.currentChapter();
        if (chapter == null) {
            Logger.e("onShow: currentChapter == null");
            return;
        }
        String chapterTitle = chapter.getChapterName();
        ReadPosition readPosition = book.getReadPosition();
        String progressDesc = book.getProgress(readPosition);
        mTvTitle.setText(chapterTitle);

        int total = chapter.getPages().size();
        // The page index is zero-based, so one is added for display: the fifth of 12 pages shows
        // as 5/12.
        int current = chapter.findPageIndex(readPosition) + 1;
        mTvChapterProgress.setText("本章 " + current + "/" + total);
        mTvBookProgress.setText("全书 " + progressDesc);

        updateChapterTextColor();
    }

    @OnClick({R.id.tv_previous_chapter, R.id.tv_next_chapter, R.id.iv_cancel_portrait})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.tv_previous_chapter) {
            StatsUtils.trackReaderEvent("click_to_previous_chapter");
            goToPreviousChapter();
        } else if (id == R.id.tv_next_chapter) {
            StatsUtils.trackReaderEvent("click_to_next_chapter");
            goToNextChapter();
        } else if (id == R.id.iv_cancel_portrait) {
            // The cancel icon does not navigate. It moves the bar back to the chapter of the
            // reader's current position, which through onProgressChanged also resets the previewed
            // title and book progress, and then hides itself until the next jump.
            ReadPosition currentPosition = reader.getCurrentPosition();
            Book2 book = reader.getBook();
            if (currentPosition != null && book != null) {
                int index = book.chapterIndexOf(currentPosition);
                mSbProgress.setProgress(index);
                mIvCancel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs for both user drags and programmatic setProgress calls, since fromUser is not checked.
     * Only previews the chapter under the bar (its name and the book progress at its start); the
     * page counter and label colors stay unchanged. An index with no chapter is ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (reader == null) {
            Logger.d("onProgressChanged: mReader == null");
            return;
        }

        Book2 book = reader.getBook();
        if (book == null) {
            Logger.d("onProgressChanged: book == null");
            return;
        }
        Chapter chapter = book.getChapter(progress);
        if (chapter == null) {
            return;
        }
        String chapterName = chapter.getChapterName();
        ReadPosition position = book.getChapterStartPosition(progress);
        String progressDesc = book.getProgress(position);
        mTvTitle.setText(chapterName);
        mTvBookProgress.setText("全书 " + progressDesc);
    }

    /**
     * Nothing happens on touch start; the preview comes from onProgressChanged and the jump from
     * onStopTrackingTouch.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    private void goToNextChapter() {
        Book2 book = reader.getBook();
        if (book == null) {
            Logger.d("onProgressChanged: book == null");
            return;
        }
        int index = mSbProgress.getProgress();

        // At the bar's end or in a one-chapter book nothing moves, nothing is saved and the cancel
        // icon stays as it was.
        if (index == mSbProgress.getMax() || book.getChapters().size() == 1) {
            return;
        }
        Chapter chapter = book.nextChapter();
        if (chapter != null) {
            // The bar index is recomputed from the returned chapter's start position instead of
            // being incremented, and it is applied only while it is within the max.
            index = book.chapterIndexOf(chapter.getStartPosition());
            if (index <= mSbProgress.getMax()) {
                mSbProgress.setProgress(index);
            }

            ReadPosition position = chapter.getStartPosition();
            reader.gotoPosition(position);
        }
        // Saving and revealing the cancel icon run whether or not a chapter was returned.
        reader.saveReadProgress();
        mIvCancel.setVisibility(View.VISIBLE);
    }

    private void goToPreviousChapter() {
        Book2 book = reader.getBook();
        if (book == null) {
            Logger.d(tag, "onProgressChanged: book == null");
            return;
        }
        int index = mSbProgress.getProgress();

        // Lower-bound mirror of goToNextChapter: no move at chapter 0 or in a one-chapter book.
        if (index == 0 || book.getChapters().size() == 1) {
            return;
        }
        Chapter chapter = book.previousChapter();
        if (chapter != null) {
            index = book.chapterIndexOf(chapter.getStartPosition());
            // A negative index leaves the bar where it is, while the reader still moves to the
            // chapter start.
            if (index >= 0) {
                mSbProgress.setProgress(index);
            }

            ReadPosition position = chapter.getStartPosition();
            reader.gotoPosition(position);
        }
        reader.saveReadProgress();
        mIvCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the actual jump when the drag ends: the reader moves to the start of the chapter under
     * the bar and progress is saved. The stat event is recorded before the null checks, so it
     * counts even when no jump happens.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        StatsUtils.trackReaderEvent("drag_progress_change_chapter");
        int progress = seekBar.getProgress();
        if (reader == null) {
            Logger.d("onProgressChanged: mReader == null");
            return;
        }

        Book2 book = reader.getBook();
        if (book == null) {
            Logger.d("onProgressChanged: book == null");
            return;
        }

        ReadPosition position = book.getChapterStartPosition(progress);
        reader.gotoPosition(position);
        reader.saveReadProgress();
        mIvCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the texts and label colors from the read position without moving the bar, unlike
     * show.
     */
    public void refresh() {
        updateTexts();
    }
}
