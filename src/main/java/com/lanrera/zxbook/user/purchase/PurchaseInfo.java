/*
 * Per-book purchase record from getBookPurchasedInfo: a whole-book flag plus a Base64 bitset of
 * paid chapter positions. The bitset is decoded lazily on the first query and cached in
 * mBitsetRecord. markBuyChapter edits only that cache, not chaptersRecord.
 */
package com.lanrera.zxbook.user.purchase;

import android.util.Base64;

import com.lanrera.android.logger.Logger;

import java.math.BigInteger;
import java.util.BitSet;

/**
 * 包含用户购买信息的简单bean {@link PurchaseService#getBookPurchasedInfo(long)}
 */
public class PurchaseInfo {
    public static final String TAG = "PurchaseInfo";
    public long bookId;

    /**
     * 是否包本
     */
    public boolean buyWhole;

    /**
     * 记录已付章节的编号，由服务器返回，base64格式的bitset数据，解析时先解码成二进制数据，再用BitSet.valueOf()转换成bitset
     */
    public String chaptersRecord;
    public transient BitSet mBitsetRecord; //chaptersRecord可能为null

    private BitSet getBitsetRecord() {
        if (mBitsetRecord == null) {
            convertRecord();
        }
        return mBitsetRecord;
    }

    /**
     * A null record yields an empty BitSet, so every chapter reads as unpaid. BitSet.valueOf is
     * little-endian: the bytes {0x05} set positions 0 and 2.
     */
    private BitSet convertRecord() {
        Logger.i(TAG, "convertRecord: " + chaptersRecord);
        if (chaptersRecord == null) {
            mBitsetRecord = new BitSet();
        } else {
            byte[] bytes = Base64.decode(chaptersRecord, Base64.DEFAULT);
            // BigInteger rejects an empty array, so this log line is skipped then. It also reads
            // the bytes big-endian, so the printed digits do not follow bit index order.
            if (bytes.length > 0) {
                Logger.i(TAG, "convertRecord: " + new BigInteger(bytes).toString(2)); //打印长串二进制字符串
            }
            mBitsetRecord = BitSet.valueOf(bytes);
        }
        return mBitsetRecord;
    }

    /**
     * @return 是否包本
     */
    public boolean isWholeBuy() {
        return buyWhole;
    }

    /**
     * @param position 章节在章节列表中的位置
     * @return 是否付费过该章
     */
    public boolean hasBuyChapter(int position) {
        // buyWhole short-circuits, so a whole-book purchase never decodes the record.
        return buyWhole || getBitsetRecord().get(position);
    }

    /**
     * 仅用于本地标记对应位置的章节为已付费
     *
     * @param bitPosition 需要标记的index
     */
    public void markBuyChapter(int bitPosition) {
        getBitsetRecord().set(bitPosition);
    }

    @Override
    public String toString() {
        return "PurchaseInfo{" +
                "bookId=" + bookId +
                ", buyWhole=" + buyWhole +
                ", chaptersRecord='" + chaptersRecord + '\'' +
                '}';
    }
}
