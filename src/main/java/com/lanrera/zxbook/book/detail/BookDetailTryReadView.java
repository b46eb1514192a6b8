/*
 * Shows a chapter preview on the book detail page. bindData normalises the text into indented
 * paragraphs and, when the result is longer than 800 characters, shows only that prefix. The
 * button's first press expands the full text; a later press opens the reader at the chapter.
 * continueMode and fullContent carry this state from bindData into the click listener.
 */
package com.lanrera.zxbook.book.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookDetailTryReadView extends LinearLayout {

    TextView titleView;
    TextView contentView;
    TextView nextButton;
    /**
     * Normalised text, kept so a press can expand the preview to the whole chapter.
     */
    private String fullContent;
    /**
     * True while only the 800-character preview is showing.
     */
    private boolean continueMode;

    public BookDetailTryReadView(Context context) {
        this(context, null);
    }

    public BookDetailTryReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookDetailTryReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.zx_book_detail_try_read, this);
        titleView = (TextView) findViewById(R.id.tv_try_read_title);
        contentView = (TextView) findViewById(R.id.tv_try_read_content);
        nextButton = (TextView) findViewById(R.id.tv_try_read_next);
    }

    public void bindData(final BookDetailActivity activity, final long bookId, String title, String content, final long chapterId) {
        // Null or empty content hides the whole view and leaves the button listener unchanged.
        if (TextUtils.isEmpty(content)) {
            Logger.d("BookDetailTryReadView","bindData: content isEmpty");
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        String[] contentLines = content.split("\n");
        List<String> contentList = new ArrayList<>();
        for (String contentLine : contentLines) {
            // Removes every character matched by \s, including spaces between words. Full-width
            // spaces do not match \s. Lines left empty are dropped.
            String line = contentLine.replaceAll("\\s", "");
            if (!TextUtils.isEmpty(line)) {
                contentList.add(line.trim());
            }
        }
        StringBuffer contentBuffer = new StringBuffer();
        // Each paragraph is indented with two U+3000 ideographic spaces, and every paragraph after
        // the first starts on a new line. For example, lines A and B become U+3000 U+3000 A, a
        // newline, then U+3000 U+3000 B.
        for (int i = 0; i < contentList.size(); i++) {
            if (i == 0) {
                contentBuffer.append("\u3000\u3000");
            } else {
                contentBuffer.append("\n\u3000\u3000");
            }
            contentBuffer.append(contentList.get(i));
        }

        fullContent = contentBuffer.toString();
        setVisibility(VISIBLE);

        titleView.setText(title);
        // The 800-character limit counts the indents and newlines added above, not just the
        // chapter text.
        if (fullContent.length() > 800) {
            continueMode = true;
            nextButton.setText("继续阅读");
            String preview = fullContent.substring(0, 800);
            contentView.setText(preview);
        } else {
            continueMode = false;
            nextButton.setText("下一章");
            contentView.setText(fullContent);
        }

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                // The event records which action this press means before the press is acted on.
                map.put("type", continueMode ? "continue" : "next");
                StatsUtils.logAndDispatchEvent("click_detail_try_read_button", "book_detail", map);
                // In continue mode a press only expands the text, relabels the button as next
                // chapter and stops the activity's animations. A press outside continue mode opens
                // ReaderActivity at chapterId with 1 as the last argument.
                if (continueMode) {
                    continueMode = false;
                    nextButton.setText("下一章");
                    contentView.setText(fullContent);
                    activity.stopAnimations();
                } else {
                    ReaderActivity.startAtChapter(activity, bookId, chapterId, 1);
                }
            }
        });
    }
}
