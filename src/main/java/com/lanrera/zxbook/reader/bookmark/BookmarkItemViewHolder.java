/*
 * Binds a BookmarkItem to one list row: it fills the text views, picks the icon from the item's
 * catalog style and colors the text from the reader's current theme. Taps and long presses are
 * forwarded as BOOKMARK_ITEM_CLICK and BOOKMARK_ITEM_LONG_CLICK actions, which BookmarkFragment
 * handles.
 */
package com.lanrera.zxbook.reader.bookmark;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;

public class BookmarkItemViewHolder extends ArchViewHolder {

    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_chapter_name)
    TextView tvChapterName;
    @BindView(R.id.iv_bookmark)
    ImageView ivBookmark;

    public BookmarkItemViewHolder(View root) {
        super(root);
        ButterKnife.bind(this, root);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        BookmarkItem bookmarkItem = (BookmarkItem) item;
        tvContent.setText(bookmarkItem.mBookmarkText);
        tvProgress.setText(bookmarkItem.mProgress);
        tvTime.setText(bookmarkItem.mTime);
        tvChapterName.setText(bookmarkItem.mChapterName);
        ivBookmark.setImageResource(bookmarkItem.mCatalogTheme.getBookmarkIcon());

        // Listeners are set again on every bind, so a recycled row reports its new item and
        // position.
        itemView.setOnLongClickListener(v -> onItemLongClick(bookmarkItem, position, v));
        itemView.setOnClickListener(v -> onItemClick(bookmarkItem, position, v));
        bindThemeColors();
    }

    /**
     * Returning true consumes the long press, so Android does not also deliver a normal click.
     */
    private boolean onItemLongClick(BookmarkItem data, int index, View view) {
        onClick(ArchClickListener.Action.BOOKMARK_ITEM_LONG_CLICK, data, index);
        return true;
    }

    private void onItemClick(BookmarkItem data, int index, View view) {
        onClick(ArchClickListener.Action.BOOKMARK_ITEM_CLICK, data, index);
    }

    /**
     * Text colors come from ReadingConfig's theme, not from the item's catalog style: content uses
     * the progress color and the other three fields the selected-icon color.
     */
    private void bindThemeColors() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        tvContent.setTextColor(theme.getProgressColor());
        tvProgress.setTextColor(theme.getSelectedIconColor());
        tvTime.setTextColor(theme.getSelectedIconColor());
        tvChapterName.setTextColor(theme.getSelectedIconColor());
    }
}
