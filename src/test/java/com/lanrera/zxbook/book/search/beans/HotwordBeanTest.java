/*
 * Checks how HotwordBean.getItem maps a suggestion to a cell, based on its dataType. "suggest"
 * gives SearchSuggestWord, "exact_suggest_book" gives SearchSuggestBook, "exact_suggest_author"
 * gives SearchSuggestAuthorExact and "suggest_author" gives SearchSuggestAuthor. An unknown or
 * null type gives null. Each call passes the typed text, a shared ModuleInfo and a position.
 */
package com.lanrera.zxbook.book.search.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.base.stat.StatPageInfo;
import com.lanrera.zxbook.book.search.items.SearchSuggestAuthor;
import com.lanrera.zxbook.book.search.items.SearchSuggestAuthorExact;
import com.lanrera.zxbook.book.search.items.SearchSuggestBook;
import com.lanrera.zxbook.book.search.items.SearchSuggestWord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Search suggestions while typing: each suggestion the server sends becomes the cell of its kind,
 * with the typed word marked; an unknown kind is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class HotwordBeanTest {

    @Before
    public void context() {
        // Gives AppUtils the Robolectric application before every test, so code that reaches the
        // application through AppUtils has one.
        AppUtils.setApplication(RuntimeEnvironment.getApplication());
    }

    private static HotwordBean suggestion(String dataType, String keyword, String author) {
        HotwordBean bean = new HotwordBean();
        bean.dataType = dataType;
        bean.keyword = keyword;
        bean.author = author;
        // Every suggestion carries book id 7, which the book case checks on the resulting cell.
        bean.bookId = 7;
        return bean;
    }

    @Test
    public void eachSuggestionKindMapsToItsCell() {
        ModuleInfo module = new ModuleInfo(new StatPageInfo("search_suggest"), 0L, "", 0, "");

        // Typed "剑来" against keyword "剑来天下": the display title is the whole keyword, not only the
        // typed part.
        Object word = suggestion("suggest", "剑来天下", null).getItem("剑来", module, 0);
        assertTrue(word instanceof SearchSuggestWord);
        assertEquals("剑来天下", ((SearchSuggestWord) word).getDisplayTitle().toString());

        Object book = suggestion("exact_suggest_book", "剑来天下", null).getItem("剑来天下", module, 1);
        assertTrue(book instanceof SearchSuggestBook);
        // The book cell takes its id from the bean's bookId.
        assertEquals(7, ((SearchSuggestBook) book).id);

        // Author suggestions carry the name in author with no keyword. Typing the full name gives
        // the exact cell, and typing a prefix gives the plain author cell.
        assertTrue(suggestion("exact_suggest_author", null, "林清风").getItem("林清风", module, 2) instanceof SearchSuggestAuthorExact);
        assertTrue(suggestion("suggest_author", null, "林清风").getItem("林", module, 3) instanceof SearchSuggestAuthor);
        // Unknown and missing types both yield null rather than throwing, so such entries can be
        // left out of the list.
        assertNull(suggestion("other", "x", null).getItem("x", module, 4));
        assertNull(suggestion(null, "x", null).getItem("x", module, 5));
    }
}
