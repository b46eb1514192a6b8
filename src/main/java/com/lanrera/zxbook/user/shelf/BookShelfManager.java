/*
 * Keeps the user's bookshelf in a local database table and mirrors it to a server through one
 * eagerly created singleton. Most writes run on a private single-thread scheduler: additions and
 * edits set a row's status to 1, deletions of server-backed books set status 2, and
 * uploadAddedBooks and uploadDeletedBooks push those rows and then mark them 0 or remove them.
 * syncBookShelf uploads pending changes first, then replaces the local synced rows with the
 * server's list. Registered BookShelfRecordHandler listeners hear about changes, mostly on the
 * main thread, and network and login changes trigger uploads or a full sync.
 */
package com.lanrera.zxbook.user.shelf;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.common.assistant.MzCardService;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalTextChapter;
import com.lanrera.zxbook.reader.model.text.BaseOnlineBook;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.EmptySubscriber;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.schedulers.SingleScheduler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 书架管理
 */
public class BookShelfManager implements NetworkManager.NetworkChangeListener, UserChangeListener {

    /**
     * Created at class load, so the constructor's init() registers with NetworkManager and
     * UserManager as soon as the class is first used.
     */
    private static final BookShelfManager INSTANCE = new BookShelfManager();

    /**
     * Plain HashSet with no locking; notifyRecordsAdded and notifyRecordsUpdated iterate it on the
     * main thread, while notifyRecordsDeleted and notifyCleared iterate it on whatever thread
     * calls them.
     */
    private Set<BookShelfRecordHandler> listeners = new HashSet<>();


    /**
     * One daemon worker thread runs every task submitted here in order, so the database and upload
     * steps of this class do not interleave. isSchedulerThread recognises this thread by the exact
     * name given below, so the two strings must match.
     */
    private Scheduler scheduler = new SingleScheduler(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "BookShelfManager-Scheduler-Thread");
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * addOrUpdateShelfBooks and delShelfBooks return HttpResultBean directly and so block the
     * calling thread, while pullShelfBooks returns an Observable.
     */
    private BookShelfService bookShelfService;
    private BookShelfRecordDao bookShelfDao;


    private BookShelfManager() {
        init();
    }

    public static BookShelfManager getInstance() {
        return INSTANCE;
    }

    /**
     * Already called once by the constructor; calling it again calls both add...Listener methods
     * again and recreates the service and DAO.
     */
    public void init() {
        NetworkManager.getInstance().addNetworkChangeListener(this);
        UserManager.getInstance().addUserChangeListener(this);

        bookShelfService = ApiServiceFactory.getInstance().create(BookShelfService.class);
        bookShelfDao = AppDatabase.getInstance().getShelfDao();
    }

    public void addListener(BookShelfRecordHandler listener) {
        listeners.add(listener);
    }

    public void removeListener(BookShelfRecordHandler listener) {
        listeners.remove(listener);
    }


    /**
     * Hops to the main thread with Single.just(...).observeOn, logs the records, and hands them to
     * each listener's syncRecords with the sync flag: insertRecords passes true with the newly
     * inserted rows, removeRecordsLocally passes false with the records it was asked to delete.
     * MzCardService.notifyChanged runs on the calling thread before the hop.
     */
    private void notifyRecordsAdded(boolean sync, List<BookShelfRecord> records) {
        //同步状态下需要放在主线程执行
        MzCardService.notifyChanged(AppUtils.getContext());
        Single.just(records).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BookShelfRecord>>() {
            @Override
            public void accept(@NonNull List<BookShelfRecord> records) throws Exception {
                logRecords(records, "add");
                for (BookShelfRecordHandler handler : listeners) {
                    handler.syncRecords(sync, records);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                Logger.e("addRecordsSync exception : " + throwable);
            }
        });
    }

    /**
     * Same main-thread hop as notifyRecordsAdded, but delivers the merged rows from saveRecords
     * through each listener's addRecords.
     */
    private void notifyRecordsUpdated(List<BookShelfRecord> records){
        //同步状态下需要放在主线程执行
        MzCardService.notifyChanged(AppUtils.getContext());
        Single.just(records).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BookShelfRecord>>() {
            @Override
            public void accept(@NonNull List<BookShelfRecord> records) throws Exception {
                for (BookShelfRecordHandler handler : listeners) {
                    handler.addRecords(records);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                Logger.e("BookShelfManager", "updateRecordSync exception : " + throwable);
            }
        });
    }

