/*
 * Unpacks book data from an app asset zip into the app's external files folder. It loads each
 * numerically named book folder into the detail, catalog and chapter caches, then either adds
 * those books to a user's shelf or offers them as recommendations. initInnerBooks and
 * getRecommendBooks both start with unzipAssetBook, which wipes and rebuilds the folder, and then
 * walk its subfolders through loadBookDetail, which fills the caches as a side effect.
 */
package com.lanrera.zxbook.book.shelf.innerbook;

import android.content.Context;
import android.util.Log;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.IOUtil;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.cache.CacheManager;
import com.lanrera.zxbook.base.cache.CacheType;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 处理内置的书
 */
public class InnerBookHelper {
    private static final InnerBookHelper INSTANCE = new InnerBookHelper();

    public static InnerBookHelper getInstance() {
        return INSTANCE;
    }

    private InnerBookHelper() {
    }

    /***
     * 解压内置书并加入书架
     * 每个以书籍id命名的文件夹对应一本书：detail 为详情json，catalog 为目录json，cover 为封面，
     * 以章节id命名的文件为章节内容
     */
    public void initInnerBooks(long userId) {
        // The flag is set only when every book was added, so after a partial failure the next call
        // unzips and adds again, and books added before the failure are passed to insertRecord a
        // second time.
        if (!SharedPrefsUtil.getBoolean("inner_book_6001001" , false)) {
            unzipAssetBook("zx_inner-book.zip");
            if (addAllBooksToShelf(userId)) {
                SharedPrefsUtil.putBoolean2("inner_book_6001001", true);
            }
        }
    }

