/*
 * Opens a purchased DRM EPUB through the native reader and rebuilds the book's chapters and table
 * of contents. openDrmBook copies CSS, sets the reading config and keys, requires a whole-book
 * purchase, downloads the book when the book or certificate file is missing, initialises the book
 * key and opens the file. initEpubInfo then builds one EpubOnlineChapter per spine chapter except
 * the postface, reusing chapter IDs cached on the book where a nav path key matches, fills missing
 * names and IDs, swaps the chapters in on the UI thread, and finally attaches nav entries to their
 * chapters. One shared instance is created eagerly and handed out by getInstance.
 */
package com.lanrera.zxbook.reader.processor.support;

import android.content.Context;
import android.text.TextUtils;

import com.dangdang.reader.dread.format.DangChapter;
import com.dangdang.reader.dread.format.DangNavPoint;
import com.dangdang.reader.dread.jni.BookStructHandler;
import com.dangdang.reader.dread.jni.DangConfig;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.Md5Util;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.cp.dangdang.DangDownloadException;
import com.lanrera.zxbook.cp.dangdang.DangDownloadManager;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.exception.BookPrepareException;
import com.lanrera.zxbook.reader.exception.NoCopyrightException;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.epub.EpubChapter;
import com.lanrera.zxbook.reader.model.epub.EpubOnlineChapter;
import com.lanrera.zxbook.reader.model.epub.EpubSubChapter;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 处理有版权的epub书籍。
 *
 */
public class EpubBookProcessor {
    private static final String TAG = "EPubProcessor";
    private static EpubBookProcessor instance = new EpubBookProcessor();

    public static EpubBookProcessor getInstance() {
        return instance;
    }

    private EpubBookProcessor() {
    }

    /**
     * 检查文件是否存在
     * 执行解析
     *
     * @param processId 处理ID
     * @param book   书籍信息
     * @throws BookPrepareException 打开文件发生异常
     */
    public void openDrmBook(long processId, PaidOnlineBook book) throws BookPrepareException {
        // A CSS copy failure aborts before any config or key is set up.
        if (!DangUtils.cpCss()) {
            throw new BookPrepareException("cp css fail.");
        }
        DangConfig.getInstance().setConfig(ReadingConfig.getInstance());
        DangUtils.initDangDangKey(AppUtils.getContext());
        Context context = AppUtils.getContext();
        PurchaseInfo purchaseInfo = PurchaseManager.fetchPurchaseInfo(processId, book.getBookId());
        if (purchaseInfo == null) {
            throw new BookPrepareException("dangdang: purchaseinfo empty!");
        }
        // Only whole-book purchases can be opened; anything else throws NoCopyrightException.
        if (!purchaseInfo.buyWhole) {
            throw new NoCopyrightException("preview not support!");
        }
        String cpBookId = book.getCpBookId();
        String bookPath = DangUtils.getBookPath(context, cpBookId, true);
        String certPath = DangUtils.getCertPath(context, cpBookId, true);
        File bookFile = new File(bookPath);
        File certPathFile = new File(certPath);
        // Only the presence of the two files is checked here; a file that exists but fails to
        // parse is handled in initEpubInfo, which deletes both files.
        if (!bookFile.exists() || !certPathFile.exists()) {
            DangDownloadManager.getInstance().downloadBook(cpBookId, true, book.isCanForceDownload());
        }
        byte[] keyBytes = FileUtil.readFileContent(certPath).getBytes();
        byte[] momoCertKey = DangUtils.getPartBookCertKey(keyBytes);
        int ret = DangUtils.getDrmWrap().initBookKey(bookPath, momoCertKey, cpBookId, false);

        // Neither the key result nor the open result is checked; after this point the only failure
        // check is initEpubInfo's test for an empty chapter list.
        Logger.i(TAG, "process: dangdang2: book key result: " + ret);
        BookStructHandler structureHandler = new BookStructHandler();
        int result = DangUtils.getEpubWrap().openFile(bookPath, 2, structureHandler);
        Logger.i(TAG, "process: openfile: " + result + " want: 1");

        initEpubInfo(book, structureHandler);
    }


