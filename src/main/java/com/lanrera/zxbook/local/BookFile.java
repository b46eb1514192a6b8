/*
 * Holds one candidate book file for the import list: its path, a name and extension cut from the
 * file name, the on-disk size, and the imported and selected flags that the list screen reads and
 * toggles. The select and deselect methods leave a file that is already imported unchanged.
 */
package com.lanrera.zxbook.local;

import java.io.File;

public class BookFile {
    public String name;

    public String ext;

    public String path;

    public long size;

    public boolean imported;

    public boolean selected;

    public long favorTime;

    public long bookId;

    /**
     * Splits the file name at its last dot, so "/sdcard/a.b.txt" gives name "a.b" and ext "txt". A
     * name with no dot fills both fields with the whole name. File.length() gives 0 when the file
     * is absent.
     */
    public BookFile(String path) {
        this.path = path;

        File file = new File(path);
        String fileName = file.getName();
        int lastIndexOfPoint = fileName.lastIndexOf(".");
        if (lastIndexOfPoint < 0) {
            ext = fileName;
            name = fileName;
        } else {
            ext = fileName.substring(lastIndexOfPoint + 1);
            name = fileName.substring(0, lastIndexOfPoint);
        }
        size = file.length();
    }

    /**
     * Keeps the given name as is. ext is cut at the last dot and keeps it, so "novel.epub" gives
     * ".epub", unlike the one-argument constructor.
     */
    public BookFile(String name, String path) {
        this.name = name;
        this.path = path;

        File file = new File(path);
        String fileName = path.substring(path.lastIndexOf(File.pathSeparator) + 1);
        ext = fileName.substring(fileName.lastIndexOf("."));
        size = file.length();
    }

    /**
     * Imported files keep their current flag, so they cannot be put into an import batch through
     * this method.
     */
    public void select() {
        if(!imported) {
            selected = true;
        }
    }

    public void deselect() {
        if(!imported) {
            selected = false;
        }
    }

    /**
     * True only for a file that is neither imported nor already selected.
     */
    public boolean isSelectable() {
        return !imported && !selected;
    }

    @Override
    public String toString() {
        return "BookFile{" +
                "name='" + name + '\'' +
                ", ext='" + ext + '\'' +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", imported=" + imported +
                ", isSelected=" + selected +
                ", favorTime=" + favorTime +
                ", bookId=" + bookId +
                '}';
    }
}
