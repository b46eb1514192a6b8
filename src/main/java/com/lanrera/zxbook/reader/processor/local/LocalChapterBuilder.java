/*
 * Turns a parsed BookModel into the chapter list of a local book. Each table-of-contents entry
 * becomes a chapter covering a paragraph range. The range runs from the entry's own paragraph up
 * to one before the next entry that has a reference, and the last entry runs to the end of the
 * text. A book without entries becomes one chapter. Each chapter gets an id hashed from file path,
 * start paragraph and name, plus a text length taken from the model, before the whole list is
 * swapped in on the UI thread.
 */
package com.lanrera.zxbook.reader.processor.local;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.model.textmodel.TextContent;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalTextReadState;
import com.lanrera.zxbook.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

public class LocalChapterBuilder {

    // <========处理本地书------start==========>
    void buildChapters(final BookModel bookModel, final LocalBook book) {
        // The model's title, when present, replaces the file-derived name that LocalBookProcessor
        // set.
        if (!TextUtils.isEmpty(bookModel.Book.getTitle())) {
            book.setName(bookModel.Book.getTitle());
        }

        ArrayList<TextContent> chapters = new ArrayList<>();
        if (bookModel.TOCTree.hasChildren()) {
            ZLTree.TreeIterator treeIterator = bookModel.TOCTree.iterator();
            List<TOCTree> tocTreeList = new ArrayList<>();
            while (treeIterator.hasNext()) {
                // The entries are copied into a list in iteration order, so each one can look
                // ahead to later entries when its end is worked out.
                tocTreeList.add((TOCTree) treeIterator.next());
            }

            Logger.d("LocalChapterHandler", "initChaptersByModel tocTreeList size : " + tocTreeList.size());

            //将所有的目录拿出来，计算出章节id、所在段落、字数
            for (int n = 0; n < tocTreeList.size(); n++) {
                TOCTree.Reference reference = tocTreeList.get(n).getReference();
                String text = tocTreeList.get(n).getText();
                int startParagraphIndex;
                int endParagraphIndex;
                // An entry without a reference starts at paragraph 0, the top of the text,
                // whatever entries come before it.
                if (reference == null) {
                    startParagraphIndex = 0;
                    if (n == tocTreeList.size() - 1) {
                        endParagraphIndex = bookModel.getTextModel().getParagraphsNumber() - 1;
                    } else {
                        // Runs to one before the next entry that has a reference, or to the end.
                        endParagraphIndex = endParagraph(tocTreeList, n, bookModel);
                    }
                } else {
                    startParagraphIndex = reference.ParagraphIndex;
                    if (n == tocTreeList.size() - 1) {
                        endParagraphIndex = bookModel.getTextModel().getParagraphsNumber() - 1;
                    } else {
                        endParagraphIndex = endParagraph(tocTreeList, n, bookModel);
                    }
                }

                // For example, with 40 paragraphs and entries at 0, 10 and 25, the chapters are
                // 0..9, 10..24 and 25..39. An entry whose next referenced entry points at the same
                // paragraph or earlier ends before it starts and is dropped. Two entries both at
                // 10 give the first the range 10..9.
                if (endParagraphIndex >= startParagraphIndex) {
                    LocalTextReadState item = createChapter(startParagraphIndex, endParagraphIndex, n, text, book, bookModel);
                    chapters.add(item);
                }
            }
        } else {
            //电子书无目录的场景，将全文作为一个章节处理
            LocalTextReadState item = createChapter(0, bookModel.getTextModel().getParagraphsNumber() - 1, 1, book.getName(), book, bookModel);
            chapters.add(item);
        }

        ArrayList<TextContent> finalTextChapters = chapters;
        // The chapter list is replaced on the UI thread, as with TXT books; the caller waits for it,
        // since the book's record is made from the chapters next.
        Runnable r = () -> setChapters(book, finalTextChapters);
        ThreadUtils.runOnUiThreadBlocking(r);

    }


    /**
     * Skips later entries without a reference and returns one before the paragraph of the first
     * one that has a reference. If none is left, it returns the last paragraph of the text.
     */
    private static int endParagraph(List<TOCTree> tocTreeList, int n, BookModel bookModel) {
        for (int i = n + 1; i < tocTreeList.size(); i++) {
            TOCTree.Reference next = tocTreeList.get(i).getReference();
            if (next != null) {
                return next.ParagraphIndex - 1;
            }
        }
        return bookModel.getTextModel().getParagraphsNumber() - 1;
    }

    /**
     * Clears and refills the book's existing list, so anyone already holding that list sees the
     * new chapters.
     */
    private static void setChapters(LocalBook b, List<TextContent> chapters) {
        b.getChapters().clear();
        b.getChapters().addAll(chapters);
    }

    /**
     * The start paragraph is stored with setParagraphIndex and the inclusive end paragraph with
     * setElementIndex; computeLength reads both back as the range. The cursor is placed at the
     * start paragraph of the model that all chapters share.
     */
    private LocalTextReadState createChapter(int startParagraphIndex, int endParagraphIndex, int index, String name, LocalBook book, BookModel bookModel) {
        Logger.d("LocalChapterHandler", String.format(Locale.CHINA, "getChapter startParagraphIndex : %d, endParagraphIndex : %d,  index : %d, name : %s ", startParagraphIndex, endParagraphIndex, index, name));
        LocalTextReadState item = new LocalTextReadState();
        item.setModel(bookModel.getTextModel());
        item.setCursor(new ZLTextParagraphCursor(bookModel.getTextModel(), startParagraphIndex));
        item.setParagraphIndex(startParagraphIndex);
        item.setElementIndex(endParagraphIndex);
        item.setChapterName(name);
        // String.hashCode is fixed for a given string, so the same file, start paragraph and name
        // give the same id on every run, widened from int to long.
        item.setChapterId((long) (book.getBookFilePath() + "_" + startParagraphIndex + "_" + item.getChapterName()).hashCode());
        computeLength(item);
        return item;
    }


    /**
     * Treats getTextLength as a running total through a paragraph, so a range's length is the
     * total at its end minus the total just before its start. For example, totals of 100 at
     * paragraph 4 and 260 at paragraph 9 give 160 for paragraphs 5..9; a range from paragraph 0
     * subtracts nothing. The result is stored with setLayoutVersion.
     */
    private void computeLength(LocalTextReadState chapter) {
        int length;
        int startElementIndex = chapter.getParagraphIndex();
        int endElementIndex = chapter.getElementIndex();
        if (startElementIndex > endElementIndex) {
            return;
        }
        int offset;
        if (startElementIndex == 0) {
            offset = 0;
        } else {
            offset = chapter.getModel().getTextLength(startElementIndex - 1);
        }
        length = chapter.getModel().getTextLength(endElementIndex) - offset;
        chapter.setLayoutVersion(length);
    }
}
