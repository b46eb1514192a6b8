/*
 * Loads a paid online chapter's text from BookManager for ChapterProcessor to paginate, cutting
 * the text short when the content is a preview.
 */
package com.lanrera.zxbook.reader.processor.text;

import com.lanrera.zxbook.book.BookContentException;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.content.Content;
import com.lanrera.zxbook.reader.exception.ChapterPrepareException;
import com.lanrera.zxbook.reader.model.textmodel.TextPaginatedBook;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

/**
 * 章节文本入口
 */
public class ChapterTextProcessor extends ChapterProcessor<PaidOnlineBook, TextPaginatedBook> {
    @Override
    protected String loadText(long localBookId, PaidOnlineBook book, TextPaginatedBook chapter) throws ChapterPrepareException {
        // The model and cursor are cleared first, so after a failed load the chapter keeps no
        // model from an earlier load and render skips it.
        chapter.setModel((ZLTextModel) null);
        chapter.setCursor((ZLTextParagraphCursor) null);
        Content content;
        try {
            content = BookManager.getInstance().getBookContent(localBookId, book.getBookId(), chapter.getChapterId(), true);
        } catch (BookContentException e) {
            // The exception message is kept, and code 2 is passed on unchanged.
            throw new ChapterPrepareException(e.getMessage(), 2);
        }

        if (content == null) {
            throw new ChapterPrepareException("content == null");
        }
        // The chapter's subscribed flag takes the content's preview flag, and isPreview below
        // reads that same flag.
        chapter.setSubscribed(content.isPreview());
        chapter.setExpireTime(content.getEndTime());
        String strContent = content.getContent();
        if (strContent == null) {
            throw new ChapterPrepareException("strContent == null");
        }
        // Preview text over 50 characters keeps its first 50 and gains "...", so 120 characters
        // become 53. isPreview then stops pagination after one page.
        if (chapter.isSubscribed() && strContent.length() > 50) {
            strContent = strContent.substring(0, 50) + "...";
        }
        return strContent;
    }

    @Override
    protected boolean isPreview(TextPaginatedBook chapter) {
        return chapter.isSubscribed();
    }
}
