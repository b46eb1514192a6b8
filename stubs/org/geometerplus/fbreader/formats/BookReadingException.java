// Stand-in for FBReader's error of a book that can't be read.
package org.geometerplus.fbreader.formats;

public class BookReadingException extends Exception {
    public BookReadingException(String message) {
        super(message);
    }
}