    /**
     * Skips names that do not parse as a long and stops at the first numeric folder whose detail
     * fails to load. An empty folder counts as success.
     */
    private boolean addAllBooksToShelf(long userId) {
        File innerBookFolder = new File(getInnerBookDir());
        if (!innerBookFolder.isDirectory()) {
            return false;
        }
        File[] books = innerBookFolder.listFiles();
        for (File book : books) {
            if (isNumeric(book.getName()) && !addBookToShelf(book.getName(), userId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds shelf records for bundled books whose id is not already in bookRecordList and stops
     * once recommendCount have been collected. Every book visited also has its caches refreshed by
     * loadBookDetail, even when it is then left out.
     */
    public List<BookShelfRecord> getRecommendBooks(List<BookShelfRecord> bookRecordList, int recommendCount) {
        List<BookShelfRecord> recommendBooks = new ArrayList<>();
        unzipAssetBook("zx_inner-book.zip");
        File innerBookFolder = new File(getInnerBookDir());
        if (!innerBookFolder.isDirectory()) {
            return recommendBooks;
        }
        File[] books = innerBookFolder.listFiles();
        for (File book : books) {
            String bookId = book.getName();
            if (isNumeric(bookId)) {
                BookDetailChargeBean bookDetailChargeBean = loadBookDetail(bookId);
                if (bookDetailChargeBean != null && !containsBook(bookRecordList, bookDetailChargeBean.id)) {
                    // Uses the same fixed values as addBookToShelf, so a recommended book and a
                    // shelved bundled book get identical records.
                    recommendBooks.add(new BookShelfRecord(bookDetailChargeBean.id, bookDetailChargeBean.name, "",
                        bookDetailChargeBean.coverUrl, 3, "推荐",
                        bookDetailChargeBean.lastChapterInBookIdx));
                }
            }
            if (recommendBooks.size() >= recommendCount) {
                break;
            }
        }
        return recommendBooks;
    }

    private static boolean containsBook(List<BookShelfRecord> bookRecordList, long bookId) {
        for (BookShelfRecord bookShelfRecord : bookRecordList) {
            if (bookShelfRecord.bookId == bookId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads every file in the book's folder. The detail file is parsed and written back to the
     * detail cache, the catalog file goes to the catalog cache, and each numeric file name is a
     * chapter id whose text is saved as that chapter's content. Other files, such as cover, are
     * skipped. Returns null when the folder or the detail file is missing, or when JsonUtil yields
     * null.
     */
    private BookDetailChargeBean loadBookDetail(String bookId) {
        BookDetailChargeBean bookDetailChargeBean = null;
        File bookFolderFile = new File(getInnerBookDir(), String.valueOf(bookId));
        if (bookFolderFile.isDirectory()) {
            File[] files = bookFolderFile.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    if (file.getName().equals("detail")) {
                        //保存Detail
                        String json = readBookFile(bookId, "detail");
                        bookDetailChargeBean = JsonUtil.fromJson(json, BookDetailChargeBean.class);
                        if (bookDetailChargeBean != null) {
                            // Points the cover at the sibling file in the same folder: for
                            // example, .../inner-book/123/detail becomes .../inner-book/123/cover.
                            // replace changes every occurrence of "detail" in the path.
                            bookDetailChargeBean.coverUrl = file.getAbsolutePath().replace("detail", "cover");
                        }
                        json = JsonUtil.toJson(bookDetailChargeBean);
                        CacheManager.getInstance().putString(CacheType.BookDetail, bookId, json);
                    } else if (file.getName().equals("catalog")) {
                        //保存Catalog
                        String catalog = readBookFile(bookId, "catalog");
                        // Both callers check that the folder name is numeric, so parseLong
                        // succeeds here.
                        BookManager.getInstance().saveCatalogCache(Long.parseLong(bookId), catalog);
                    } else if (isNumeric(file.getName())) {
                        //保存章节内容
                        String content = readBookFile(bookId, file.getName());
                        BookManager.getInstance().saveChapterContent(Long.parseLong(bookId), Long.parseLong(file.getName()), content);
                    }
                }
            }
        }
        return bookDetailChargeBean;
    }

    /**
     * Returns false only when the book's detail could not be loaded.
     */
    private boolean addBookToShelf(String bookId, long userId) {
        //加入书架
        BookDetailChargeBean bookDetailChargeBean = loadBookDetail(bookId);
        if (bookDetailChargeBean != null) {
            Logger.d("InnerBookHelper", "addBook: " + bookDetailChargeBean.toString());
            BookShelfRecord record = new BookShelfRecord(bookDetailChargeBean.id, bookDetailChargeBean.name, "",
                bookDetailChargeBean.coverUrl, 3, "推荐",
                bookDetailChargeBean.lastChapterInBookIdx);
            BookShelfManager.getInstance().insertRecord(record, userId);
            return true;
        }
        return false;
    }

    /**
     * True exactly when the string parses as a signed decimal long, so "-5" counts, while "12a"
     * and a value beyond the long range do not.
     */
    private boolean isNumeric(String str) {
        try {
            Long.valueOf(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the absolute path of inner-book under the external files folder and creates it if
     * needed. Returns null when external storage is unavailable, the folder cannot be made, or any
     * exception occurs.
     */
    private String getInnerBookDir() {
        try {
            Context context = AppUtils.getContext();
            File cacheDir = context.getExternalFilesDir(null);
            if (cacheDir == null) {
                Log.e("InnerBookHelper", "externalFilesDir == null");
                return null;
            }
            File innerBookDir = new File(cacheDir, "inner-book");
            if (innerBookDir.exists() || innerBookDir.mkdirs()) {
                return innerBookDir.getAbsolutePath();
            }
            return null;
        } catch (Exception e) {
            Logger.e("InnerBookHelper", "getFile exception : " + e);
            return null;
        }
    }

    private String readBookFile(String bookId, String fileName) {
        File bookFolder = new File(getInnerBookDir(), bookId);
        return FileUtil.readFileContent(new File(bookFolder, fileName).getPath());
    }

    private void unzipAssetBook(String zipFileAsset) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        // Entries are copied through one reusable buffer of 1 MiB.
        int BUFFER = 1024 * 1024;
        byte buffer[] = new byte[BUFFER];

        Context context = AppUtils.getContext();
        File cacheDir = context.getExternalFilesDir(null);
        if (cacheDir == null) {
            Logger.e("InnerBookHelper", "externalFilesDir == null");
            return;
        }
        File innerBookDir = new File(cacheDir, "inner-book");
        if (!innerBookDir.exists() && !innerBookDir.mkdirs()) {
            return;
        }
        String savedDir = innerBookDir.getAbsolutePath();
        List<String> unzipFiles = new ArrayList<>(); //记录当前创建和更新的文件。用于解压失败后删除未更新完整的文件

        try {
            // The folder is emptied before unpacking, so files from an earlier run that the zip no
            // longer holds do not survive.
            IOUtil.clear(innerBookDir); //先清空
            inputStream = context.getAssets().open(zipFileAsset);
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            String zipEntryName;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                zipEntryName = zipEntry.getName();
                //创建文件或文件夹
                if (zipEntry.isDirectory()) {
                    // Zip directory names end with a slash, which is dropped before the folder is
                    // created.
                    zipEntryName = zipEntryName.substring(0, zipEntryName.length() - 1);
                    File dir = new File(savedDir + File.separator + zipEntryName);
                    dir.mkdirs();
                } else {
                    String outPut = savedDir + File.separator + zipEntryName;
                    unzipFiles.add(outPut); //记录新文件
                    // Each file is first written beside its target with a temp suffix, so no
                    // target is replaced until the whole archive has been read. A file whose
                    // parent folder was not made by an earlier entry makes FileOutputStream throw
                    // and sends control to the cleanup below.
                    File file = new File(outPut + "temp");
                    if (file.exists()) {
                        file.delete();
                    }
                    fos = new FileOutputStream(file);

                    int length;
                    while ((length = zipInputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                    fos.close();
                }
                //继续解压下一个zipEntry
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            for (String outPut : unzipFiles) {  //将临时文件重命名为目标文件outPut，已存在的目标文件先删除
                File f = new File(outPut + "temp");
                File real = new File(outPut);
                if (real.exists()) {
                    real.delete();
                }
                f.renameTo(real);//重命名使其指向app目录
            }
        } catch (IOException e) {
            // On an I/O error, each recorded file is removed in both its temp and final form.
            Logger.e("InnerBookHelper", "unZipFile exception : " + e);
            //删除新创建的文件
            for (String outPut : unzipFiles) {
                File f = new File(outPut + "temp");
                File real = new File(outPut);
                if (f.exists()) {
                    IOUtil.deleteSafely(f); //删除临时文件
                }
                if (real.exists()) {
                    IOUtil.deleteSafely(real); //删除原文件
                }
            }
        } finally {
            IOUtil.close(inputStream);
            // Closing fos here also covers an exception thrown while a file was still being
            // written.
            IOUtil.close(fos);
        }
    }
}
