/*
 * Shared row for book search results. The constructor finds the cover, the text views and the
 * download button, and makes the holder the click listener of both the row and the button. Each
 * bind stores the item and position for later clicks, fills the views with fallbacks and sets the
 * button from the item's status. A button tap opens the read link or starts a download; a row tap
 * records the click and opens the item's link.
 */
package com.lanrera.zxbook.book.search.views;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.list.row.OneBookDownload;
import com.lanrera.zxbook.book.search.items.SearchBookItem;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.book.widget.DownloadButton;
import com.lanrera.zxbook.common.router.Router;

public abstract class SearchResultBaseViewHolder<T extends SearchBookItem> extends ArchViewHolder implements View.OnClickListener {
    protected BookView bookView;
    protected TextView nameView;
    protected TextView authorView;
    protected TextView descView;
    protected TextView wordCountView;
    protected DownloadButton downloadButton;
    /**
     * These hold the last bound item and position; onClick and startDownload read them, so a click
     * needs a prior bind.
     */
    protected T item;
    protected int position;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((T) item, position);
    }

    public SearchResultBaseViewHolder(View convertView) {
        super(convertView);
        bookView = convertView.findViewById(R.id.book_view);
        nameView = convertView.findViewById(R.id.tv_name);
        authorView = convertView.findViewById(R.id.tv_author);
        descView = convertView.findViewById(R.id.tv_desc);
        wordCountView = convertView.findViewById(R.id.tv_word_count);
        downloadButton = convertView.findViewById(R.id.download_button);
        convertView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    protected void bindItem(T item, int position) {
        if (item.itemInfo != null) {
            item.itemInfo.exposed();
        }
        this.item = item;
        this.position = position;
        // An empty imageUrl falls back to coverUrl, and below, an empty desc falls back to
        // shortDesc.
        String imageUrl = TextUtils.isEmpty(item.imageUrl) ? item.coverUrl : item.imageUrl;
        bookView.setImageUrl(imageUrl);
        bookView.setTag(item.tag);
        nameView.setText(item.name);
        authorView.setText(item.author);
        String desc = TextUtils.isEmpty(item.desc) ? item.shortDesc : item.desc;
        descView.setText(desc);
        wordCountView.setText(item.wordCount);
        // STATUS_NONE hides the button; the chain below then picks its look, and any status it
        // does not list also hides it.
        downloadButton.setVisibility(item.status == OneBookDownload.STATUS_NONE ? View.GONE : View.VISIBLE);
        if (item.status == OneBookDownload.STATUS_READ) {
            downloadButton.showReadIcon();
        } else if (item.status == OneBookDownload.STATUS_DOWNLOAD_FINISH) {
            downloadButton.resetToRead();
        } else if (item.status == OneBookDownload.STATUS_DOWNLOAD) {
            downloadButton.showDownloadIcon();
        } else if (item.status == OneBookDownload.STATUS_PROGRESS) {
            downloadButton.showProgress(item.downloadProgress);
        } else {
            downloadButton.hide();
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Clears the cover so a recycled row does not show the previous book's image.
        bookView.clearCover();
    }

    @Override
    public void onClick(View view) {
        // Button taps return early, so they neither count as an item click nor open linkUrl;
        // statuses other than read and download do nothing.
        if (view.getId() == R.id.download_button) {
            if (item.status == OneBookDownload.STATUS_READ) {
                Uri uri = Uri.parse(item.readUrl);
                Router.handleUri(view.getContext(), uri);
            } else if (item.status == OneBookDownload.STATUS_DOWNLOAD) {
                startDownload();
            }
            return;
        }
        if (item.itemInfo != null) {
            item.itemInfo.clicked();
        }
        Uri uri = Uri.parse(item.linkUrl);
        Router.handleUri(view.getContext(), uri);
    }

    private void startDownload() {
        // Status and progress are written to the item itself, so a later bind shows progress from
        // 0 and a second tap no longer matches STATUS_DOWNLOAD.
        item.status = OneBookDownload.STATUS_PROGRESS;
        item.downloadProgress = 0;
        downloadButton.showProgress(item.downloadProgress);
        onClick(ArchClickListener.Action.DOWNLOAD_BOOK, item, position);
    }
}
