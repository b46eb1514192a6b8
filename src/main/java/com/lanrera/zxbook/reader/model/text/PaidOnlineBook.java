/*
 * Extends the online book with the selling terms of a paid title: pay type, total price, discount
 * type and rate, buy and download flags, plus descriptive fields such as category and word count.
 * Pay type and discount type are kept as raw strings and read only through the is... predicates.
 * These compare against fixed literals, so an unrecognised or null value makes every predicate
 * false. getDiscountedPrice combines this book's discount rate with the price held by one
 * PricedBook chapter. isWholeBookPurchased asks BookManager which of the loaded chapter ids are
 * downloaded for the UserManager user.
 */
package com.lanrera.zxbook.reader.model.text;

import android.text.TextUtils;

import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class PaidOnlineBook extends BaseOnlineBook {

    /**
     * Public, and also reachable through getSource and setSource, so either route changes the same
     * value.
     */
    public String source;

    private int totalPrice;
    private String payType;
    private String discountType;
    private int discountRate;
    private boolean buyDisable;
    private boolean vip;
    private String desc;
    private String category;
    private int wordCount;
    private boolean canForceDownload;
    /**
     * Starts as an empty list and is returned directly by getChapters2, so callers fill and read
     * it in place; this class never replaces it.
     */
    private List<CatalogBean.ChapterBean> chapters2 = new ArrayList<>();
    private String cpBookId;
    private int lastChapterIdx;

    /**
     * Public field with a setter but no getter here; toString reads it.
     */
    public boolean taskAward;


    public PaidOnlineBook(long bookId) {
        super(bookId);
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isVip() {
        return vip;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public long getFileSize() {
        if (getBookType() == BookType.EPUB || getBookType() == BookType.EPUB_DANG) {
            return getChapters().get(0).getChapterId();
        }
        return getChapters().get(1).getChapterId();
    }

    public boolean isWholeBookPurchased() {
        // A book whose pay type is not by_book returns false at once, without any download lookup.
        if (!isByBook()) {
            return false;
        }
        List<Chapter> chapters = getChapters();
        int count = chapters.size();
        // Entry 0 is left out; the chapter list is still empty before the catalog is loaded.
        List<Long> chapterIdList = new ArrayList<>(Math.max(count - 1, 0));
        for (int i = 1; i < count; i++) {
            chapterIdList.add(chapters.get(i).getChapterId());
        }
        // The download filter is scoped to the user id from UserManager, this book's id and the
        // collected chapter ids, with false as the last argument.
        long userId = UserManager.getInstance().getUserId();
        List<Long> downloaded = BookManager.getInstance().filterDownloadedChapterIds(userId, getBookId(), chapterIdList, false);
        return downloaded.size() == count;
    }

    public boolean isLimitedFree() {
        // The literal is never null, so a null discount type is neither limited free nor limited
        // discount.
        return TextUtils.equals(discountType, "limited_free");
    }

    public boolean isLimitedDiscount() {
        return TextUtils.equals(discountType, "limited_discount");
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public int getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(int discountRate) {
        this.discountRate = discountRate;
    }

    public int getDiscountedPrice(PricedBook book) {
        int price = book.getPrice();
        // A rate of 0 or less, or 100 or more, means no discount; for example, rate 0 or rate 100
        // returns the chapter price unchanged.
        if (discountRate <= 0 || discountRate >= 100) {
            return price;
        }
        // For a rate from 1 to 99, the price is scaled by percentOf and floored at 1, so the
        // discounted charge never drops to zero.
        return Math.max(1, NumberFormatUtil.percentOf(price, discountRate));
    }

    public boolean isFree() {
        // The literal comes first, so a null pay type yields false instead of throwing.
        return "free".equals(payType);
    }

    public boolean isByChapter() {
        return "by_chapter".equals(payType);
    }

    public boolean isByBook() {
        return "by_book".equals(payType);
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public boolean isBuyDisable() {
        return buyDisable;
    }

    public void setBuyDisable(boolean buyDisable) {
        this.buyDisable = buyDisable;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public List<CatalogBean.ChapterBean> getChapters2() {
        return chapters2;
    }

    public boolean isCanForceDownload() {
        return canForceDownload;
    }

    public void setCanForceDownload(boolean canForceDownload) {
        this.canForceDownload = canForceDownload;
    }

    public String getCpBookId() {
        return cpBookId;
    }

    public void setCpBookId(String cpBookId) {
        this.cpBookId = cpBookId;
    }

    public int getLastChapterIdx() {
        return lastChapterIdx;
    }

    public void setLastChapterIdx(int lastChapterIdx) {
        this.lastChapterIdx = lastChapterIdx;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTaskAward(boolean taskAward) {
        this.taskAward = taskAward;
    }

    @Override
    public String toString() {
        return "CBookOnlineBook{" +
                "mTotalPrice=" + totalPrice +
                ", mPayType='" + payType + '\'' +
                ", mDiscountType='" + discountType + '\'' +
                ", mDiscountRate=" + discountRate +
                ", mBuyDisable=" + buyDisable +
                ", mDesc='" + desc + '\'' +
                ", mCategory='" + category + '\'' +
                ", mWordCount=" + wordCount +
                ", mChapterBeanList size =" + chapters2.size() +
                ", canForceDownload=" + canForceDownload +
                ", mCpBookId='" + cpBookId + '\'' +
                ", lastChapterIdx=" + lastChapterIdx +
                ", taskAward=" + taskAward +
                "} " + super.toString();
    }
}
