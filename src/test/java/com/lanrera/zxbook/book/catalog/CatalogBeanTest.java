/*
 * Tests CatalogBean.insert, which merges a cached catalog into a freshly fetched one. It covers
 * both a flat chapter list and chapters grouped in named volumes. chapter builds a ChapterBean
 * with only an id and an in-book index. ids flattens chapters to their ids, so the merged order
 * can be compared in one assertion.
 */
package com.lanrera.zxbook.book.catalog;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The catalog's incremental update (BookManager asks only for the chapters after the latest cached
 * one and inserts the cache in front): order kept, no chapter twice.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogBeanTest {

    private static CatalogBean.ChapterBean chapter(long id, int index) {
        CatalogBean.ChapterBean c = new CatalogBean.ChapterBean();
        c.id = id;
        c.inBookIdx = index;
        return c;
    }

    private static List<Long> ids(List<CatalogBean.ChapterBean> chapters) {
        List<Long> ids = new ArrayList<>();
        for (CatalogBean.ChapterBean c : chapters) {
            ids.add(c.id);
        }
        return ids;
    }

    @Test
    public void newChaptersFollowTheCachedOnes() {
        CatalogBean cached = new CatalogBean();
        cached.chapters = new ArrayList<>(Arrays.asList(chapter(11, 1), chapter(12, 2), chapter(13, 3)));
        CatalogBean fresh = new CatalogBean();
        // The fresh list starts with chapter 13, which the cache already holds; after the merge it
        // must appear only once.
        fresh.chapters = new ArrayList<>(Arrays.asList(chapter(13, 3), chapter(14, 4)));

        assertEquals(13, cached.getLatestChapter().id);
        fresh.insert(cached);

        assertEquals(Arrays.asList(11L, 12L, 13L, 14L), ids(fresh.getChaptersIgnoreVolume()));
        assertEquals(14, fresh.getLatestChapter().id);
        // The chapters with an index above 2 are 13 (index 3) and 14 (index 4), hence 2.
        assertEquals(2, fresh.getCountAfterIndex(2));
    }

    @Test
    public void volumesOfTheSameNameAreJoined() {
        CatalogBean cached = cachedVolumeOne();

        CatalogBean.VolumeBean newFirst = new CatalogBean.VolumeBean();
        newFirst.name = "卷一";
        // Chapter 2 is in both the cached and the fresh 卷一, so joining the two volumes must keep
        // one copy, while 卷二 stays a volume of its own.
        newFirst.chapters = new ArrayList<>(Arrays.asList(chapter(2, 2), chapter(3, 3)));
        CatalogBean.VolumeBean second = new CatalogBean.VolumeBean();
        second.name = "卷二";
        second.chapters = new ArrayList<>(Arrays.asList(chapter(4, 4)));
        CatalogBean fresh = new CatalogBean();
        fresh.volumes = new ArrayList<>(Arrays.asList(newFirst, second));

        fresh.insert(cached);

        assertEquals(2, fresh.volumes.size());
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(fresh.getChaptersIgnoreVolume()));
        assertEquals(4, fresh.getLatestChapter().id);
    }

    @Test
    public void aVolumeWithNoNewChaptersKeepsTheCachedOnes() {
        CatalogBean cached = cachedVolumeOne();

        // the answer names the volume but has no chapters in it yet
        CatalogBean.VolumeBean newFirst = new CatalogBean.VolumeBean();
        newFirst.name = "卷一";
        CatalogBean fresh = new CatalogBean();
        // The volume's chapters are left unset, yet the merged result must still be the cached
        // chapters 1 and 2.
        fresh.volumes = new ArrayList<>(Arrays.asList(newFirst));

        fresh.insert(cached);

        assertEquals(Arrays.asList(1L, 2L), ids(fresh.getChaptersIgnoreVolume()));
    }

    /** A cached catalog whose one volume, 卷一, holds chapters 1 and 2. */
    private static CatalogBean cachedVolumeOne() {
        CatalogBean.VolumeBean oldFirst = new CatalogBean.VolumeBean();
        oldFirst.name = "卷一";
        oldFirst.chapters = new ArrayList<>(Arrays.asList(chapter(1, 1), chapter(2, 2)));
        CatalogBean cached = new CatalogBean();
        cached.volumes = new ArrayList<>(Arrays.asList(oldFirst));
        return cached;
    }
}
