/*
 * Turns a downloaded standard EPUB into the book's chapter list. process copies styles, sets the
 * native config, gets the file and opens it through the native wrapper to read its spine and
 * navigation points. initEpubInfo then builds one chapter per spine entry and names it from the
 * nav point for its path. Through the source URLs already held in book.getChapters(), each chapter
 * is linked to a server chapter id. Missing server ids are borrowed from neighbouring chapters,
 * indexes and prices are copied over, and the result replaces book.getChapters().
 */
package com.lanrera.zxbook.reader.processor.support;

import android.text.TextUtils;

import com.dangdang.reader.dread.format.DangChapter;
import com.dangdang.reader.dread.format.DangNavPoint;
import com.dangdang.reader.dread.jni.BookStructHandler;
import com.dangdang.reader.dread.jni.DangConfig;
import com.lanrera.android.logger.Logger;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.cp.dangdang.DangDownloadException;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.epub.EpubFiles;
import com.lanrera.zxbook.reader.epub.EpubStandardBookManager;
import com.lanrera.zxbook.reader.exception.BookPrepareException;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.epub.EpubNormalOnlineChapter;
import com.lanrera.zxbook.reader.model.text.OnlineBookRoot;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.reader.model.text.PricedBook;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 标准Epub电子书 在线处理器
 */
public class EpubStandardProcessor {
    private static final String TAG = "EpubStandardOnlineBookProcessor";
    private static final long ZERO = 0L;

    /**
     * Eagerly built singleton; the synchronized block in process locks on it, so native file opens
     * from all callers run one at a time.
     */
    private static EpubStandardProcessor instance = new EpubStandardProcessor();

    public static EpubStandardProcessor getInstance() {
        return instance;
    }

    private EpubStandardProcessor() {
    }


    /**
     * book.getChapters() must already hold the server's priced chapters, as CBookProcessor sets
     * up, because they are read for ids, prices and indexes before being replaced.
     */
    public void process(long localBook, PaidOnlineBook book) throws BookPrepareException {
        // 处理样式
        if (!DangUtils.cpCss()) {
            throw new BookPrepareException("cp css fail.");
        }
        DangConfig.getInstance().setConfig(ReadingConfig.getInstance());

        // 获取文件
        EpubStandardBookManager.EpubFile epubFile = EpubStandardBookManager.getInstance().prepare(book.getBookId(), book.isCanForceDownload());

        // 获取目录
        BookStructHandler summary = new BookStructHandler();
        synchronized (this) {
            // openFile's result is only logged; a failed parse shows up as an empty chapter list,
            // which initEpubInfo rejects.
            Logger.i(TAG, "process: openfile: " + DangUtils.getEpubWrap().openFile(epubFile.path, 1, summary) + " want: 1");
        }
        initEpubInfo(book, summary, epubFile);
    }


    /**
     * 整理章节
     */
    private void initEpubInfo(PaidOnlineBook book, BookStructHandler summary, EpubStandardBookManager.EpubFile epubFile) throws DangDownloadException {
        List<DangChapter> dangChapterList = summary.getDangChapterList();
        List<DangNavPoint> navPoints = summary.getNavPointList();
        // With no spine chapters the file is reported, deleted and a DangDownloadException with
        // code 5 is thrown.
        if (dangChapterList == null || dangChapterList.size() == 0) {
            Logger.e(TAG, "initEpubInfo: ", new Throwable("chapter null!"));
            reportFileError(book);
            deleteFile(epubFile.path);
            throw new DangDownloadException(5, "文件解析出错");
        }
        HashMap<String, DangNavPoint> navPointMap = new HashMap<>();

        indexNavPoints(navPoints, navPointMap);
        Map<String, Long> chapterIdMap = new HashMap<>();
        Map<String, Integer> priceMap = new HashMap<>();
        Map<Long, Integer> indexMap = new HashMap<>();

        // Builds three lookups from the server chapters: source URL to chapter id, chapter id
        // string to price, and chapter id to index. Only PricedBook entries contribute.
        if (book.getChapters().size() > 0) {
            for (Chapter chapter : book.getChapters()) {
                if (chapter instanceof PricedBook) {
                    PricedBook tmp = (PricedBook) chapter;
                    chapterIdMap.put(tmp.getSourceUrl(), chapter.getChapterId());
                    priceMap.put(String.valueOf(chapter.getChapterId()), tmp.getPrice());
                    indexMap.put(chapter.getChapterId(), tmp.getIndex());
                }
            }
        }

        List<EpubNormalOnlineChapter> chapters = buildChapters(dangChapterList, book, chapterIdMap, navPointMap);
        for (EpubNormalOnlineChapter chapter : chapters) {
            chapter.setExpireTime(epubFile.expireTime);
        }

        fillMissingRemoteIds(chapters);
        applyChapterIndexes(book, indexMap, chapters);
        applyChapterOffsets(chapters, priceMap, epubFile.hasContentUrl);

        if (DangConfig.DEBUG) {
            for (EpubNormalOnlineChapter chapter : chapters) {
                Logger.i(TAG, "initEpubInfo: " + chapter);
            }
        }
        // The list is replaced only here, because applyChapterIndexes still reads the last entry
        // of the old server list.
        book.getChapters().clear();
        book.getChapters().addAll(chapters);
    }

