/*
 * Declares the storage operations for book notes: queries scoped by user id and, below the
 * whole-user level, by book id plus book path, narrowing to a chapter or a character position,
 * alongside single and batch writes.
 */
package com.lanrera.zxbook.reader.note;

import java.util.List;

public interface BookNoteDao {

    List<BookNoteModel> getNotesByUid(long uid);

    List<BookNoteModel> getNotes(long uid, long bookId, String bookPath);

    List<BookNoteModel> getNotesByChapter(long uid, long bookId, String bookPath, long chapterId);

    List<BookNoteModel> getNotesInRange(long uid, long bookId, String bookPath, long chapterId, int paragraphIndex, int elementIndex, int charIndex);

    void deleteNote(BookNoteModel model);

    void replaceNotes(List<BookNoteModel> models);

    long addNote(BookNoteModel model);

    List<BookNoteModel> removeNotes(long uid, long bookId, String bookPath);

    void insertNotes(List<BookNoteModel> models);


    void updateNote(BookNoteModel model);
}
