/*
 * Connects a ProgressMenu to the views inside a given source view. The constructor looks up each
 * required view by id, casts it and assigns it to the matching field. Clicks on the cancel icon
 * and on the previous and next labels are routed to onViewClicked. These three clickable views are
 * kept in fields so unbind can detach their listeners. unbind may run once; a second call throws.
 */
package com.lanrera.zxbook.reader.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ProgressMenu_ViewBinding implements Unbinder {
    /**
     * The menu being bound; unbind sets it to null, which marks the bindings as cleared.
     */
    private ProgressMenu target;

    private View cancelView;
    private View previousChapterView;
    private View nextChapterView;

    public ProgressMenu_ViewBinding(final ProgressMenu target, View source) {
        this.target = target;

        View view;
        // A missing view makes the lookup throw, and the description string names the field and
        // method that needed it in the error message.
        view = Utils.findRequiredView(source, R.id.iv_cancel_portrait, "field 'mIvCancel' and method 'onViewClicked'");
        target.mIvCancel = Utils.castView(view, R.id.iv_cancel_portrait, "field 'mIvCancel'", ImageView.class);
        cancelView = view;
        // The debouncing listener drops a click that arrives before the previous one has finished
        // being handled on the main thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvChapterProgress = Utils.findRequiredViewAsType(source, R.id.tv_chapter_progress, "field 'mTvChapterProgress'", TextView.class);
        target.mTvBookProgress = Utils.findRequiredViewAsType(source, R.id.tv_book_progress, "field 'mTvBookProgress'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_previous_chapter, "field 'mTvPreviousChapter' and method 'onViewClicked'");
        target.mTvPreviousChapter = Utils.castView(view, R.id.tv_previous_chapter, "field 'mTvPreviousChapter'", TextView.class);
        previousChapterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_next_chapter, "field 'mTvNextChapter' and method 'onViewClicked'");
        target.mTvNextChapter = Utils.castView(view, R.id.tv_next_chapter, "field 'mTvNextChapter'", TextView.class);
        nextChapterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mSbProgress = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'mSbProgress'", SeekBar.class);
    }

    @Override
    public void unbind() {
        ProgressMenu target = this.target;
        // The target is read and cleared first, so a repeated unbind fails at once instead of
        // clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvCancel = null;
        target.mTvTitle = null;
        target.mTvChapterProgress = null;
        target.mTvBookProgress = null;
        target.mTvPreviousChapter = null;
        target.mTvNextChapter = null;
        target.mSbProgress = null;

        // Listeners are removed from the stored views, which remain in the layout, so clicks on
        // them no longer reach the unbound menu.
        cancelView.setOnClickListener(null);
        cancelView = null;
        previousChapterView.setOnClickListener(null);
        previousChapterView = null;
        nextChapterView.setOnClickListener(null);
        nextChapterView = null;
    }
}
