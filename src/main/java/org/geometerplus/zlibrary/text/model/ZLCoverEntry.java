/*
 * Holds the five text fields describing a book's cover in an immutable object, and converts it to
 * and from a JSON string through JsonUtil.
 */
package org.geometerplus.zlibrary.text.model;

import com.lanrera.android.utils.JsonUtil;

public class ZLCoverEntry {
    private final String mBookName;
    private final String mAuthor;
    private final String mCategory;
    private final String mStatus;
    /**
     * The word count is kept as text like the other fields, so no number parsing or checking
     * happens here.
     */
    private final String mWordCount;


    public ZLCoverEntry(String bookName, String author, String category, String status, String wordCount) {
        mBookName = bookName;
        mAuthor = author;
        mCategory = category;
        mStatus = status;
        mWordCount = wordCount;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getBookName() {
        return mBookName;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getWordCount() {
        return mWordCount;
    }

    public String toJson() {
        return JsonUtil.toJson(this);
    }

    /**
     * Reverses toJson by handing the string and ZLCoverEntry.class to JsonUtil.
     */
    public static ZLCoverEntry fromJson(String json) {
        return JsonUtil.fromJson(json, ZLCoverEntry.class);
    }
}