    /**
     * No thread hop: listeners are called on the current thread, which is the main thread when
     * reached from onUserChanged.
     */
    private void notifyRecordsDeleted(List<BookShelfRecord> records) {
        MzCardService.notifyChanged(AppUtils.getContext());
        for (BookShelfRecordHandler handler : listeners) {
            handler.removeRecords(records);
        }
    }

    private void notifyCleared() {
        for (BookShelfRecordHandler handler : listeners) {
            handler.clear();
        }
    }

    /**
     * On the scheduler, copies the folderName of the stored row with the same uid, bookId and path
     * (status 0 or 1) into record, then saves it. saveRecords only updates rows that mergeRecord
     * finds, so a record not already on the shelf is not inserted here. notify controls only the
     * assistant broadcast; listeners are told in every case through notifyRecordsUpdated.
     */
    public void addRecordWithFolder(final BookShelfRecord record, final long uid, final boolean notify) {
        Single.just(true)
                .subscribeOn(scheduler)
                .map(new Function<Boolean, BookShelfRecord>() {
                    @Override
                    public BookShelfRecord apply(@NonNull Boolean aBoolean) throws Exception {
                        List<BookShelfRecord> records = bookShelfDao.queryByBookAndPaths(uid, record.bookId, new String[]{record.path}, new int[]{0, 1});
                        if (records.size() > 0) {
                            record.folderName = records.get(0).folderName;
                        }
                        return record;
                    }
                }).doOnSuccess(new Consumer<BookShelfRecord>() {
            @Override
            public void accept(@NonNull BookShelfRecord record) throws Exception {
                List<BookShelfRecord> records = new ArrayList<>();
                records.add(record);
                saveRecords(records, uid);
                if (notify) {
                    notifyAssistant(AppUtils.getApplication());
                }
            }
        }).subscribe(new EmptySubscriber());
    }

    /**
     * Assigns the new folder and the caller's addTime to each record's stored row, then runs those
     * rows through saveRecords, which sets them to status 1 so the folder change is uploaded.
     * Records with no stored row are dropped.
     */
    public void moveRecordsToFolder(final List<BookShelfRecord> records, final String folderName, final long uid) {
        Single.just(true)
                .subscribeOn(scheduler)
                .map(aBoolean -> updateFolderName(records, uid, folderName, aBoolean)).doOnSuccess(records1 -> saveRecordsForUser(uid, records1))
                .subscribe(new EmptySubscriber());
    }

    /**
     * Returns the stored rows rather than the caller's objects, so later steps work on database
     * state; only the first stored match per record is changed.
     */
    private List updateFolderName(List records, long uid, String folderName, Boolean aBoolean) throws Exception {
        List saveRecords = new ArrayList();
        for (Object record1 : records) {
            BookShelfRecord record = (BookShelfRecord) record1;
            List<BookShelfRecord> db = bookShelfDao.queryByBookAndPaths(uid, record.bookId, new String[]{record.path}, new int[]{0, 1});
            if (db.size() > 0) {
                db.get(0).folderName = folderName;
                db.get(0).addTime = record.addTime;
                Logger.d("BookShelfManager", "updateBookRecordFolderName : " + db.get(0));
                saveRecords.add(db.get(0));
            }
        }
        return saveRecords;
    }

    private void saveRecordsForUser(long uid, List records) throws Exception {
        saveRecords(records, uid);
    }

    /**
     * Runs on the scheduler thread: merges each record into its stored rows, tells listeners, then
     * uploads synchronously, so a slow network holds up later tasks queued on the same scheduler.
     */
    private void saveRecords(List<BookShelfRecord> records, long uid) {
        List<BookShelfRecord> resultBooks = new ArrayList<>();
        for (BookShelfRecord record : records) {
            resultBooks.addAll(mergeRecord(record, uid));
        }
        notifyRecordsUpdated(resultBooks);
        uploadAddedBooks(uid);
    }

