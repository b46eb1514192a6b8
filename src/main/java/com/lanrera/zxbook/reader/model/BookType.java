/*
 * Maps a book to one of the supported reader formats, either from the suffix of its file path or
 * from the media type in its detail metadata.
 */
package com.lanrera.zxbook.reader.model;

import android.text.TextUtils;

import com.lanrera.zxbook.book.detail.BookDetailChargeBean;

public enum BookType {
    TXT(".txt"),
    EPUB(".epub"),
    /**
     * This constant shares .epub with EPUB, and fromPath checks values in declaration order.
     * Book.EPUB lowercases to book.epub and matches EPUB first, so fromPath never returns this
     * constant.
     */
    EPUB_DANG(".epub"),
    FB2(".fb2"),
    RTF(".rtf"),
    MOBI(".mobi"),
    PRC(".prc"),
    PDF(".pdf"),
    AZW(".azw"),
    AZW3(".azw3"),
    ;
    private String suffix;

    BookType(String suffix) {
        this.suffix = suffix;
    }

    public String suffix() {
        return suffix;
    }

    /**
     * Only the path is lowercased, so matching ignores case; a null path throws
     * NullPointerException.
     */
    public static BookType fromPath(String path) throws UnsupportedOperationException {
        String lowerCasePath = path.toLowerCase();
        for (BookType type : BookType.values()) {
            if (lowerCasePath.endsWith(type.suffix())) {
                return type;
            }
        }
        throw new UnsupportedOperationException("unsupported book type, path = " + lowerCasePath);
    }

    public static BookType getBookType(BookDetailChargeBean bookInfo) {
        BookType bookType = getBookTypeNoDefault(bookInfo);
        return bookType == null ? TXT : bookType;
    }

    public static BookType getBookTypeNoDefault(BookDetailChargeBean bookInfo) {
        if (bookInfo == null) {
            return null;
        }
        if ("EPUB".equalsIgnoreCase(bookInfo.mediaType)) {
            if (isDangDang(bookInfo)) {
                return EPUB_DANG;
            }
            return EPUB;
        } else if (!"TEXT".equalsIgnoreCase(bookInfo.mediaType) && !TextUtils.isEmpty(bookInfo.mediaType)) {
            return null;
        }
        return TXT;
    }

    private static boolean isDangDang(BookDetailChargeBean bookInfo) {
        return "DANG_DANG".equals(bookInfo.cpId);
    }
}
