/*
 * Shows up to four book covers of a shelf folder in four fixed slots inflated from one layout.
 * bindFolder fills slot n from item n of the folder's list and hides every slot beyond the list's
 * size, so items after the fourth are not shown. Each slot shows either a cover image loaded from
 * a URL or, for an item with a local path, a reset cover with the book's name and a format label
 * taken from the path's extension.
 */
package com.lanrera.zxbook.book.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

public class FolderBookView extends RelativeLayout {
    /**
     * Each slot has a frame, a cover view, a format label and a name label; the frame's visibility
     * shows or hides the whole slot.
     */
    @BindView(R.id.tv_local_first)
    TextView tvLocalFirst;
    @BindView(R.id.tv_cover_name_first)
    TextView tvCoverNameFirst;
    @BindView(R.id.fl_first)
    FrameLayout flFirst;
    @BindView(R.id.book_view_first)
    BookView mBookViewFirst;
    @BindView(R.id.tv_local_second)
    TextView tvLocalSecond;
    @BindView(R.id.tv_cover_name_second)
    TextView tvCoverNameSecond;
    @BindView(R.id.fl_second)
    FrameLayout flSecond;
    @BindView(R.id.book_view_second)
    BookView mBookViewSecond;
    @BindView(R.id.tv_local_third)
    TextView tvLocalThird;
    @BindView(R.id.tv_cover_name_third)
    TextView tvCoverNameThird;
    @BindView(R.id.fl_third)
    FrameLayout flThird;
    @BindView(R.id.book_view_third)
    BookView mBookViewThird;
    @BindView(R.id.tv_local_fourth)
    TextView tvLocalFourth;
    @BindView(R.id.tv_cover_name_fourth)
    TextView tvCoverNameFourth;
    @BindView(R.id.fl_fourth)
    FrameLayout flFourth;
    @BindView(R.id.book_view_fourth)
    BookView mBookViewFourth;

    public FolderBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's views as children, and this must
        // happen before bind can find them.
        LayoutInflater.from(context).inflate(R.layout.zx_book_group_view, this);
        ButterKnife.bind(this);
    }

    public void bindFolder(FolderListItem folderListItem) {
        // Every slot sets its visibility on each call, because the view may already hold a bind
        // from an earlier folder with more items.
        if (folderListItem.mItemList.size() > 0) {
            ListItem item = folderListItem.mItemList.get(0);
            flFirst.setVisibility(View.VISIBLE);
            bindBookCover(mBookViewFirst, item, tvLocalFirst, tvCoverNameFirst);
        } else {
            flFirst.setVisibility(View.GONE);
        }
        if (folderListItem.mItemList.size() > 1) {
            ListItem item = folderListItem.mItemList.get(1);
            flSecond.setVisibility(View.VISIBLE);
            bindBookCover(mBookViewSecond, item, tvLocalSecond, tvCoverNameSecond);
        } else {
            flSecond.setVisibility(View.GONE);
        }
        if (folderListItem.mItemList.size() > 2) {
            ListItem item = folderListItem.mItemList.get(2);
            flThird.setVisibility(View.VISIBLE);
            bindBookCover(mBookViewThird, item, tvLocalThird, tvCoverNameThird);
        } else {
            flThird.setVisibility(View.GONE);
        }
        if (folderListItem.mItemList.size() > 3) {
            ListItem item = folderListItem.mItemList.get(3);
            flFourth.setVisibility(View.VISIBLE);
            bindBookCover(mBookViewFourth, item, tvLocalFourth, tvCoverNameFourth);
        } else {
            flFourth.setVisibility(View.GONE);
        }
    }

    private void bindBookCover(BookView bookView, ListItem item, TextView tvFormat, TextView tvName) {
        // A null or empty path means no local file, so only the image URL is used and both labels
        // are hidden.
        if (TextUtils.isEmpty(item.path)) {
            bookView.setImageUrl(item.imgUrl);
            tvFormat.setVisibility(GONE);
            tvName.setVisibility(GONE);
        } else {
            // Local file: no cover image, show the name and the file extension instead
            bookView.resetCover();
            tvName.setVisibility(VISIBLE);
            tvFormat.setVisibility(VISIBLE);
            tvName.setText(item.name);
            String format = "";
            // The format is the text after the last dot, in upper case: "novel.txt" gives "TXT",
            // while a path with no dot or a trailing dot gives an empty format.
            int index = item.path.lastIndexOf('.');
            if (index > -1) {
                format = item.path.substring(index + 1).toUpperCase();
            }
            BookFormatResources.setFormatIcon(bookView, format);
            BookFormatResources.setFormatLabel(tvFormat, format);
        }
    }
}
