/*
 * Reads a book file from local storage into the book's chapter list. processBook names the book
 * after its file and sets its type from the path. It hands TXT and both epub types to
 * processByType, and sends the other supported formats through an FBReader format plugin, which
 * builds a BookModel that LocalChapterBuilder cuts into chapters. Failures come out as
 * BookPrepareException.
 */
package com.lanrera.zxbook.reader.processor.local;

import android.net.Uri;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.reader.exception.BookPrepareException;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.processor.local.parse.ChapterLoader;
import com.lanrera.zxbook.reader.processor.support.LocalEpubBookProcessor;
import com.lanrera.zxbook.utils.PerfTimer;
import com.lanrera.zxbook.utils.ThreadUtils;

import java.io.IOException;
import java.util.List;

import org.geometerplus.android.util.BookCreator;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookUtil;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;

/**
 * 本地书籍处理器
 */
public class LocalBookProcessor {

    /**
     * Created with this processor and reused for every epub book it opens.
     */
    LocalEpubBookProcessor localEpubBookProcessor = new LocalEpubBookProcessor();


    public void processBook(long localBookId, LocalBook book) throws BookPrepareException {
        String bookFilePath = book.getBookFilePath();
        // The path is parsed as a Uri only to get its last segment. A path with a scheme is still
        // processed; it is only logged.
        Uri uri = Uri.parse(bookFilePath);
        if (uri.getScheme() != null) {
            Logger.e("LocalBookProcessor", "parseTxt: open a uri! => " + bookFilePath);
        }
        String fileName = uri.getLastPathSegment();
        // Without a last segment there is no name to give the book, so preparation stops here.
        if (fileName == null) {
            throw new BookPrepareException("book name null!");
        }
        //remove extension from file name
        int i = fileName.lastIndexOf('.');
        if (i > 0) {
            fileName = fileName.substring(0, i);
        }

        BookType bookType;
        try {
            // A path that fromPath cannot map surfaces as UnsupportedOperationException and is
            // wrapped, so callers need only catch BookPrepareException.
            bookType = BookType.fromPath(bookFilePath);
        } catch (UnsupportedOperationException e) {
            throw new BookPrepareException(e);
        }
        // For formats read through the plugin, LocalChapterBuilder later replaces this name with
        // the book's own title when that title is not empty.
        book.setName(fileName);
        book.setBookType(bookType);

        try {
            switch (bookType) {
                case TXT:
                case EPUB:
                case EPUB_DANG:
                    // Returns at once, skipping the timing and model building below.
                    processByType(localBookId, book, book.getBookFilePath(), bookType);
                    return;
                case RTF:
                case FB2:
                case PRC:
                case MOBI:
                case AZW:
                case AZW3:
                    PerfTimer perfTimer = new PerfTimer("LocalBookProcessor", "create book");
                    PluginCollection pluginCollection = PluginCollection.Instance(Paths.systemInfo(AppUtils.getContext()));
                    // The plugin collection, the Book built here and its plugin together produce
                    // the BookModel that the chapters are cut from.
                    Book entityBook = BookCreator.createBookForFile(0L, book.getBookFilePath(), pluginCollection);
                    FormatPlugin plugin = BookUtil.getPlugin(pluginCollection, entityBook);
                    perfTimer.mark("create book");
                    BookModel bookModel = BookModel.createModel(entityBook, plugin);
                    perfTimer.mark("create model");
                    LocalChapterBuilder localChapterBuilder = new LocalChapterBuilder();
                    localChapterBuilder.buildChapters(bookModel, book);
                    perfTimer.mark("init chapter model");
                    perfTimer.stop();
                    break;
                default:
                    String err = "unsupported book type: " + bookType;
                    throw new BookPrepareException(err);
            }
        } catch (BookReadingException e) {
            Logger.e("process exception : " + e.toString());
            String err = "bookReadingException : " + e.toString();
            throw new BookPrepareException(err);
        }

    }


    /**
     * 处理txt, epub
     */
    private void processByType(long localBookId, LocalBook book, String bookFilePath, BookType bookType) throws BookPrepareException {
        switch (bookType) {
            case TXT:
                List<Chapter> textChapters = null;
                try {
                    textChapters = ChapterLoader.loadChapters(bookFilePath);
                } catch (IOException e) {
                    throw new BookPrepareException(e);
                }
                // textChapters is assigned inside the try, so it is not effectively final; this
                // copy is what lets the lambda capture it.
                List<Chapter> finalTextChapters1 = textChapters;
                // The loaded chapters replace the book's list in one step on the UI thread; the
                // caller waits for it, since the book's record is made from the chapters next.
                Runnable r = () -> setChapters(book, finalTextChapters1);
                ThreadUtils.runOnUiThreadBlocking(r);
                break;
            case EPUB:
            case EPUB_DANG:
                localEpubBookProcessor.openLocalBook(localBookId, book);
                break;
            default:
                throw new BookPrepareException("unsupported book type: " + bookType);
        }
    }

    /**
     * Clears and refills the book's existing list instead of setting a new one, so anyone already
     * holding that list sees the new chapters.
     */
    private static void setChapters(LocalBook b, List<Chapter> chapters) {
        b.getChapters().clear();
        b.getChapters().addAll(chapters);
    }


}