    private void applyChapterIndexes(PaidOnlineBook book, Map<Long, Integer> indexMap,
            List<EpubNormalOnlineChapter> chapters) {
        for (EpubNormalOnlineChapter epubNormalOnlineChapter : chapters) {
            Integer index = indexMap.get(epubNormalOnlineChapter.getChapterId());
            if (index != null) {
                epubNormalOnlineChapter.setIndex(index);
            }
        }

        // The last EPUB chapter takes the index of the last server chapter when that entry is an
        // OnlineBookRoot, overriding any index mapped above.
        List<Chapter> chapterBeans = book.getChapters();
        if (chapterBeans.size() > 0 && chapters.size() > 0) {
            Chapter lastChapter = chapterBeans.get(chapterBeans.size() - 1);
            if (lastChapter instanceof OnlineBookRoot) {
                int index = lastChapter.getIndex();
                chapters.get(chapters.size() - 1).setIndex(index);
            }
        }
    }

    private void reportFileError(PaidOnlineBook book) {
        HashMap<String, String> map = new HashMap<>();
        map.put("book_id", String.valueOf(book.getBookId()));
        Logger.e(TAG, "Epub book file error:" + map);
        StatsUtils.dispatchEvent("epub_standard_file_error", "reader", map);
    }

    private void deleteFile(String path) {
        File file = new File(path);
        file.delete();
    }

    /**
     * 建立章节对象
     */
    private List<EpubNormalOnlineChapter> buildChapters(List<DangChapter> list, PaidOnlineBook book,
            Map<String, Long> chapterIdMap, Map<String, DangNavPoint> navPointMap) {
        List<EpubNormalOnlineChapter> chapters = new ArrayList<>();
        HashSet<Long> existsIds = new HashSet<>();

        for (DangChapter dangChapter : list) {
            // buildChapter records its id in existsIds before the exclusion check, so an excluded
            // page still reserves its id.
            EpubNormalOnlineChapter chapter = buildChapter(dangChapter, book, existsIds, chapterIdMap, navPointMap);
            // 目录,nav页面, 无章节id
            if (chapter.getRemoteId() == ZERO && TextUtils.isEmpty(chapter.getChapterName()) && (EpubFiles.isNavPage(chapter.getFilePath()) || EpubFiles.isCopyRightPage(chapter.getFilePath()))) {
                Logger.d(TAG, "exclude page = " + chapter.getFilePath());
                continue;
            }
            chapters.add(chapter);
        }
        return chapters;
    }

    /**
     * build chapter
     */
    private EpubNormalOnlineChapter buildChapter(DangChapter dangChapter, PaidOnlineBook book, Set<Long> existsIds,
            Map<String, Long> chapterIdMap, Map<String, DangNavPoint> navPointMap) {
        // The chapter id is the matched server id when it is unused. Otherwise it is the path
        // hash, decremented until it is non-zero, unused and not any server chapter id, so local
        // ids never collide with server ones.
        EpubNormalOnlineChapter epubChapter = new EpubNormalOnlineChapter();
        epubChapter.setFilePath(dangChapter.getPath());
        epubChapter.setHashId(hashChapterPath(dangChapter.getPath()));

        DangNavPoint navPoint = navPointMap.get(dangChapter.getPath());
        long remoteId = ZERO;
        if (navPoint != null) {
            epubChapter.setChapterName(navPoint.labelText);
            epubChapter.setFullName(navPoint.labelText);
            // A nested nav point gets the full name "Parent-Label" and a chapter name indented by
            // four spaces.
            if (navPoint.parent != null) {
                epubChapter.setFullName(String.format("%s-%s", navPoint.parent.labelText, epubChapter.getFullName()));
                epubChapter.setChapterName("    " + epubChapter.getChapterName());
            }
            // The key is cpBookId followed by the absolute hash of the full name, zero-padded to
            // 11 digits. For example, cpBookId "abc" and hash 42 give "abc00000000042", which must
            // equal a server chapter's source URL to match.
            String timestamp = String.format(Locale.CHINA, "%s%011d", book.getCpBookId(), Math.abs(epubChapter.getFullName().hashCode()));
            Long cid = chapterIdMap.get(timestamp);
            if (cid != null) {
                remoteId = cid;
            }
        }
        if (remoteId != ZERO) {
            epubChapter.setRemoteId(remoteId);
        }

        long findId = remoteId;
        // Example: if server id 300 is already taken by an earlier entry and the path hash is 77,
        // findId becomes 77, or 76 if 77 is also taken.
        if (remoteId == ZERO || existsIds.contains(remoteId)) {
            findId = epubChapter.getHashId();
            while (findId == ZERO || existsIds.contains(findId) || chapterIdMap.containsValue(findId)) {
                findId--;
                Logger.e(TAG, "reduce findId = " + findId);
            }
        }

        existsIds.add(findId);
        epubChapter.setChapterId(findId);
        return epubChapter;
    }

