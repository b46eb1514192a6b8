/*
 * Holds a book catalog that comes either as a flat chapter list or as named volumes of chapters,
 * plus the book's charge info. Every query method checks the flat chapters list first and uses
 * volumes only when chapters is null. insert merges a newer catalog into this one: chapters are
 * matched by id and volumes by name, and the incoming entries come first.
 */
package com.lanrera.zxbook.book.catalog;

import android.text.TextUtils;

import com.lanrera.zxbook.book.detail.BookDetailChargeBean;

import java.util.ArrayList;
import java.util.List;

public class CatalogBean {
    public List<VolumeBean> volumes;
    public List<ChapterBean> chapters;
    public BookDetailChargeBean book;
    public boolean fromCache;

    /**
     * Returns the flat list itself when present, otherwise a new list of all non-null volumes'
     * chapters in volume order, and null when both are null.
     */
    public List<ChapterBean> getChaptersIgnoreVolume() {
        if (chapters != null) {
            return chapters;
        }
        if (volumes != null) {
            List<ChapterBean> result = new ArrayList<>();
            for (VolumeBean volume : volumes) {
                if (volume != null && volume.chapters != null) {
                    result.addAll(volume.chapters);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * An empty flat list falls through to volumes. Only the last volume is checked, so if it has
     * no chapters the result is null even when earlier volumes have some.
     */
    public ChapterBean getLatestChapter() {
        if (chapters != null) {
            ChapterBean lastChapter = getLastChapter(chapters);
            if (lastChapter != null) return lastChapter;
        }
        if (volumes != null) {
            VolumeBean lastVolume = getLastVolume(volumes);
            if (lastVolume != null) {
                ChapterBean lastChapter = getLastChapter(lastVolume.chapters);
                if (lastChapter != null) return lastChapter;
            }
        }
        return null;
    }

    private VolumeBean getLastVolume(List<VolumeBean> volumes) {
        if (volumes != null && !volumes.isEmpty()) {
            return volumes.get(volumes.size() - 1);
        } else {
            return null;
        }
    }

    private ChapterBean getLastChapter(List<ChapterBean> chapters) {
        if (chapters != null && !chapters.isEmpty()) {
            return chapters.get(chapters.size() - 1);
        } else {
            return null;
        }
    }

    public boolean isFinished() {
        // Finished only when charge info exists and its endStatus is exactly "finished"; a missing
        // book counts as not finished.
        return book != null && ("finished").equals(book.endStatus);
    }

    /**
     * Counts chapters whose inBookIdx is strictly greater than index; for example, indexes 1, 2
     * and 3 with index 1 give 2. It returns 0 when both lists are null.
     */
    public int getCountAfterIndex(int index) {
        int count = 0;
        if (chapters != null) {
            for (ChapterBean chapter : chapters) {
                if (chapter.inBookIdx > index) {
                    count++;
                }
            }
            return count;
        }
        if (volumes != null) {
            for (VolumeBean volume : volumes) {
                if (volume != null && volume.chapters != null && !volume.chapters.isEmpty()) {
                    for (ChapterBean chapter : volume.chapters) {
                        if (chapter.inBookIdx > index) {
                            count++;
                        }
                    }
                }
            }
            return count;
        }
        return 0;
    }

    public void insert(CatalogBean other) {
        // With no volumes yet, this catalog takes a copy of the other's volume list, so the volume
        // objects are shared rather than copied.
        if (volumes == null) {
            if (other.volumes != null) {
                volumes = new ArrayList<>(other.volumes);
            }
        } else {
            if (other.volumes != null) {
                // The result starts as the other's volumes. Each existing volume with the same
                // name adds its leftover chapters to that volume; existing volumes with no match
                // are added at the end in their old order.
                List<VolumeBean> newVolumes = new ArrayList<>(other.volumes);
                for (VolumeBean volume : volumes) {
                    VolumeBean sameVolume = volume == null ? null : findSameVolume(newVolumes, volume);
                    if (sameVolume != null) {
                        if (volume.chapters != null) {
                            if (sameVolume.chapters == null) {
                                sameVolume.chapters = new ArrayList<>(volume.chapters);
                            } else {
                                // Chapters are compared by id, so an old volume [1, 2] merged into
                                // a new volume [2, 3] gives [2, 3, 1]. Both the old list and the
                                // other catalog's volume object are changed in place.
                                volume.chapters.removeAll(sameVolume.chapters);
                                sameVolume.chapters.addAll(volume.chapters); //同名卷：新目录的章节在前，旧目录剩余的章节追加在后
                            }
                        }
                    } else {
                        newVolumes.add(volume);
                    }
                }
                // The existing list object is refilled rather than replaced, so holders of a
                // reference to volumes see the merged result.
                volumes.clear();
                volumes.addAll(newVolumes);
            }
        }
        if (chapters == null) {
            if (other.chapters != null) {
                chapters = new ArrayList<>(other.chapters);
            }
        } else {
            if (other.chapters != null) {
                // Drops old chapters whose ids appear in the other list, then puts the other's
                // chapters in front: this [1, 2, 3] and other [3, 4] give [3, 4, 1, 2].
                chapters.removeAll(other.chapters);
                chapters.addAll(0, other.chapters);
            }
        }
    }

    /**
     * Returns the first non-null volume whose name equals the given one; TextUtils.equals also
     * treats two null names as equal.
     */
    private VolumeBean findSameVolume(List<VolumeBean> list, VolumeBean volume) {
        for (VolumeBean item : list) {
            if (item != null && TextUtils.equals(item.name, volume.name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * One catalog chapter. Identity is the id alone, which lets insert's removeAll match chapters
     * across catalogs.
     */
    public static class ChapterBean {
        public long id;
        public String name;
        public String introduction;
        public int wordCount;
        public int price;
        public int inBookIdx;
        public String cpChapterId;
        public long lastUpdate;
        public String cpid;
        public long cpUpdateTime;
        public long bookId;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ChapterBean chapterBean = (ChapterBean) o;
            return id == chapterBean.id;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int the same way Long.hashCode does, keeping it
            // consistent with equals.
            return (int) (id ^ (id >>> 32));
        }

        @Override
        public String toString() {
            return "ChapterBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * A named group of chapters; insert uses the name to match volumes between catalogs.
     */
    public static class VolumeBean {
        public String name;
        public List<ChapterBean> chapters;
    }
}
