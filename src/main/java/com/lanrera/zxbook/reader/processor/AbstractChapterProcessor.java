/*
 * Base for chapter processors that rebuilds a chapter's note anchors: alignNotePositions asks
 * BookNoteManager for the notes stored in the chapter and turns each into a ReadPosition copied
 * from the note's aligned chapter, paragraph, element and char indexes; subclasses may override
 * it.
 */
package com.lanrera.zxbook.reader.processor;

import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.reader.note.BookNoteModel;

import java.util.List;

public abstract class AbstractChapterProcessor<B extends Book2, C extends Chapter> {

    /**
     * 更新章节中笔记的对齐位置
     */
    protected void alignNotePositions(long processId, Book2 book, Chapter chapter) {
        List<ReadPosition> pageAnchors = chapter.getPageAnchors();
        // The anchor list is emptied before the query, so repeated calls replace the anchors
        // instead of piling up duplicates, and a chapter with no notes ends with an empty list.
        pageAnchors.clear();
        List<BookNoteModel> noteModels = BookNoteManager.getInstance()
                .queryNotesInChapter(processId, book.getBookId(),
                        book.getBookFilePath(), chapter.getChapterId());

        for (BookNoteModel noteModel : noteModels) {
            ReadPosition position = new ReadPosition();
            position.chapterId = noteModel.alignChapterId;
            position.paragraphIndex = noteModel.alignParagraphIndex;
            position.elementIndex = noteModel.alignElementIndex;
            position.charIndex = noteModel.alignCharIndex;
            pageAnchors.add(position);
        }
    }
}