    /**
     * chapterId hash码
     */
    private int hashChapterPath(String path) {
        // Keeps only the text after ".epub:" when that marker appears past the start and something
        // follows it. For example, "x.epub:OEBPS/c1.html" hashes "OEBPS/c1.html", so the part
        // before the marker does not affect the id.
        int startIndex = path.indexOf(".epub:");
        if (startIndex > 0) {
            int offsetIndex = startIndex + 6;
            if (offsetIndex < path.length()) {
                path = path.substring(offsetIndex);
            }
        }
        return Math.abs(path.hashCode());
    }

    /**
     * 缓存目录页面
     */
    private void indexNavPoints(List<DangNavPoint> navPoints, Map<String, DangNavPoint> navPointMap) {
        // When several nav points share a fullSrc, the first one is kept, so that file's name
        // comes from its earliest nav entry.
        for (DangNavPoint navPoint : navPoints) {
            if (!navPointMap.containsKey(navPoint.fullSrc)) {
                navPointMap.put(navPoint.fullSrc, navPoint);
            }
        }
    }

    /**
     * 补章节id  用正向/逆向 的第一个id, chapterName如果为空, 也可以赋值
     */
    private void fillMissingRemoteIds(List<EpubNormalOnlineChapter> chapters) {
        // Only the first chapter searches forward; every other chapter searches backward to index
        // 0 and stays 0 if no earlier chapter has an id. Ids filled earlier in this loop count as
        // sources. Example: remote ids 0,0,5 become 5,5,5, because chapter 0 finds 5 at index 2
        // and chapter 1 then looks back to chapter 0. A single-chapter list is left unchanged.
        if (chapters != null && chapters.size() > 1) {
            for (int i = 0; i < chapters.size(); i++) {
                EpubNormalOnlineChapter chapter = chapters.get(i);

                if (chapter.getRemoteId() == ZERO) {
                    boolean isForward = (i == 0);
                    int subItem = i;
                    do {
                        if (isForward) {
                            subItem++;
                        } else {
                            subItem--;
                        }
                        long itemId = chapters.get(subItem).getRemoteId();
                        String itemName = chapters.get(subItem).getChapterName();
                        if (itemId != ZERO) {
                            chapter.setRemoteId(itemId);
                            if (TextUtils.isEmpty(chapter.getChapterName())) {
                                chapter.setChapterName(itemName);
                            }
                            Logger.d(TAG, "Fix Chapter chapterId = " + chapter.getChapterId() + ", remoteId = " + itemId + ", chapterName = " + itemName);
                        }
                    } while (chapter.getRemoteId() == ZERO && ((!isForward && subItem > 0) || (isForward && subItem < chapters.size() - 1)));
                }
            }
        }
    }

    /**
     * 价格，试读偏移
     */
    private void applyChapterOffsets(List<EpubNormalOnlineChapter> chapters, Map<String, Integer> priceMap, boolean hasContentUrl) {
        // itemPrice carries the last paid price forward to chapters that have no price entry. It
        // is set only when the file has no content URL. Example without one: server prices 0 and 5
        // for the first two chapters give a third, unmapped chapter price 5, and both paid
        // chapters are marked subscribed.
        int itemPrice = 0;
        for (EpubNormalOnlineChapter chapter : chapters) {
            Integer price = priceMap.get(String.valueOf(chapter.getChapterId()));
            if (price != null) {
                chapter.setPrice(price);
            } else if (itemPrice > 0) {
                chapter.setPrice(itemPrice);
            }

            // 试读裁剪
            if (chapter.getPrice() > 0 && !hasContentUrl) {
                itemPrice = chapter.getPrice();
                chapter.setSubscribed(true);
            }
        }
    }
}
