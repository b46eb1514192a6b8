/*
 * Builds a three-paragraph chapter model in the cache, wraps it in a TextPaginatedBook with a
 * cursor on paragraph 0, and checks that adjustPosition moves a position inside a word to the end
 * of its paragraph and keeps its chapter id. It also checks the model's paragraph count and its
 * cumulative text length, and that a released chapter gives null instead of a position.
 */
package com.lanrera.zxbook.reader.model.textmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.paint.CachedTextModel;

import com.lanrera.android.utils.AppUtils;

import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chapter's text model and the position snapping the reader uses for notes and saved progress. */
@RunWith(RobolectricTestRunner.class)
public class TextPaginatedBookTest {
    @Before
    public void setUp() {
        // Runs before each test, so code under test that reaches the application through AppUtils
        // finds Robolectric's instance.
        AppUtils.setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void adjustPositionMovesToTheParagraphEndAndKeepsTheChapter() {
        CachedTextModel model = CachedTextModel.openCache("42");
        model.addTitle("第一章");
        model.addText("天色已晚。");
        model.addText("He walked home");
        TextPaginatedBook chapter = new TextPaginatedBook();
        chapter.setModel(model);
        chapter.setCursor(new ZLTextParagraphCursor(model, 0));

        ReadPosition position = new ReadPosition();
        position.chapterId = 42;
        position.paragraphIndex = 2;
        position.elementIndex = 1;
        position.charIndex = 3;
        ReadPosition end = chapter.adjustPosition(position);

        assertEquals(42, end.chapterId);
        assertEquals(2, end.paragraphIndex);
        // "He", " ", "walked", " ", "home": the end is past the last of five elements
        assertEquals(5, end.elementIndex);
        assertEquals(0, end.charIndex);
        assertEquals(3, model.getParagraphsNumber());
        // getTextLength(2) counts the characters of paragraphs 0 through 2 together, title
        // included: 3 + 5 + 14 = 22.
        assertEquals("第一章".length() + "天色已晚。".length() + "He walked home".length(), model.getTextLength(2));

        chapter.release();
        // After release the chapter no longer adjusts anything, so the same input that gave
        // paragraph 2's end now yields null.
        assertNull(chapter.adjustPosition(position));
    }
}