    /**
     * 读取文件内的所有内容信息
     * 1. 分章
     * 2. 设置章节编号和编排信息
     * 3. 设置目录索引（不一定有）
     * 4. 记录没购买的章节的key（不一定有）
     *
     * @param book             书
     * @param structureHandler 文件信息
     */
    private void initEpubInfo(PaidOnlineBook book, BookStructHandler structureHandler) throws DangDownloadException {
        List<DangChapter> chapterList = structureHandler.getDangChapterList();
        List<DangNavPoint> navPointList = structureHandler.getNavPointList();
        // On a missing or empty chapter list the error is reported and both book and certificate
        // files are deleted, so the next openDrmBook finds them missing and downloads again, then
        // DangDownloadException with code 5 is thrown.
        if (chapterList == null || chapterList.size() == 0) {
            Logger.e(TAG, "initEpubInfo: ", new Throwable("chapter null!"));
            reportFileError(book);
            deleteBookFiles(book);
            throw new DangDownloadException(5, "文件解析出错");
        }
        Map<String, DangNavPoint> dangNavPointMap = new HashMap<>();
        // Keyed by nav source path; for a path listed more than once the first nav point in
        // depth-first order wins.
        indexNavPoints(navPointList, dangNavPointMap);
        // 绑定book中的chapters
        Map<String, Long> cachedChapters = new HashMap<>();
        // Maps the source URL of each existing PricedBook chapter to its chapter ID; createChapter
        // and addNavEntry look it up with a key of cpBookId followed by the zero-padded absolute
        // hash of the nav path, so only source URLs in that form match.
        if (book.getChapters().size() > 0) {
            for (Chapter chapter : book.getChapters()) {
                if (chapter instanceof PricedBook) {
                    PricedBook pricedBook = (PricedBook) chapter;
                    cachedChapters.put(pricedBook.getSourceUrl(), chapter.getChapterId());
                }
            }
        }
        // Filled by createChapter with every built chapter keyed by its file path; addNavEntry
        // uses it to attach nav entries to chapters.
        Map<String, PricedBook> dangchapters = new HashMap<>();
        // 分章
        List<EpubOnlineChapter> onlineChapters = buildChapters(chapterList, book, cachedChapters, dangNavPointMap, dangchapters);
        if (DangConfig.DEBUG) {
            for (EpubOnlineChapter chapter : onlineChapters) {
                Logger.i(TAG, "initEpubInfo: " + chapter);
            }
        }
        // 章节名字填充
        for (int i = 0; i < onlineChapters.size(); i++) {
            EpubOnlineChapter onlineChapter = onlineChapters.get(i);
            if (onlineChapter.getChapterId() == 0) {
                boolean findForward = false;
                int j = i;
                EpubOnlineChapter neighbor;
                do {
                    if (!findForward && i == 0) {
                        findForward = true;
                    }
                    if (findForward) {
                        j++;
                    } else {
                        j--;
                    }
                    neighbor = j < onlineChapters.size() ? onlineChapters.get(j) : onlineChapter;
                    onlineChapter.setChapterId(onlineChapter.hashId);
                    if (TextUtils.isEmpty(onlineChapter.getChapterName())) {
                        // 章节名字为空的一律用邻居的名字
                        onlineChapter.setChapterName(neighbor.getChapterName());
                    }
                } while (onlineChapter.getChapterId() == 0 && (!findForward && j > 0 || findForward && j < onlineChapters.size() - 1));
            }
        }
        // 绑定book中的chapters
        List<Chapter> bookChapters = book.getChapters();
        // Pairs old and new chapters by list position, not by ID, and stops at the shorter list.
        for (int i = 0; i < bookChapters.size(); i++) {
            if (i >= onlineChapters.size()) break;
            Chapter bookChapter = bookChapters.get(i);
            if (bookChapter instanceof EpubChapter) {
                ((EpubChapter) bookChapter).setFilePath(onlineChapters.get(i).filePath);
            }
        }
        // 后记-总PageCount
        List<Chapter> existedChapters = book.getChapters();
        // The page count of the last old chapter, when it is an EPUB chapter, moves to the last
        // new chapter, because the postface is dropped.
        if (existedChapters.size() > 0 && onlineChapters.size() > 0) {
            Chapter lastChapter = existedChapters.get(existedChapters.size() - 1);
            if (lastChapter instanceof EpubOnlineChapter) {
                int pageCount = ((EpubOnlineChapter) lastChapter).pageCount;
                onlineChapters.get(onlineChapters.size() - 1).pageCount = pageCount;
            }
        }
        // Swapped on the UI thread before the reader goes on to find the chapter to load: posted to run later, the
        // swap could come between that load and the page, which then showed a new chapter never laid out.
        ThreadUtils.runOnUiThreadBlocking(() -> {
            book.getChapters().clear();
            book.getChapters().addAll(onlineChapters);
        });
        // 获取目录
        buildNavEntries(navPointList, book, cachedChapters, dangchapters);
    }

