// Stand-in for FBReader's book entity: a book file with its title.
package org.geometerplus.fbreader.book;

public class Book {
    private final long myId;
    private final String myPath;
    private String myTitle;

    public Book(long id, String path) {
        myId = id;
        myPath = path;
    }

    public String getPath() {
        return myPath;
    }

    public String getTitle() {
        return myTitle;
    }

    public void setTitle(String title) {
        myTitle = title;
    }
}
