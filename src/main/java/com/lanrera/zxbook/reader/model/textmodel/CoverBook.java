/*
 * Builds a synthetic chapter with id 0 that shows a book's cover page. The constructor writes the
 * group, cover, title, author and description into a cached text model and opens a paragraph
 * cursor at its first paragraph. It then records exactly one page holding one paragraph span. The
 * model and cursor can be swapped through the TextContent setters, while release leaves them in
 * place.
 */
package com.lanrera.zxbook.reader.model.textmodel;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.model.AbstractChapter;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.paint.CachedTextModel;
import com.lanrera.zxbook.utils.ResourceUtil;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

public class CoverBook extends AbstractChapter implements TextContent {

    private String group;
    /**
     * Holds the cover argument, not the title; getKey joins it with the group.
     */
    private String name;
    private ZLTextModel textModel;
    private ZLTextParagraphCursor textCursor;

    public CoverBook(String group, String cover, String title, String author, String description) {
        this.group = group;
        this.name = cover;
        setChapterId(0L);
        setChapterName(ResourceUtil.getString2(R.string.zx_reader_cover_name));
        CachedTextModel textModel = CachedTextModel.openCache("cover");
        textModel.addCover(group, cover, title, author, description);
        this.textModel = textModel;
        this.textCursor = new ZLTextParagraphCursor(textModel, 0);

        ReadPosition startPosition = new ReadPosition();
        startPosition.chapterId = 0L;
        // The single page runs from the start of chapter 0 to its last page, as
        // ReadPosition.chapterLastPage defines it.
        ReadPosition endPosition = ReadPosition.chapterLastPage(0L);
        PageInfo pageInfo = new PageInfo();
        pageInfo.setStartPosition(startPosition);
        pageInfo.setEndPosition(endPosition);
        getPages().add(pageInfo);

        setLayoutVersion(250);
        ParagraphInfo info = new ParagraphInfo();
        ReadPosition paragraphStartPosition = new ReadPosition();
        paragraphStartPosition.paragraphIndex = 0;
        paragraphStartPosition.elementIndex = 0;
        paragraphStartPosition.charIndex = 0;
        info.setStartPosition(paragraphStartPosition);

        ReadPosition paragrapEndPosition = new ReadPosition();
        paragrapEndPosition.paragraphIndex = 0;
        // An end of element 1, char 0 makes the single paragraph span element 0 of paragraph 0.
        paragrapEndPosition.elementIndex = 1;
        paragrapEndPosition.charIndex = 0;
        info.setEndPosition(paragrapEndPosition);

        pageInfo.getParagraphs().add(info);

    }

    @Override
    public ZLTextModel getModel() {
        return textModel;
    }

    @Override
    public void setModel(ZLTextModel textModel) {
        this.textModel = textModel;
    }

    @Override
    public ZLTextParagraphCursor getCursor() {
        return textCursor;
    }

    @Override
    public void setCursor(ZLTextParagraphCursor textCursor) {
        this.textCursor = textCursor;
    }

    @Override
    public void release() {
        //do nothing
    }

    @Override
    public ReadPosition adjustPosition(ReadPosition original) {
        // Returns null for every input, so the cover does not remap positions the way
        // TextPaginatedBook does.
        return null;
    }

    public String getKey() {
        // For example, group "shelf" with cover "img" gives the key "shelf.img"; a null part
        // becomes the text null.
        return group + "." + name;
    }
}
