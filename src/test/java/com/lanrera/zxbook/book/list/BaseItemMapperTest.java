/*
 * Builds a page of five modules from JSON and checks which cells BaseItemMapper.mapHomePageByName
 * makes from it. The cells are recorded by class name in order, so both the kind of each cell and
 * the layout order are checked. Modules with an unknown type or show type must add no cells.
 */
package com.lanrera.zxbook.book.list;

import static org.junit.Assert.assertEquals;

import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.book.homepage.HomePageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page's modules become list cells by type and show type; modules of unknown kinds add nothing. */
@RunWith(RobolectricTestRunner.class)
public class BaseItemMapperTest {
    /**
     * Two books, each with id, name and link, shared by modules 1 to 4 so that every one of them
     * has items to map.
     */
    private static final String BOOKS = "\"items\":[{\"bookId\":1,\"name\":\"a\",\"linkUrl\":\"x\"},{\"bookId\":2,\"name\":\"b\",\"linkUrl\":\"y\"}]";

    @Test
    public void modulesMapByTypeAndShowType() {
        BookTests.init();
        // Module 3 has the unknown show type "spiral" and module 4 the unknown type "poster".
        // Module 5 is a banner shown as "poster" and carries no items.
        HomePageBean page = JsonUtil.fromJson("{\"modules\":["
                + "{\"id\":1,\"type\":\"banner\",\"showType\":\"row\"," + BOOKS + "},"
                + "{\"id\":2,\"type\":\"booklist\",\"showType\":\"column\",\"title\":\"t\",\"linkUrl\":\"lanrera://com.alvonix.weather/booklist?id=2\"," + BOOKS + "},"
                + "{\"id\":3,\"type\":\"booklist\",\"showType\":\"spiral\"," + BOOKS + "},"
                + "{\"id\":4,\"type\":\"poster\",\"showType\":\"row\"," + BOOKS + "},"
                + "{\"id\":5,\"type\":\"banner\",\"showType\":\"poster\"}]}", HomePageBean.class);
        StringBuilder cells = new StringBuilder();
        // "featured" is the name passed for the page; the expected string below holds for that
        // name.
        for (BaseItem item : BaseItemMapper.mapHomePageByName(page, "featured")) {
            cells.append(item.getClass().getSimpleName()).append(' ');
        }
        // banner; the column: title and a row per book; unknown show type and type: nothing; a banner shown in
        // another way: the free-reading-time cell
        assertEquals("Banner Space Title OneBookDownload Space OneBookDownload Space GainReadTimeItem ", cells.toString());
    }
}