    /**
     * Sends a dang_file_error stats event with the book ID, the full flag, whether the file exists
     * and, when it does, its MD5 and size.
     */
    private void reportFileError(PaidOnlineBook book) {
        long bookId = book.getBookId();
        String bookPath = DangUtils.getBookPath(AppUtils.getContext(), book.getCpBookId(), true);
        File bookFile = new File(bookPath);
        boolean exists = bookFile.exists();
        String md5 = null;
        long size = 0;
        if (exists) {
            md5 = Md5Util.md5(bookFile);
            size = bookFile.length();
        }
        Map<String, String> params = new HashMap<>();
        params.put("book_id", String.valueOf(bookId));
        params.put("full", String.valueOf(true));
        params.put("exists", String.valueOf(exists));
        if (exists) {
            params.put("md5", md5);
            params.put("size", String.valueOf(size));
        }
        Logger.e(TAG, "dangdang book file error! " + params);
        StatsUtils.dispatchEvent("dang_file_error", "reader", params);
    }

    /**
     * 文件损坏时删除文件
     *
     * @param book book with bad file
     */
    private void deleteBookFiles(PaidOnlineBook book) {
        String bookPath = DangUtils.getBookPath(AppUtils.getContext(), book.getCpBookId(), true);
        File bookFile = new File(bookPath);
        bookFile.delete();

        String certPath = DangUtils.getCertPath(AppUtils.getContext(), book.getCpBookId(), true);
        File certFile = new File(certPath);
        certFile.delete();
    }

    /**
     * Flattens the nav tree into a pre-order list of entries.
     */
    private List<EpubSubChapter> buildNavEntries(List<DangNavPoint> navPointList, PaidOnlineBook book, Map<String, Long> cpId, Map<String, PricedBook> chapters) {
        ArrayList<EpubSubChapter> result = new ArrayList<>();
        for (DangNavPoint point : navPointList) {
            addNavEntry(result, point, book, cpId, chapters);
        }
        return result;
    }

    /**
     * href is the chain of ancestor labels joined with "-" from the root, and the title gets four
     * spaces per ancestor. Example: "Sec 1" under "Part A" under "Book" gives href "Book-Part
     * A-Sec 1" and a title indented eight spaces.
     */
    private void addNavEntry(ArrayList<EpubSubChapter> entries, DangNavPoint point, PaidOnlineBook book, Map<String, Long> cpIds, Map<String, PricedBook> chapters) {
        EpubSubChapter epubSubChapter = new EpubSubChapter();
        epubSubChapter.title = point.labelText;
        epubSubChapter.endAnchor = point.anchor;
        epubSubChapter.href = epubSubChapter.title;
        DangNavPoint point0 = point;
        while (point0.parent != null) {
            point0 = point0.parent;
            epubSubChapter.href = String.format("%s-%s", point0.labelText, epubSubChapter.href);
            epubSubChapter.title = String.format("    %s", epubSubChapter.title);
        }
        // Key format is cpBookId plus the absolute href hash padded to 11 digits; cpBookId "123"
        // with hash -4567 gives "12300000004567".
        String hrefHash = String.format(Locale.CHINA, "%s%011d", book.getCpBookId(), Math.abs(epubSubChapter.href.hashCode()));
        // 目录默认从book缓存的chapterId中取
        epubSubChapter.chapterId = cpIds != null && cpIds.get(hrefHash) != null ? String.valueOf(cpIds.get(hrefHash)) : "" + epubSubChapter.href.hashCode();
        PricedBook pricedBook = chapters.get(point.fullSrc);
        // A paytip.html entry, or one whose source has no built chapter, is enabled and its ID is
        // overwritten with the CHAPTER_ID_NEED_BUY placeholder.
        if (point.fullSrc.endsWith("paytip.html") || pricedBook == null) {
            epubSubChapter.enabled = true;
            epubSubChapter.chapterId = "CHAPTER_ID_NEED_BUY";
        }
        // Values in the map are always EpubOnlineChapter because createChapter is the only code
        // that puts them there.
        if (pricedBook != null) {
            EpubOnlineChapter epubOnlineChapter = (EpubOnlineChapter) pricedBook;
            if (epubOnlineChapter.subChapters == null) {
                epubOnlineChapter.subChapters = new ArrayList<>();
            }
            epubOnlineChapter.subChapters.add(epubSubChapter);
            epubSubChapter.parent = epubOnlineChapter;
        }
        entries.add(epubSubChapter);
        // Children are added after their parent, keeping the list in pre-order.
        if (point.subPoints != null) {
            for (DangNavPoint subPoint : point.subPoints) {
                addNavEntry(entries, subPoint, book, cpIds, chapters);
            }
        }
    }