    /**
     * Overwrites reading position, name, addTime and folder of every stored row with this bookId
     * and path in status 0 or 1, zeroes updateChapters and sets status 1 so uploadAddedBooks will
     * send it. Rows of bookType 2 or 3 become bookType 1 with no bookMark, turning them into
     * ordinary online entries. If the database update throws, the error is logged and the changed
     * in-memory rows are still returned and reported to listeners.
     */
    private List<BookShelfRecord> mergeRecord(BookShelfRecord record, long uid) {
        long bookId = record.bookId;
        String path = record.path;
        List<BookShelfRecord> updatedRecords = bookShelfDao.queryByBookAndPaths(uid, bookId, new String[]{path}, new int[]{0, 1});
        try {
            for (BookShelfRecord toUpdate : updatedRecords) {
                toUpdate.addTime = record.addTime;
                toUpdate.bookName = record.bookName;
                toUpdate.lastUpdateChapter = record.lastUpdateChapter;
                toUpdate.updateChapters = 0; //重置
                toUpdate.chapterId = record.chapterId;
                toUpdate.paragraphIndex = record.paragraphIndex;
                toUpdate.wordIndex = record.wordIndex;
                toUpdate.charIndex = record.charIndex;
                toUpdate.status = 1;
                toUpdate.folderName = record.folderName;
                if (toUpdate.bookType == 2 || toUpdate.bookType == 3) {
                    toUpdate.bookType = 1;//重置为 普通
                    toUpdate.bookMark = null;//重置为 普通
                    Logger.d("BookShelfManager", "package or inner book to online bookId = " + bookId + " bookName = " + toUpdate.bookName);
                }
            }
            bookShelfDao.update(updatedRecords);
        } catch (Exception e) {
            Logger.e("BookShelfManager", "updateRecordSync db exception : " + e);
        }
        return updatedRecords;
    }


    /**
     * Asynchronous: queues the insert on the scheduler and returns at once.
     */
    public void addRecord(BookShelfRecord record, long uid) {
        List<BookShelfRecord> records = new ArrayList<>();
        records.add(record);
        addRecords(records, uid);
    }

    /**
     * Inserts the record synchronously (addRecordsNow), unlike addRecord.
     */
    public void insertRecord(BookShelfRecord record, long uid) {
        List<BookShelfRecord> records = new ArrayList<>();
        records.add(record);
        addRecordsNow(records, uid);
    }

