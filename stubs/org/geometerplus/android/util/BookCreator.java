// Stand-in for FBReader's book creator: a book entity for a file that exists and is readable.
package org.geometerplus.android.util;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.PluginCollection;

import java.io.File;

public final class BookCreator {
    private BookCreator() {
    }

    public static Book createBookForFile(long id, String path, PluginCollection collection) throws BookReadingException {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new BookReadingException("can't read: " + path);
        }
        return new Book(id, path);
    }
}
