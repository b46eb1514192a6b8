/*
 * Binds one exact-match book search result. It shows whether the book is already on the user's
 * shelf, lets the user add it, and sends taps to the book's reader link or its detail link. On the
 * first bind of an item, the shelf state is looked up on an IO thread using the current user id.
 * The answer is written back onto the item (mInBookShelf, hasInit) on the main thread and then
 * applied to the add button, so later binds of the same item reuse that cached flag. Adding to the
 * shelf disables the button at once and writes a record under a loading dialog. Every subscription
 * goes into one CompositeDisposable that is cleared on recycle.
 */
package com.lanrera.zxbook.book.search.views;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.search.items.SearchBookItem;
import com.lanrera.zxbook.book.search.items.SearchResultExactBook;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.view.widget.LoadingDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SearchResultExactBookViewHolder extends SearchResultBaseViewHolder {

    ViewGroup addBookshelfLayout;
    TextView addBookshelfText;
    View readBookLayout;

    /**
     * Holds every in-flight shelf query and add request started by this holder. clear() disposes
     * them but keeps the container usable, so the next bind can add to it again.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    public SearchResultExactBookViewHolder(View itemView) {
        super(itemView);
        addBookshelfText = itemView.findViewById(R.id.tv_add_bookshelf);
        addBookshelfLayout = itemView.findViewById(R.id.rl_add_bookshelf);
        readBookLayout = itemView.findViewById(R.id.rl_read_book);
    }


    /**
     * Both bind entry points cast to SearchResultExactBook and funnel into bindExactBook, so any
     * other item type throws ClassCastException here.
     */
    @Override
    protected void bindItem(SearchBookItem item, int position) {
        SearchResultExactBook book = (SearchResultExactBook) item;
        bindExactBook(book, position);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        SearchResultExactBook book = (SearchResultExactBook) item;
        bindExactBook(book, position);
    }

    protected void bindExactBook(SearchResultExactBook book, int position) {
        // The base holder binds the shared book fields first; only the shelf button and the click
        // targets are handled below.
        super.bindItem(book, position);
        // hasInit is set only by storeInBookShelf, so a true value means an earlier query already
        // cached the answer on this item and no new lookup is needed.
        if (book.hasInit) {
            setAddButtonState(book.mInBookShelf);
        } else {
            // The user id and the existsRecord check run on the IO thread. doOnNext then stores
            // the result on the item on the main thread, before the subscriber refreshes the
            // button. A failure is only logged, so the button keeps whatever state it had, which
            // after a recycle is the disabled state.
            Disposable disposable = Observable.fromCallable(SearchResultExactBookViewHolder::loadUserId)
                    .map(userId -> queryInBookShelf(book, userId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(inShelf -> storeInBookShelf(book, inShelf))
                    .subscribe(inShelf -> onInBookShelfLoaded(book, inShelf), SearchResultExactBookViewHolder::logError);
            disposables.add(disposable);
        }

        // The listeners are replaced on every bind so that they capture the current item and
        // position rather than those of a previous binding.
        addBookshelfLayout.setOnClickListener(v -> onAddToShelfClick(book, position, v));
        readBookLayout.setOnClickListener(v -> openReader(book, position, v));
        itemView.setOnClickListener(v -> openLink(book, position, v));
    }

    private static Long loadUserId() throws Exception {
        return UserManager.getInstance().getUserId();
    }

    /**
     * The lookup uses the book id and the user id together with an empty string. Its boolean
     * result becomes the item's cached shelf flag.
     */
    private static Boolean queryInBookShelf(SearchResultExactBook book, Long userId) throws Exception {
        BookShelfManager shelfManager = BookShelfManager.getInstance();
        return shelfManager.existsRecord(book.id, "", userId);
    }

    private static void storeInBookShelf(SearchResultExactBook book, Boolean inShelf) throws Exception {
        book.mInBookShelf = inShelf;
        book.hasInit = true;
    }

    /**
     * Reads the flag from the item rather than from the parameter. The two are equal because
     * doOnNext stored the value just before this runs.
     */
    private void onInBookShelfLoaded(SearchResultExactBook book, Boolean inShelf) throws Exception {
        setAddButtonState(book.mInBookShelf);
    }

    /**
     * Only the exception message is logged, at info level; the stack trace is dropped.
     */
    private static void logError(Throwable e) throws Exception {
        Logger.i("SearchResultExactBookVH", "onBind: error! " + e.getMessage());
    }

    /**
     * The button switches to the in-shelf state before the request starts, so repeated taps cannot
     * start a second add. The listener is notified right away, without waiting for the write to
     * finish.
     */
    private void onAddToShelfClick(SearchResultExactBook book, int position, View v) {
        setAddButtonState(true);
        // The record is written in doOnNext, so the subscriber receives the user id only after
        // addRecord returns without throwing. LoadingTransformer shows the dialog from
        // createLoadingView while the request runs.
        Disposable disposable = Observable.fromCallable(SearchResultExactBookViewHolder::loadUserIdForShelf)
                .subscribeOn(Schedulers.io())
                .doOnNext(userId -> addToBookShelf(book, userId))
                .compose(new LoadingTransformer<>(this::createLoadingView))
                .subscribe(userId -> showAddedToast(v, book, userId), e -> onAddToShelfError(book, e));
        disposables.add(disposable);
        onClick(ArchClickListener.Action.ADD_TO_BOOK_SHELF, book, position);
    }

    /**
     * Restores the button from the item's flag. That flag is still false unless an earlier query
     * or a successful add set it, so a failed add re-enables the button.
     */
    private void onAddToShelfError(SearchResultExactBook book, Throwable e) throws Exception {
        logError(e);
        setAddButtonState(book.mInBookShelf);
    }

    private static Long loadUserIdForShelf() throws Exception {
        return UserManager.getInstance().getUserId();
    }

    private static void addToBookShelf(SearchResultExactBook book, Long userId) throws Exception {
        BookShelfManager shelfManager = BookShelfManager.getInstance();
        // The record is built from the item's id, name and cover URL, plus fixed values for the
        // remaining fields.
        BookShelfRecord shelfRecord = new BookShelfRecord(book.id, book.name, "", book.imageUrl, 1, Integer.MAX_VALUE);
        shelfManager.addRecord(shelfRecord, userId);
    }

    private LoadingTransformer.LoadingView createLoadingView() {
        return new LoadingDialog(itemView.getContext(), "正在加入书架..");
    }

    /**
     * The flag is set only here, on success, so a later rebind or a failed retry reflects that the
     * book was added.
     */
    private static void showAddedToast(View v, SearchResultExactBook book, Long userId) throws Exception {
        Toast.makeText(v.getContext(), R.string.zx_in_bookshelf, Toast.LENGTH_SHORT).show();
        book.mInBookShelf = true;
    }

    private void openReader(SearchResultExactBook book, int position, View v) {
        Router.handleUri(v.getContext(), Uri.parse(book.readUrl));
        onClick(ArchClickListener.Action.TO_READER, book, position);
    }

    private void openLink(SearchResultExactBook book, int position, View v) {
        Router.handleUri(v.getContext(), Uri.parse(book.linkUrl));
        onClick(ArchClickListener.Action.COMMON_ITEM_CLICK, book, position);
    }

    /**
     * View.setEnabled does not reach child views, so each direct child is toggled as well to keep
     * their enabled-state drawables in step. The label switches between the already-in-shelf and
     * add-to-shelf strings.
     */
    private void setAddButtonState(boolean inShelf) {
        addBookshelfLayout.setEnabled(!inShelf);
        int childCount = addBookshelfLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            addBookshelfLayout.getChildAt(i).setEnabled(!inShelf);
        }
        addBookshelfText.setText(addBookshelfText.getContext().getString(inShelf ? R.string.zx_already_in_bookshelf : R.string.zx_add_to_bookshelf));
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // The button is reset to the disabled in-shelf state before disposing, so a recycled view
        // never shows a stale enabled button while it waits for its next bind.
        setAddButtonState(true);
        disposables.clear();
    }
}
