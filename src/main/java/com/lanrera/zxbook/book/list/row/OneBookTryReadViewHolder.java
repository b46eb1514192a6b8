/*
 * Binds a OneBookTryRead to a row with a cover, an optional mark, text fields and a
 * DownloadButton. Unlike OneBookDownloadViewHolder, every status other than download, progress and
 * finished shows the read state. A button tap opens readUrl in every state except download and
 * progress. In the download state, a tap goes through startDownload, which moves the item to
 * progress and reports DOWNLOAD_BOOK with the bound position. Taps elsewhere on the row record the
 * click and open linkUrl.
 */
package com.lanrera.zxbook.book.list.row;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.book.widget.DownloadButton;
import com.lanrera.zxbook.common.router.Router;

public class OneBookTryReadViewHolder extends ArchViewHolder implements View.OnClickListener {

    private BookView bookView;
    private TextView nameView;
    private TextView markView;
    private TextView authorView;
    private TextView descView;
    private TextView categoryView;
    private TextView wordCountView;
    private TextView readCountView;
    private View markContainer;

    public OneBookTryReadViewHolder(View itemView) {
        super(itemView);
        bookView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        markView = itemView.findViewById(R.id.tv_mark);
        authorView = itemView.findViewById(R.id.tv_author);
        descView = itemView.findViewById(R.id.tv_desc);
        categoryView = itemView.findViewById(R.id.tv_category);
        wordCountView = itemView.findViewById(R.id.tv_word_count);
        readCountView = itemView.findViewById(R.id.tv_read_count);
        markContainer = itemView.findViewById(R.id.mark_view);
        downloadButton = itemView.findViewById(R.id.fl_download_read);

        downloadButton.setOnClickListener(this);

        itemView.setOnClickListener(this);
    }

    /**
     * Final: looked up once in the constructor and used by bind, onClick and startDownload.
     */
    private final DownloadButton downloadButton;
    private OneBookTryRead item;
    /**
     * Position saved at bind and sent with the download action.
     */
    private int position;

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        bind((OneBookTryRead) baseItem, position);
    }

    protected void bind(OneBookTryRead item, int position) {
        item.itemInfo.exposed();
        this.item = item;
        this.position = position;

        bookView.setImageUrl(item.imageUrl);
        bookView.setTag(item.tag);
        nameView.setText(item.name);
        // When the mark is empty or null, the whole mark container is hidden and its text is left
        // as it was.
        if (!TextUtils.isEmpty(item.mark)) {
            markView.setText(item.mark);
            markContainer.setVisibility(View.VISIBLE);
        } else {
            markContainer.setVisibility(View.GONE);
        }

        authorView.setText(item.author);
        descView.setText(item.desc);
        categoryView.setText(item.category);
        wordCountView.setText(item.wordCount);
        readCountView.setText(item.readCount);

        switch (item.status) {
            case OneBookDownload.STATUS_DOWNLOAD:
                downloadButton.showDownloadIcon();
                break;
            case OneBookDownload.STATUS_DOWNLOAD_FINISH:
                downloadButton.resetToRead();
                break;
            case OneBookDownload.STATUS_PROGRESS:
                downloadButton.showProgress(item.downloadProgress);
                break;
            default:
                // Covers STATUS_READ, STATUS_NONE and any other value. The read state takes the
                // negation of BaseItemMapper.tryAddId for the book id.
                downloadButton.showRead(!BaseItemMapper.tryAddId(item.id));
                break;
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        bookView.clearCover();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fl_download_read) {
            if (item.status == OneBookDownload.STATUS_DOWNLOAD) {
                startDownload();
            } else if (item.status != OneBookDownload.STATUS_PROGRESS) {
                Router.handleUri(v.getContext(), Uri.parse(item.readUrl));
            }
        } else {
            item.itemInfo.clicked();
            Router.handleUri(v.getContext(), Uri.parse(item.linkUrl));
        }
    }

    private void startDownload() {
        // Setting PROGRESS before reporting blocks a repeated start on the next tap, and the state
        // survives rebinding.
        item.status = OneBookDownload.STATUS_PROGRESS;
        item.downloadProgress = 0;
        downloadButton.showProgress(item.downloadProgress);
        onClick(ArchClickListener.Action.DOWNLOAD_BOOK, this.item, position);
    }
}
