// Stand-in for FBReader's book helpers: the format reader for a book, by its file extension.
package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;

public final class BookUtil {
    private BookUtil() {
    }

    public static FormatPlugin getPlugin(PluginCollection collection, Book book) throws BookReadingException {
        String path = book.getPath();
        String type = path.substring(path.lastIndexOf('.') + 1);
        FormatPlugin plugin = collection.getPlugin(type);
        if (plugin == null) {
            throw new BookReadingException("unsupported format: " + type);
        }
        return plugin;
    }
}