    /**
     * The result follows spine order; a chapter whose path ends with postface.xhtml is left out.
     */
    private List<EpubOnlineChapter> buildChapters(List<DangChapter> dangChapters, PaidOnlineBook book, Map<String, Long> cachedChapters, Map<String, DangNavPoint> dangNavPointMap, Map<String, PricedBook> dangchapters) {
        ArrayList<EpubOnlineChapter> result = new ArrayList<>();
        Set<Long> existedIds = new HashSet<>();
        for (DangChapter chapter : dangChapters) {
            if (chapter.getPath().endsWith("postface.xhtml")) {
                // 跳过后记
                continue;
            }
            result.add(createChapter(chapter, book, existedIds, cachedChapters, dangNavPointMap, dangchapters));
        }
        return result;
    }

    /**
     * hashId is the absolute hash of the chapter path, and remark holds the certificate path that
     * EpubChapterProcessor deletes on a negative page count. A chapter without a nav point gets no
     * name or ID here and is filled in by initEpubInfo.
     */
    private EpubOnlineChapter createChapter(DangChapter dangChapter, PaidOnlineBook book, Set<Long> existedIds, Map<String, Long> cachedChapters, Map<String, DangNavPoint> dangNavPointMap, Map<String, PricedBook> dangchapters) {
        EpubOnlineChapter or = new EpubOnlineChapter();
        or.setFilePath(dangChapter.getPath());
        or.dangChapter = dangChapter;
        or.indexInBook = dangChapter.getIndexInBook();
        or.hashId = Math.abs(dangChapter.getPath().hashCode());
        or.remark = DangUtils.getCertPath(AppUtils.getContext(), book.getCpBookId(), true);
        DangNavPoint dangNavPoint = dangNavPointMap.get(dangChapter.getPath());
        if (dangNavPoint != null) {
            or.setChapterName(dangNavPoint.labelText);
            or.pageCount = 2;
            or.sourcePath = dangNavPoint.labelText;
            DangNavPoint point0 = dangNavPoint;
            while (point0.parent != null) {
                point0 = point0.parent;
                or.sourcePath = String.format("%s-%s", point0.labelText, or.sourcePath);
                // Each ancestor adds four spaces to the name, matching the indent of the nav
                // titles.
                or.setChapterName("    " + or.getChapterName());
            }
            String hrefHash = String.format(Locale.CHINA, "%s%011d", book.getCpBookId(), Math.abs(or.sourcePath.hashCode()));
            Long cpCid = cachedChapters.get(hrefHash);
            if (cpCid == null) cpCid = 0L;
            // A non-zero cached ID is kept as defaultChapterId even when it is already taken and a
            // new ID is chosen below.
            if (cpCid != 0) {
                or.defaultChapterId = cpCid;
            }
            Long chapterId = cpCid;
            // The cached ID is used when it is non-zero and not yet given out in this build.
            // Otherwise the search starts at hashId and counts down past 0, past IDs already given
            // out and past any cached ID. Example: hashId 500 with 500 taken gives 499.
            if (chapterId == 0 || existedIds.contains(chapterId)) {
                chapterId = (long) or.hashId;
                // 向下寻找未被占用的章节ID
                while (chapterId == 0 || existedIds.contains(chapterId) || cachedChapters.values().contains(chapterId)) {
                    chapterId--;
                }
            }
            existedIds.add(chapterId);
            or.setChapterId(chapterId);
        }
        // Every chapter is registered by path, with or without a nav point.
        dangchapters.put(dangChapter.getPath(), or);
        return or;
    }


    /**
     * 构建索引，将目录与路径绑定
     *
     * @param navPoints      目录
     * @param dangNavPointMap 目录的索引
     */
    private void indexNavPoints(List<DangNavPoint> navPoints, Map<String, DangNavPoint> dangNavPointMap) {
        for (DangNavPoint dangNavPoint : navPoints) {
            if (!dangNavPointMap.containsKey(dangNavPoint.fullSrc)) {
                dangNavPointMap.put(dangNavPoint.fullSrc, dangNavPoint);
            }
            if (dangNavPoint.subPoints != null) {
                indexNavPoints(dangNavPoint.subPoints, dangNavPointMap);
            }
        }
    }

}
