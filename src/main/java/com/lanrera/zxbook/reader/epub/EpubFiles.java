/*
 * Maps book ids to private on-disk locations for EPUB files, and classifies EPUB page paths by
 * matching them against regular expressions read from configuration.
 */
package com.lanrera.zxbook.reader.epub;

import android.content.Context;

import com.lanrera.zxbook.base.config.Config;

import java.io.File;
import java.util.regex.Pattern;

public class EpubFiles {

    //  1、目录，存放可试读的Epub书籍
    //  2、目录，存放可购买的Epub书籍
    //  3、单个Epub文件的文件路径计算方法；
    public static String getBookFilePath(Context context, String bookId, boolean hasContentUrl) {
        // Full books and preview copies go to separate private directories, so both can exist for
        // one id; e.g. book 42 with a content URL resolves to 42.epub inside the EpubBooks
        // directory.
        String dircetory = hasContentUrl ? "EpubBooks" : "EpubTmpBooks";
        File file = new File(context.getDir(dircetory, Context.MODE_PRIVATE), bookId + ".epub");
        return file.getPath();
    }

    public static String getDownloadDir(Context context) {
        File file = context.getDir("EpubDownload", Context.MODE_PRIVATE);
        return file.getPath();
    }

    /**
     * 判断是否为 nav.xhtml
     */
    public static boolean isNavPage(String path) {
        // Any exception from reading or compiling the configured pattern yields false, and the
        // whole path must match, not just a part of it.
        try {
            return Pattern.matches(Config.EPUB_NAV_PAGE_REGEX.getValue(), path);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 判断是否为 Copyright.xhtml
     */
    public static boolean isCopyRightPage(String path) {
        try {
            return Pattern.matches(Config.EPUB_COPY_RIGHT_PAGE_REGEX.getValue(), path);
        } catch (Exception e) {
            return false;
        }
    }
}