    /**
     * Returns false for uid -1, which syncBookShelf treats as not logged in, and on any failure,
     * since every exception inside is caught and logged; an empty upload set counts as success.
     * Pending rows are status 1 of bookType 1, plus bookType 2 or 3 rows in status 0 or 1 that
     * have a reading record. After the server accepts them, all are stored as status 0 and
     * bookType 1.
     */
    private boolean uploadAddedBooks(long uid) {
        if (uid == -1L) {
            return false;
        }
        try {
            // The second array filters status and the third bookType: here status 1 (pending add)
            // of bookType 1.
            List<BookShelfRecord> needUpdateBooks = bookShelfDao.queryByStatusAndType(uid,
                    new int[]{1}, new int[]{1});

            //上传包月书籍
            List<BookShelfRecord> packageBooks = bookShelfDao.queryByStatusAndType(uid,
                    new int[]{0, 1},
                    new int[]{2, 3});
            Logger.d("BookShelfManager", "upload add books  packageRecords = " + packageBooks);
            List<BookShelfRecord> uploadPackageBooks = new ArrayList<>();
            for (BookShelfRecord packageBook : packageBooks) {
                // A bookType 2 or 3 row is uploaded only once ReadingRecordManager reports a
                // reading record for its bookId.
                if (ReadingRecordManager.getInstance().hasRecord(uid, packageBook.bookId, "")) {
                    uploadPackageBooks.add(packageBook);
                }
            }

            List<BookShelfRecord> books = new ArrayList<>();
            books.addAll(needUpdateBooks);
            books.addAll(uploadPackageBooks);
            if (books.isEmpty()) {
                Logger.d("BookShelfManager", "upload added books is empty");
                return true;
            }
            Logger.d("BookShelfManager", "upload added books = " + books);
            String json = JsonUtil.toJson(books);
            // Reached only with a non-empty list, so an empty JSON string means serialisation
            // failed, not that there is nothing to send.
            if (TextUtils.isEmpty(json)) {
                Logger.e("uploadReadHistory: json is empty");
                return false;
            }

            Logger.d("BookShelfManager", "upload added books json = " + json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            HttpResultBean result = bookShelfService.addOrUpdateShelfBooks(body);
            // Throwing lands in the catch below, so a rejected upload leaves the rows' status
            // unchanged and they are sent again on the next upload attempt.
            if (!result.isSuccess()) {
                throw new IllegalStateException("BookShelfService addBooks fail" + result.getMessage());
            }
            for (BookShelfRecord book : books) {
                book.status = 0;
                book.bookType = 1;
            }
            bookShelfDao.update(books);
            return true;
        } catch (Exception e) {
            Logger.e("BookShelfManager", "uploadAddBooks error " + e);
            return false;
        }
    }

    public void deleteRecord(BookShelfRecord record, long uid) {
        List<BookShelfRecord> records = new ArrayList<>();
        records.add(record);
        deleteRecords(records, uid);
    }

    /**
     * Fire-and-forget form of addRecordsNow; subscribeOn moves the whole chain, map included, onto
     * the scheduler regardless of where it is placed.
     */
    public void addRecords(final List<BookShelfRecord> records, final long uid) {
        Single.just(true).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean ignored) throws Exception {
                addRecordsNow(records, uid);
                return true;
            }
        }).subscribeOn(scheduler).subscribe(new EmptySubscriber());
    }


    /**
     * Lets the blocking methods run their work directly when already on the scheduler, since
     * blocking its single thread on a task queued to that same thread would never finish.
     */
    private boolean isSchedulerThread() {
        return Thread.currentThread().getName().equals("BookShelfManager-Scheduler-Thread");
    }

    /**
     * Blocks the caller until insertRecords, including its upload, has run on the scheduler, so a
     * main-thread caller waits for database and network work.
     */
    public void addRecordsNow(final List<BookShelfRecord> records, final long uid) {
        if (isSchedulerThread()) {
            insertRecords(records, uid);
        } else {
            Observable.fromCallable(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    insertRecords(records, uid);
                    return true;
                }
            }).subscribeOn(scheduler).blockingFirst();
        }
    }

    /**
     * Records already stored with the same bookId and path in status 0 or 1 are skipped, so
     * duplicates in the input are inserted once. bookType 1 rows start at status 1 to be uploaded;
     * other types start at status 0. uid and addTime are overwritten on the caller's objects.
     * Listeners and the broadcast fire only when something was inserted, but an upload attempt
     * happens every time.
     */
    private void insertRecords(List<BookShelfRecord> records, long uid) {
        List<BookShelfRecord> resultRecords = new ArrayList<>();
        for (BookShelfRecord record : records) {
            if (!existsRecord(record.bookId, record.path, uid)) {
                if (record.bookType == 1) {
                    record.status = 1;
                } else {
                    record.status = 0;
                }
                record.uid = uid;
                record.addTime = System.currentTimeMillis();
                resultRecords.add(record);
                bookShelfDao.insert(record);
            }
        }
        if (!resultRecords.isEmpty()) {
            notifyRecordsAdded(true, resultRecords);
            notifyAssistant(AppUtils.getApplication());
        }
        uploadAddedBooks(uid);
    }

    /**
     * Fire-and-forget form of deleteRecordsNow, run on the scheduler.
     */
    public void deleteRecords(final List<BookShelfRecord> records, final long uid) {
        Single.just(true).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean ignored) throws Exception {
                deleteRecordsNow(records, uid);
                return true;
            }
        }).subscribeOn(scheduler).subscribe(new EmptySubscriber());
    }

    /**
     * Blocks like addRecordsNow, using the same scheduler-thread check to run directly when
     * already on that thread.
     */
    public void deleteRecordsNow(final List<BookShelfRecord> records, final long uid) {
        if (isSchedulerThread()) {
            removeRecordsLocally(records, uid);
        } else {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    removeRecordsLocally(records, uid);
                    return true;
                }
            }).subscribeOn(scheduler).blockingFirst();
        }
    }

    /**
     * Sends a broadcast limited by setPackage to one receiving package; it carries no extras, so
     * receivers learn only that reading progress changed.
     */
    private void notifyAssistant(Context context) {
        Intent intent = new Intent("com.meizu.assistant.third.action.READ_PROGRESS_CHANGED");
        intent.setPackage("com.meizu.assistant");
        intent.addFlags(0x11000000);
        context.sendBroadcast(intent);
    }

    /**
     * Deletes local chapter data by path first, then matches the caller's records against stored
     * rows in status 0 or 1 with List.contains, which compares by BookShelfRecord.equals; uid is
     * stamped on the records before that match.
     */
    private void removeRecordsLocally(List<BookShelfRecord> records, long uid) {
        for (BookShelfRecord record : records) {
            if (null != record) {
                LocalTextChapter.delete(record.path);
            }
        }
        for (BookShelfRecord record : records) {
            record.uid = uid;
        }
        List<BookShelfRecord> bookShelfRecords = bookShelfDao.queryByStatusAndType(uid, new int[]{0, 1}, allStatuses());
        List<BookShelfRecord> resultBooks = new ArrayList<>();
        boolean locallyChanged = false;
        for (BookShelfRecord bookShelfRecord : bookShelfRecords) {
            if (records.contains(bookShelfRecord)) {
                // A logged-in user's row of any bookType other than 0, 2 or 3 is kept as status 2
                // so uploadDeletedBooks can report it to the server; other rows, and all rows when
                // uid is -1, are removed from the table at once.
                if (bookShelfRecord.bookType != 0
                        && bookShelfRecord.bookType != 3
                        && bookShelfRecord.bookType != 2
                        && uid != -1L) {
                    bookShelfRecord.status = 2;
                    bookShelfDao.update(bookShelfRecord);
                } else {
                    bookShelfDao.delete(bookShelfRecord);
                }
                locallyChanged = true;
                resultBooks.add(bookShelfRecord);
            }
        }
        logRecords(resultBooks, "delete final records");

        // Each removed book's reading record is deleted too, then listeners get syncRecords with
        // sync false and the caller's list.
        if (locallyChanged) {
            for (BookShelfRecord book : resultBooks) {
                ReadingRecord mRecord = ReadingRecordManager.getInstance().createRecordFromShelf(book.uid, book.bookId, book.path);
                ReadingRecordManager.getInstance().deleteRecord(mRecord);
            }
            notifyRecordsAdded(false, records);
            notifyAssistant(AppUtils.getApplication());
        }
        // Runs even when nothing changed locally, so status 2 rows left by earlier failures get
        // another upload attempt.
        this.uploadDeletedBooks(uid);
    }

    void logRecords(List<BookShelfRecord> records, String ext) {
        for (BookShelfRecord record : records) {
            Logger.d("BookShelfManager", ext + " record: " + record);
        }
    }

    /**
     * Sends the bookIds of status 2, bookType 1 rows as strings; only after the server accepts are
     * those rows removed from the table. Failure or uid -1 returns false and leaves them in place
     * for a later attempt.
     */
    private boolean uploadDeletedBooks(long uid) {
        if (uid == -1L) {
            return false;
        }

        try {
            List<BookShelfRecord> needUpdateBooks = bookShelfDao.queryByStatusAndType(uid, new int[]{2}, new int[]{1});
            if (needUpdateBooks.isEmpty()) {
                Logger.d("BookShelfManager", "upload deleted books is empty");
                return true;
            }
            List<String> needDeleteBookIds = toBookIds(needUpdateBooks);
            HttpResultBean result = bookShelfService.delShelfBooks(needDeleteBookIds);
            if (!result.isSuccess()) {
                throw new IllegalStateException("BookShelfService delBooks fail " + result.getMessage());
            }
            bookShelfDao.delete(needUpdateBooks);
            return true;
        } catch (Exception e) {
            Logger.e("BookShelfManager", "uploadDeleteBooks error " + e.getMessage());
            return false;
        }
    }


    private List<String> toBookIds(List<BookShelfRecord> records) {
        List<String> needDeleteBookIds = new ArrayList<>();
        for (BookShelfRecord needUpdateBook : records) {
            needDeleteBookIds.add(String.valueOf(needUpdateBook.bookId));
        }
        return needDeleteBookIds;
    }

    /**
     * Each subscription queries status 0 or 1 rows of bookType 0 to 3 on the scheduler, so rows
     * pending deletion (status 2) never appear.
     */
    public Observable<List<BookShelfRecord>> observeRecords(final long uid) {
        return queryRecordsAsync(uid, new int[]{1, 0}, allStatuses());
    }

    /**
     * Runs on the caller's thread. A row equal to any later row is deleted from the table and
     * removed from the returned list, keeping the last of each equal group. Example: [A, B, A2]
     * with A equal to A2 gives toDeleteRecords [A] and returns [B, A2]; walking backwards removes
     * by index without shifting entries still to be checked.
     */
    public List<BookShelfRecord> getRecords(final long uid) {
        List<BookShelfRecord> records = queryRecords(uid, new int[]{1, 0}, allStatuses());
        List<BookShelfRecord> toDeleteRecords = new ArrayList<>();
        for (int i = 0, size = records.size(); i < size; i++) {
            BookShelfRecord record = records.get(i);
            if (isDuplicate(record, i, records)) {
                toDeleteRecords.add(record);
            }
        }
        if (!toDeleteRecords.isEmpty()) {
            bookShelfDao.delete(toDeleteRecords);
            for (int i = records.size() - 1; i >= 0; i--) {
                if (isDuplicate(records.get(i), i, records)) {
                    records.remove(i);
                }
            }
        }
        return records;
    }

    private int[] allStatuses() {
        return new int[]{0, 1, 2, 3};
    }

    private boolean isDuplicate(BookShelfRecord record, int i, List<BookShelfRecord> records) {
        for (int j = i + 1; j < records.size(); j++) {
            if (record.equals(records.get(j))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Emits one list through onNext and no completion signal, so subscribers receive a single
     * value.
     */
    private Observable<List<BookShelfRecord>> queryRecordsAsync(final long uid, final int[] statuses, final int[] allStatuses) {
        return Observable.create(new ObservableOnSubscribe<List<BookShelfRecord>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<BookShelfRecord>> e) throws Exception {
                e.onNext(queryRecords(uid, statuses, allStatuses));
            }
        }).subscribeOn(scheduler);
    }

    /**
     * Copies the DAO result into a new ArrayList, which getRecords then removes entries from.
     */
    public List<BookShelfRecord> queryRecords(long uid, int[] statuses, int[] allStatuses) {
        List<BookShelfRecord> records = bookShelfDao.queryByStatusAndType(uid, statuses, allStatuses);
        List<BookShelfRecord> result = new ArrayList<>();
        result.addAll(records);
        return result;
    }

    /**
     * Returns the first row in status 0 or 1 with this bookId and path, or null; a row pending
     * deletion is not found.
     */
    public BookShelfRecord findRecord(long bookId, String path, long uid) {
        List<BookShelfRecord> records = bookShelfDao.queryByBookAndPaths(uid, bookId, new String[]{path}, new int[]{1, 0});
        if (records == null || records.isEmpty()) {
            return null;
        }
        return records.get(0);
    }

    /**
     * Online books are matched by bookId with an empty path, local files by path with bookId 0; a
     * book of neither type is looked up with both defaults.
     */
    public boolean isInShelf(long uid, Book2 book) {
        long serverBookId = 0;
        String path = "";
        if (book instanceof BaseOnlineBook) {
            serverBookId = ((BaseOnlineBook) book).getBookId();
        }
        if (book instanceof LocalBook) {
            path = ((LocalBook) book).getBookFilePath();
        }
        return existsRecord(serverBookId, path, uid);
    }


    /**
     * Because status 2 is excluded, insertRecords inserts a fresh row for a book whose deletion
     * has not yet reached the server.
     */
    public boolean existsRecord(long bookId, String path, long uid) {
        List<BookShelfRecord> records = bookShelfDao.queryByBookAndPaths(uid, bookId, new String[]{path}, new int[]{1, 0});
        return records != null && !records.isEmpty();
    }

    /**
     * Blocks until reassignRecords has run on the scheduler, like addRecordsNow.
     */
    public void reassignRecordsToUser(final long uid) {
        if (isSchedulerThread()) {
            reassignRecords(uid);
        } else {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    reassignRecords(uid);
                    return true;
                }
            }).subscribeOn(scheduler).blockingFirst();
        }
    }

    /**
     * Moves the rows stored under uid -1 (status 0, 1 or 2, bookType 0 to 3) to uid: a row whose
     * bookId and path the user already has in status 0 or 1 is deleted, otherwise only its uid is
     * rewritten, keeping its status for the next upload.
     */
    private void reassignRecords(long uid) {
        List<BookShelfRecord> notSyncedRecords = bookShelfDao.queryByStatusAndType(-1L, new int[]{1, 2, 0}, allStatuses());
        for (BookShelfRecord record : notSyncedRecords) {
            if (existsRecord(record.bookId, record.path, uid)) {
                bookShelfDao.delete(record);
            } else {
                record.uid = uid;
                bookShelfDao.update(record);
            }
        }
    }

    /**
     * Steps run in order on the scheduler: upload pending additions, upload pending deletions,
     * pull the server list, merge it. A failed upload or rejected pull becomes an
     * IllegalStateException in the stream, so the local table is replaced only after local changes
     * reached the server.
     */
    public Observable<List<BookShelfRecord>> syncBookShelf(final long uid) {
        return Observable.just(true).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(@NonNull Boolean ignored) throws Exception {
                //首先同步新增记录
                if (uid == -1L) {
                    throw new IllegalStateException("syncBookShelf user not login");
                }
                if (!uploadAddedBooks(uid)) {
                    throw new IllegalStateException("syncBookShelf upload added books record fail");
                }

                return Observable.just(true);
            }
        }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(@NonNull Boolean ignored) throws Exception {
                //然后同步删除记录
                if (!uploadDeletedBooks(uid)) {
                    throw new IllegalStateException("syncBookShelf upload deleted books record fail");
                }

                return Observable.just(true);
            }
        }).flatMap(new Function<Boolean, ObservableSource<HttpResultBean<List<BookShelfBean>>>>() {
            @Override
            public ObservableSource<HttpResultBean<List<BookShelfBean>>> apply(@NonNull Boolean ignored) throws Exception {
                //同步合并服务器记录
                return bookShelfService.pullShelfBooks();
            }
        }).flatMap(new Function<HttpResultBean<List<BookShelfBean>>, ObservableSource<List<BookShelfRecord>>>() {
            @Override
            public ObservableSource<List<BookShelfRecord>> apply(@NonNull HttpResultBean<List<BookShelfBean>> result) throws Exception {
                if (!result.isSuccess()) {
                    throw new IllegalStateException("syncBookShelf pullAllBooks fail " + result.getMessage());
                }
                // Builds one new row per server book. For a book that also exists locally as a
                // status 0, bookType 1 row, the stored lastUpdateChapter and addTime are kept and
                // the gap becomes updateChapters: server 120 against local 100 gives
                // updateChapters 20 with lastUpdateChapter still 100. Empty or zero server fields
                // fall back to the local value, but folderName always comes from the server; books
                // with no local row get the current time as addTime.
                List<BookShelfRecord> syncedRecords = new ArrayList<>();
                List<BookShelfBean> books = result.getValue();
                // Rows set to status 0 by the upload step above are included here, so they too are
                // replaced by the server's copy.
                List<BookShelfRecord> localRecords = bookShelfDao.queryByStatusAndType(uid, new int[]{0}, new int[]{1});
                for (BookShelfBean book : books) {
                    BookShelfRecord record = new BookShelfRecord(book.bookId,
                            uid, book.name, book.lastChapterInBookIdx, book.author, "", book.coverUrl, 1, 0, System.currentTimeMillis(),
                            book.chapterId, book.paragraphIndex, book.wordIndex, book.charIndex, book.folderName);
                    BookShelfRecord localRecord = findByBookId(localRecords, record.bookId);
                    if (localRecord != null) {
                        record.updateChapters = record.lastUpdateChapter - localRecord.lastUpdateChapter;
                        record.lastUpdateChapter = localRecord.lastUpdateChapter;
                        record.addTime = localRecord.addTime;
                        record.image = TextUtils.isEmpty(book.coverUrl) ? localRecord.image : book.coverUrl;
                        record.bookName = TextUtils.isEmpty(book.name) ? localRecord.bookName : book.name;
                        record.auth = TextUtils.isEmpty(book.author) ? localRecord.auth : book.author;
                        record.chapterId = (book.chapterId == 0) ? localRecord.chapterId : book.chapterId;
                        record.paragraphIndex = (book.paragraphIndex == 0) ? localRecord.paragraphIndex : book.paragraphIndex;
                        record.wordIndex = (book.wordIndex == 0) ? localRecord.wordIndex : book.wordIndex;
                        record.charIndex = (book.charIndex == 0) ? localRecord.charIndex : book.charIndex;
                        record.folderName = book.folderName;
                    }
                    syncedRecords.add(record);
                }
                //服务器返回正常书籍时，清理掉与之对应的包月或内部书籍（bookType=2或3）。
                List<BookShelfRecord> packageBooks = bookShelfDao.queryByStatusAndType(uid, new int[]{
                        0, 1
                }, new int[]{2, 3});
                List<BookShelfRecord> repeatPackageBooks = new ArrayList<>();
                for (BookShelfBean book : books) {
                    for (BookShelfRecord packageRecord : packageBooks) {
                        if (packageRecord.bookId == book.bookId) {
                            repeatPackageBooks.add(packageRecord);
                        }
                    }
                }
                if (!repeatPackageBooks.isEmpty()) {
                    logRecords(repeatPackageBooks, "delete repeat package books");
                    bookShelfDao.delete(repeatPackageBooks);
                }

                //保存客户端本地对比后的合并记录
                logRecords(localRecords, "sync delete local");
                // Deleting every local status 0, bookType 1 row before inserting the server list
                // makes books the server no longer has disappear locally; status 1 and 2 rows are
                // not touched.
                bookShelfDao.delete(localRecords);
                logRecords(syncedRecords, "sync server insert");
                bookShelfDao.insert(syncedRecords);
                // The merged table is emitted through observeRecords, which queries on the
                // scheduler.
                return observeRecords(uid);
            }

            private BookShelfRecord findByBookId(List<BookShelfRecord> localRecords, long bookId) {
                for (BookShelfRecord record : localRecords) {
                    if (record.bookId == bookId) {
                        return record;
                    }
                }
                return null;
            }
        }).subscribeOn(scheduler);
    }

    @Override
    public void onNetworkChange() {
        // Work starts only when the new state is connected; other changes are ignored.
        if (NetworkManager.getInstance().isNetWorkConnected()) {
            Logger.d("BookShelfManager", "onConnection change sync");
            uploadPendingChanges();
        }
    }

    private void uploadPendingChanges() {
        Single.just(true).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(@NonNull Boolean ignored) throws Exception {
                // The user id is read when the task runs on the scheduler; for uid -1 both uploads
                // return false at once.
                long uid = UserManager.getInstance().getUserId();
                uploadAddedBooks(uid);
                uploadDeletedBooks(uid);
                return true;
            }
        }).subscribeOn(scheduler).subscribe(new EmptySubscriber());
    }

    /**
     * Public entry that runs the same logic as the UserChangeListener callback.
     */
    public void handleUserChange(User user) {
        onUserChanged(user);
    }

    @Override
    public void onUserChanged(final User user) {
        // Logged out: the uid -1 shelf is loaded and passed to each listener's removeRecords on
        // the main thread; if loading fails, listeners are cleared instead.
        if (user == null) {
            observeRecords(-1L).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BookShelfRecord>>() {
                @Override
                public void accept(@NonNull List<BookShelfRecord> records) throws Exception {
                    notifyRecordsDeleted(records);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    Logger.e("BookShelfManager", "on user null change sync exception : " + throwable);
                    notifyCleared();
                }
            });
        } else {
            // Logged in: a failed sync falls back to getRecords, which also removes duplicates, so
            // listeners still receive the local shelf through removeRecords; only an error in that
            // fallback leads to notifyCleared.
            syncBookShelf(user.id).onErrorReturn(new Function<Throwable, List<BookShelfRecord>>() {
                @Override
                public List<BookShelfRecord> apply(@NonNull Throwable throwable) throws Exception {
                    return getRecords(user.id);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BookShelfRecord>>() {
                @Override
                public void accept(@NonNull List<BookShelfRecord> records) throws Exception {
                    notifyRecordsDeleted(records);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    Logger.e("BookShelfManager", "on user change sync exception : " + throwable, throwable);
                    notifyCleared();
                }
            });
        }
    }
}
