/*
 * One entry in the sync list, pairing a local file path and name with a book key, an optional
 * server book and a reading position copied from a shelf record. SyncPresenter saves lists of
 * these as JSON and matches them against shelf and server data.
 */
package com.lanrera.zxbook.user.shelf.sync;

import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import java.io.File;
import java.util.UUID;

public class SyncItem {
    /**
     * 文件名
     */
    String fileName;
    /**
     * 文件路径
     */
    String path;

    ReadPosition position;

    SyncBook syncBook;

    /**
     * Local-record form: only path and key are set, with no position or server book.
     */
    public SyncItem(String path, String bookKey){
        this.path = path;
        this.localId = bookKey;
    }

    /**
     * fileName ends up as the last segment of path rather than the shelf name, so record.path must
     * be non-null.
     */
    public SyncItem(BookShelfRecord record) {
        fileName = record.bookName;
        path = record.path;
        fileName = new File(path).getName();
        this.position = toReadPosition(record);
    }

    public SyncItem(BookShelfRecord record, SyncBook syncBook) {
        this(record);
        this.syncBook = syncBook;
    }

    public SyncItem(SyncBook syncBook) {
        this.syncBook = syncBook;
        this.fileName = syncBook.bookName;
    }

    private String localId;

    /**
     * Copies the shelf position field by field, with the shelf's wordIndex going into
     * elementIndex.
     */
    private ReadPosition toReadPosition(BookShelfRecord record){
        ReadPosition position = new ReadPosition();
        position.chapterId = record.chapterId;
        position.paragraphIndex = record.paragraphIndex;
        position.charIndex = record.charIndex;
        position.elementIndex = record.wordIndex;
        return position;
    }

    /**
     * A server book's key takes precedence; otherwise a random UUID is created on first call and
     * kept in localId.
     */
    public String getBookKey() {
        if(syncBook != null){
            return syncBook.bookKey;
        }
        if(localId == null){
            localId = UUID.randomUUID().toString();
        }
        return localId;
    }
}
