/*
 * Holds one row of the local_text_chapter table, describing a chapter of a locally stored text
 * file. Static helpers convert a row into a LocalTextBook and run insert, query and delete through
 * the DAO from AppDatabase. Rows are looked up by originalPath, stored in the ori_file_path
 * column, rather than by path.
 */
package com.lanrera.zxbook.reader.model.local;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.textmodel.LocalTextBook;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LocalTextChapter {

    public static final String TAG = "LocalTextChapter";

    /**
     * Column name under which originalPath is stored; queryByPath filters on it.
     */
    static final String KEY_ORI_FILE_PATH = "ori_file_path";

    public static final String TABLE = "local_text_chapter";

    /**
     * Primary key _id. An id of 0 is written as NULL on insert, and deletion matches rows by this
     * value.
     */
    public long id;

    public long chapterId;

    public String name;

    public String path;

    public long start;

    public long end;

    public int length;

    public String originalPath;

    public String charset;

    public int paragraph;

    /**
     * Copies only some fields: chapterId and name map directly, while charset goes to setFileName,
     * start to setTotalSize, end to setReadTime and length to setLayoutVersion. id, path,
     * originalPath and paragraph are not copied.
     */
    public static LocalTextBook createChapter(LocalTextChapter chapter) {
        LocalTextBook localTextBook = new LocalTextBook();
        localTextBook.setChapterId(chapter.chapterId);
        localTextBook.setChapterName(chapter.name);
        localTextBook.setFileName(chapter.charset);
        localTextBook.setTotalSize(chapter.start);
        localTextBook.setReadTime(chapter.end);
        localTextBook.setLayoutVersion(chapter.length);
        return localTextBook;
    }

    public static List<LocalTextChapter> loadByPath(String cachepath) {
        return AppDatabase.getInstance().getLocalChapterDao().queryByPath(cachepath);
    }


    public static void insert(List<LocalTextChapter> list) {
        AppDatabase.getInstance().getLocalChapterDao().insert(list);
    }

    /**
     * Null or empty paths do nothing. Otherwise rows matching the original path are loaded and
     * deleted on the io scheduler while the call returns at once. Failures are logged in
     * doOnError, and the empty error consumer keeps RxJava from treating them as unhandled.
     */
    public static void delete(String path) {
        if (!TextUtils.isEmpty(path)) {
            Single.just(path).doOnSuccess(new Consumer<String>() {
                @Override
                public void accept(String path) throws Exception {
                    List<LocalTextChapter> chapters = loadByPath(path);
                    delete(chapters);
                }
            }).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Logger.e(TAG, "remove local book chapter fail! ", throwable);
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String path) throws Exception {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // already logged in doOnError
                        }
                    });
        }
    }

    private static void delete(List<LocalTextChapter> chapters) {
        AppDatabase.getInstance().getLocalChapterDao().delete(chapters);
    }
}
