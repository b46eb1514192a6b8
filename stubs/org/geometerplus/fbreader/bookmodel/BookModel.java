// Stand-in for FBReader's book model: a book's text model and table of contents, filled by its format reader.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class BookModel {
    public final org.geometerplus.fbreader.book.Book Book;
    public final TOCTree TOCTree = new TOCTree();
    private ZLTextModel myTextModel;

    private BookModel(org.geometerplus.fbreader.book.Book book) {
        Book = book;
    }

    public static BookModel createModel(org.geometerplus.fbreader.book.Book book, FormatPlugin plugin) throws BookReadingException {
        BookModel model = new BookModel(book);
        plugin.readModel(model);
        if (model.myTextModel == null) {
            throw new BookReadingException("no text in " + book.getPath());
        }
        return model;
    }

    public ZLTextModel getTextModel() {
        return myTextModel;
    }

    public void setTextModel(ZLTextModel model) {
        myTextModel = model;
    }
}
