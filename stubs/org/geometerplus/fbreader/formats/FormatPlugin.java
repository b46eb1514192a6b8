// Stand-in for FBReader's format plugin: reads one book format into a book model.
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.bookmodel.BookModel;

public abstract class FormatPlugin {
    public abstract String supportedFileType();

    public abstract void readModel(BookModel model) throws BookReadingException;
}
