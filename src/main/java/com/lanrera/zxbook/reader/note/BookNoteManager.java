/*
 * Keeps one process-wide note store on top of the DAO from AppDatabase. The basic mutators make a
 * single DAO call and then pass the affected models through the dispatcher to every registered
 * BookNoteChangedListener, while the query methods return DAO results unchanged. Sign records are
 * stamped with mark and timestamps on the caller's thread and then written on an RxJava io thread,
 * so listeners can be called from that thread too. syncRecords moves records kept under uid -1 to
 * the logged-in uid. Guest records that equal one of the user's records, ignoring uid, are handed
 * to addNotes instead. The listener list is a plain ArrayList shared by the register methods and
 * the dispatcher, with no locking.
 */
package com.lanrera.zxbook.reader.note;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.ReadPosition;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BookNoteManager {
    private static final String TAG = "BookNoteManager";
    /**
     * Created eagerly when the class loads, and the dao field is initialised at the same time, so
     * AppDatabase.getInstance() must already work the first time this class is used.
     */
    private static final BookNoteManager instance = new BookNoteManager();
    /**
     * ArrayList iterators are fail-fast, so adding or removing a listener while a dispatch loop
     * runs throws ConcurrentModificationException. That includes a listener removing itself from
     * inside its own callback.
     */
    private List<BookNoteChangedListener> listeners = new ArrayList<>();
    /**
     * Every mutator notifies through this single fan-out. Listeners are called in registration
     * order and all of them receive the same varargs array, so one listener changing the array is
     * visible to the next.
     */
    private final BookNoteChangedListener dispatcher = new BookNoteChangedListener() {
        @Override
        public void onNoteAdded(BookNoteModel... bookNoteModel) {
            for (BookNoteChangedListener listener : listeners) {
                listener.onNoteAdded(bookNoteModel);
            }
        }

        @Override
        public void onNoteUpdated(BookNoteModel... bookNoteModel) {
            for (BookNoteChangedListener listener : listeners) {
                listener.onNoteUpdated(bookNoteModel);
            }
        }

        @Override
        public void onNoteRemoved(BookNoteModel... bookNoteModel) {
            for (BookNoteChangedListener listener : listeners) {
                listener.onNoteRemoved(bookNoteModel);
            }
        }
    };

    /**
     * Handed to List.toArray so that it allocates a BookNoteModel[] of the list's size. Sharing
     * one instance is harmless because a zero-length array can never be written to.
     */
    private BookNoteModel[] emptyArray = new BookNoteModel[0];
    private BookNoteDao dao = AppDatabase.getInstance().getNoteDao();

    private BookNoteManager() {
    }

    public static BookNoteManager getInstance() {
        return instance;
    }

    public void addNote(BookNoteModel bookNoteModel) {
        dao.deleteNote(bookNoteModel);
        dispatcher.onNoteRemoved(bookNoteModel);
    }

    public void addNotes(List<BookNoteModel> bookNoteModels) {
        dao.replaceNotes(bookNoteModels);
        // An empty list becomes a zero-length array, so listeners still get an onNoteRemoved call
        // with no models.
        dispatcher.onNoteRemoved(bookNoteModels.toArray(emptyArray));
    }

    /**
     * The generated id is written back onto the model before listeners are told, so onNoteAdded
     * sees the stored id. The same id is returned to insertNewNote.
     */
    private long insertNote(BookNoteModel model) {
        long id = dao.addNote(model);
        model.id = id;
        dispatcher.onNoteAdded(model);
        return id;
    }


    public void updateNote(BookNoteModel model) {
        // The timestamp is set before the DAO call, so the stored row and the listeners both see
        // the new modifyTime.
        model.modifyTime = System.currentTimeMillis();
        dao.updateNote(model);
        dispatcher.onNoteUpdated(model);
    }

    public void updateNotes(List<BookNoteModel> bookNoteModels) {
        dao.insertNotes(bookNoteModels);
        // As with addNotes, an empty list still fires onNoteUpdated with a zero-length array.
        dispatcher.onNoteUpdated(bookNoteModels.toArray(emptyArray));
    }

    public List<BookNoteModel> queryNotes(long uid, long bookId, String bookFilePath) {
        return dao.getNotes(uid, bookId, bookFilePath);
    }

    public List<BookNoteModel> queryNotesInChapter(long uid, long bookId, String bookFilePath, long chapterId) {
        return dao.getNotesByChapter(uid, bookId, bookFilePath, chapterId);
    }

    /**
     * position must not be null. Its chapter, paragraph, element and character indexes are passed
     * to the DAO in that order.
     */
    public List<BookNoteModel> queryNotesAtPosition(long uid, long bookId, String bookFilePath, ReadPosition position) {
        return dao.getNotesInRange(uid, bookId, bookFilePath,
                position.chapterId, position.paragraphIndex, position.elementIndex, position.charIndex);
    }

    public void reloadNotes(long uid, long bookId, String bookFilePath) {
        // Deletes all of the book's notes (the note list's clear all): queries them and hands them
        // to addNotes, which deletes them and reports them as removed.
        addNotes(queryNotes(uid, bookId, bookFilePath));
    }

    public List<BookNoteModel> getBookSignRecords(long uid, Book2 book) {
        List<BookNoteModel> bookSignRecords = dao.removeNotes(uid, book.getBookId(), book.getBookFilePath());
        Logger.d(TAG, "getBookSignRecords: bookSignRecords = " + bookSignRecords);
        return bookSignRecords;
    }

    /**
     * mark and both timestamps are set on the calling thread, so the caller sees them at once. The
     * id only arrives later, once insertNote runs on the io thread.
     */
    public void addBookSignRecord(BookNoteModel bookNoteModel) {
        bookNoteModel.mark = true;
        bookNoteModel.createTime = System.currentTimeMillis();
        bookNoteModel.modifyTime = bookNoteModel.createTime;
        // 数据库插入操作在子线程执行
        Observable.just(bookNoteModel)
                .doOnNext(new Consumer<BookNoteModel>() {
                    @Override
                    public void accept(BookNoteModel bookNoteModel) throws Exception {
                        Logger.d(TAG, "addBookSignRecord: bookNoteModel = " + bookNoteModel);
                        // Runs on an io scheduler thread, so the onNoteAdded listeners for this
                        // insert are called off the main thread.
                        insertNote(bookNoteModel);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    public void removeBookSignRecords(List<BookNoteModel> bookSignRecords) {
        // 数据库删除操作在子线程执行
        Observable.just(bookSignRecords)
                .doOnNext(new Consumer<List<BookNoteModel>>() {
                    @Override
                    public void accept(List<BookNoteModel> bookSignRecords) throws Exception {
                        Logger.d(TAG, "removeBookSignRecords: bookSignRecords = " + bookSignRecords);
                        // deleteNotes, and therefore the listener callbacks it triggers, run here
                        // on an io thread.
                        deleteNotes(bookSignRecords);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * 登录后同步未登录时的记录：
     * 与当前用户已有记录不冲突的记录改为当前 uid，
     * 冲突的未登录记录被删除
     */
    public void syncRecords(long uid) {
        // uid -1 is where records made without a login are stored; ReadRecommendActivity uses the
        // same -1 when there is no user.
        List<BookNoteModel> uid2Records = dao.getNotesByUid(-1);
        Logger.d("syncRecord: uid = " + uid + ", noLoginRecords = " + uid2Records);
        if (uid2Records == null || uid2Records.isEmpty()) {
            return;
        }
        List<BookNoteModel> loginUidRecords = dao.getNotesByUid(uid);
        Logger.d("syncRecord: uid = " + uid + ", loginRecords = " + loginUidRecords);
        List<BookNoteModel> syncRecords = new ArrayList<>();
        // Example: guest records A and B, and the user already has A2 where A2.equalsIgnoreUid(A).
        // B gets the new uid and goes into syncRecords, while A stays behind as a conflict.
        for (BookNoteModel record : uid2Records) {
            if (!hasEquivalentNote(loginUidRecords, record)) {
                record.uid = uid;
                syncRecords.add(record);
            }
        }

        Logger.d("syncRecord: uid = " + uid + ", syncRecords = " + syncRecords);
        // Called even when syncRecords is empty, so listeners can get an empty onNoteUpdated.
        updateNotes(syncRecords);

        // removeAll takes out the objects that were moved, leaving only the conflicting guest
        // records in uid2Records.
        uid2Records.removeAll(syncRecords);
        Logger.d("remove conflict records: " + uid2Records);
        if (!uid2Records.isEmpty()) {
            addNotes(uid2Records);
        }
    }

    /**
     * A linear scan per record, so syncing costs the number of guest records times the number of
     * user records. A null or empty user list means no conflict.
     */
    private boolean hasEquivalentNote(List<BookNoteModel> books, BookNoteModel book) {
        if (books == null || books.isEmpty()) {
            return false;
        }
        for (BookNoteModel temp : books) {
            if (temp.equalsIgnoreUid(book)) {
                return true;
            }
        }
        return false;
    }

    public long insertNewNote(BookNoteModel model) {
        // A null model returns -1 without touching the DAO or notifying listeners.
        if (model == null) {
            return -1;
        }
        model.createTime = System.currentTimeMillis();
        model.modifyTime = model.createTime;
        model.mark = true;
        return insertNote(model);
    }

    /**
     * Splits the input by isNote(). Entries that are not notes are handed to addNotes. Notes keep
     * their row, get mark cleared and are passed to updateNotes. Null entries are skipped, and
     * both calls run even when their list is empty. Returns false only for a null list.
     */
    public boolean deleteNotes(List<BookNoteModel> list) {
        if (list == null) {
            return false;
        }
        ArrayList<BookNoteModel> deleteList = new ArrayList<>();
        ArrayList<BookNoteModel> singleClickList = new ArrayList<>();
        for (BookNoteModel model : list) {
            if (model == null) {
                continue;
            }
            if (!model.isNote()) {
                deleteList.add(model);
            } else {
                model.mark = false;
                singleClickList.add(model);
            }
        }
        addNotes(deleteList);
        updateNotes(singleClickList);
        return true;
    }

    public void addBookNoteChangedListener(BookNoteChangedListener listener) {
        listeners.add(listener);
    }

    public void removeBookNoteChangedListener(BookNoteChangedListener listener) {
        listeners.remove(listener);
    }

    public interface BookNoteChangedListener {
        void onNoteAdded(BookNoteModel... bookNoteModel);

        void onNoteUpdated(BookNoteModel... bookNoteModel);

        void onNoteRemoved(BookNoteModel... bookNoteModel);
    }
}
