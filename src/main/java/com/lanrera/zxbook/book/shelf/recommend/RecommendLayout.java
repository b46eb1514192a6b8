/*
 * Rotates recommended book titles in one text line and hides the line when none are left.
 * setRecommendData sets the candidates, and setBookRecord and its wrappers set the shelf's book
 * ids. Each change runs update(), which rebuilds the shown list without books already on the
 * shelf, keeps or resets the index, and restarts the timer. The self-reposting runnable turns to
 * the next title every INTERVAL ms only while unpaused with two or more titles. The line's
 * measured height goes to the listener only when it changes.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The line under the book shelf's top bar: names the recommended books one after another (every
 * few seconds while not paused), leaving out those already on the shelf; a tap opens the one shown.
 * The listener hears the line's height (0 when there is nothing to recommend).
 */
public class RecommendLayout extends FrameLayout {
    /**
     * Milliseconds between titles.
     */
    static final long INTERVAL = 5000;

    private final TextView textView;
    /**
     * Server entries kept after filtering: not "img", title non-empty.
     */
    private final List<BookShelfRecommendBean.DataBean> data = new ArrayList<>();
    /**
     * Replaced only inside a posted runnable, on the view's thread.
     */
    private final List<Long> shelfBookIds = new ArrayList<>();
    /**
     * Rebuilt by update(); index always points into this list.
     */
    private List<BookShelfRecommendBean.DataBean> shown = new ArrayList<>();
    private int index;
    /**
     * Starts paused, so nothing rotates until setPaused(false) or resume(true).
     */
    private boolean paused = true;
    private SignCallback listener;
    /**
     * Starts at -1 so the first report, even a height of 0, is always sent.
     */
    private int reportedHeight = -1;

    /**
     * Stops itself, without reposting, when paused or when fewer than two titles remain. For
     * example, with 3 titles, index 2 wraps to 0.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (paused || shown.size() < 2) {
                return;
            }
            index = (index + 1) % shown.size();
            showCurrent();
            postDelayed(this, INTERVAL);
        }
    };

    public RecommendLayout(Context context) {
        this(context, null);
    }

    public RecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels, above and below the text.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            BookShelfRecommendBean.DataBean current = current();
            if (current != null && !TextUtils.isEmpty(current.linkUrl)) {
                Router.handleUri(getContext(), Uri.parse(current.linkUrl));
            }
        });
        // No listener is set yet, so this only hides the empty line; reportedHeight stays -1 for
        // the first real report.
        update(true);
    }

    public void setRecommendListener(SignCallback listener) {
        this.listener = listener;
    }

    /**
     * @param data the server's recommendations (null: none); the "img" banner is not a line
     */
    public void setRecommendData(List<BookShelfRecommendBean.DataBean> data, long uid) {
        this.data.clear();
        if (data != null) {
            for (BookShelfRecommendBean.DataBean bean : data) {
                if (!"img".equals(bean.type) && !TextUtils.isEmpty(bean.title)) {
                    this.data.add(bean);
                }
            }
        }
        // New data always starts again from the first title.
        update(true);
    }

    /**
     * The books now on the shelf (may be called off the main thread).
     */
    public void setBookRecord(List<BookShelfRecord> records) {
        // The ids are gathered on the calling thread. The lists are swapped in by post() on the
        // view's thread, so update() never runs off it.
        List<Long> ids = new ArrayList<>();
        if (records != null) {
            for (BookShelfRecord record : records) {
                ids.add(record.bookId);
            }
        }
        post(() -> {
            shelfBookIds.clear();
            shelfBookIds.addAll(ids);
            // Keeps the current title unless the list shrank below the index.
            update(false);
        });
    }

    /**
     * The shelf after a sync; resetRecommend starts the line again from its first book.
     */
    public void syncRecords(boolean resetRecommend, List<BookShelfRecord> records) {
        if (resetRecommend) {
            // Applied at once; the posted update(false) keeps 0 since it is in range.
            index = 0;
        }
        setBookRecord(records);
    }

    /**
     * The shelf after books were removed from it.
     */
    public void removeRecords(List<BookShelfRecord> records) {
        setBookRecord(records);
    }

    public void resume(boolean visible) {
        setPaused(!visible);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // The pending turn is removed first, so repeated calls never stack two timers; each call
        // also restarts the full interval.
        removeCallbacks(next);
        if (!paused && shown.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }

    private BookShelfRecommendBean.DataBean current() {
        // The modulo guards a stale index between list changes.
        return shown.isEmpty() ? null : shown.get(index % shown.size());
    }

    private void update(boolean restart) {
        List<BookShelfRecommendBean.DataBean> list = new ArrayList<>();
        for (BookShelfRecommendBean.DataBean bean : data) {
            // Entries with bookId 0 name no shelf book and are always kept.
            if (bean.bookId == 0 || !shelfBookIds.contains(bean.bookId)) {
                list.add(bean);
            }
        }
        shown = list;
        if (restart || index >= shown.size()) {
            index = 0;
        }
        setVisibility(shown.isEmpty() ? GONE : VISIBLE);
        showCurrent();
        // Re-applies the current state, so a list that grows to two titles starts rotating.
        setPaused(paused);
        int height = 0;
        if (!shown.isEmpty()) {
            // Measured with unspecified specs, so a height exists before layout; it includes the 8
            // dp padding.
            textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = textView.getMeasuredHeight();
        }
        if (listener != null && height != reportedHeight) {
            reportedHeight = height;
            listener.onSign(height);
        }
    }

    private void showCurrent() {
        BookShelfRecommendBean.DataBean current = current();
        textView.setText(current == null ? "" : current.title);
    }
}
