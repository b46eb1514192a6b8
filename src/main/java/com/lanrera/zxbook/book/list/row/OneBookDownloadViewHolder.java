/*
 * Binds a OneBookDownload to a row with a cover, text fields and a DownloadButton whose look
 * follows the item's status. The row and the button share one click listener, and onClick tells
 * them apart by view id: the row records the click and opens linkUrl, while the button either
 * opens readUrl or starts a download. startDownload moves the item itself into the progress state.
 * It then reports DOWNLOAD_BOOK through the ArchViewHolder click overload, using the position
 * saved at bind.
 */
package com.lanrera.zxbook.book.list.row;

import android.net.Uri;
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

public class OneBookDownloadViewHolder extends ArchViewHolder implements View.OnClickListener {

    private BookView bookView;
    private TextView authorView;
    private TextView nameView;
    private TextView wordCountView;
    private TextView descView;
    private DownloadButton downloadButton;

    public OneBookDownloadViewHolder(View itemView) {
        super(itemView);
        bookView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        authorView = itemView.findViewById(R.id.tv_author);
        descView = itemView.findViewById(R.id.tv_desc);
        wordCountView = itemView.findViewById(R.id.tv_word_count);
        downloadButton = itemView.findViewById(R.id.download_button);

        itemView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    private OneBookDownload item;
    /**
     * Adapter position saved at bind and passed on with the download action.
     */
    private int position;

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        bind((OneBookDownload) baseItem, position);
    }

    protected void bind(OneBookDownload item, int position) {
        item.itemInfo.exposed();
        this.item = item;
        this.position = position;

        bookView.setImageUrl(item.imageUrl);
        bookView.setTag(item.tag);
        nameView.setText(item.name);
        authorView.setText(item.author);
        descView.setText(item.desc);
        wordCountView.setText(item.wordCount);
        // STATUS_NONE takes the button out of the layout. None of the branches below match it
        // either, so it also reaches hide().
        downloadButton.setVisibility(item.status == OneBookDownload.STATUS_NONE ? View.GONE : View.VISIBLE);
        if (item.status == OneBookDownload.STATUS_READ){
            // The button's read state takes the negation of BaseItemMapper.tryAddId for this
            // book's id.
            downloadButton.showRead(!BaseItemMapper.tryAddId(item.id));
        } else if (item.status == OneBookDownload.STATUS_DOWNLOAD_FINISH){
            downloadButton.resetToRead();
        } else if (item.status == OneBookDownload.STATUS_DOWNLOAD){
            downloadButton.showDownloadIcon();
        } else if (item.status == OneBookDownload.STATUS_PROGRESS){
            downloadButton.showProgress(item.downloadProgress);
        }else{
            downloadButton.hide();
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        bookView.clearCover();
    }

    @Override
    public void onClick(View v) {
        // A button tap only acts in STATUS_READ and STATUS_DOWNLOAD. Progress and finished states
        // ignore it.
        if (v.getId() == R.id.download_button){
            if (item.status == OneBookDownload.STATUS_READ){
                Router.handleUri(v.getContext(), Uri.parse(item.readUrl));
            } else if (item.status == OneBookDownload.STATUS_DOWNLOAD){
                startDownload();
            }
        } else{
            item.itemInfo.clicked();
            Router.handleUri(v.getContext(), Uri.parse(item.linkUrl));
        }
    }

    private void startDownload(){
        // Writing PROGRESS into the item turns a second tap into a no-op. It also lets a later
        // rebind show progress instead of the download icon.
        item.status = OneBookDownload.STATUS_PROGRESS;
        item.downloadProgress = 0;
        downloadButton.showProgress(item.downloadProgress);
        onClick(ArchClickListener.Action.DOWNLOAD_BOOK, this.item, position);
    }
}
