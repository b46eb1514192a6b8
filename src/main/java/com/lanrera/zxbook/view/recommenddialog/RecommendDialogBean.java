/*
 * Response model for a single recommend window: whether a window exists, its content, and nested
 * book entries. All three levels implement Parcelable the same way: fields are written in a fixed
 * order and read back in that order through a protected Parcel constructor. Their CREATOR objects
 * let Parcel rebuild them. needCacheFirst classifies the window by comparing its numeric type with
 * FloatDialogType values.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class RecommendDialogBean implements Parcelable  {
    public boolean hasWindow;
    public WindowContentBean windowContent;

    /**
     * Returns true only when content exists and its windowType matches NEW_USES_GIFT,
     * PICTURE_SERVICE, FREE or FREE_RECEIVE_SUCCESS. For example, windowType 2 gives true, 3 gives
     * false, and a null windowContent gives false.
     */
    public boolean needCacheFirst() {
        return windowContent != null && (windowContent.windowType== FloatDialogType.NEW_USES_GIFT.getValue()
                || windowContent.windowType== FloatDialogType.PICTURE_SERVICE.getValue()
                || windowContent.windowType == FloatDialogType.FREE.getValue()
                || windowContent.windowType == FloatDialogType.FREE_RECEIVE_SUCCESS.getValue());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(hasWindow ? (byte) 1 : (byte) 0);
        // writeParcelable records the class, so the reader passes WindowContentBean's class loader
        // to find it again. A null windowContent is written as null and read back as null.
        dest.writeParcelable(this.windowContent, flags);
    }
    public RecommendDialogBean() {
    }
    protected RecommendDialogBean(Parcel in) {
        this.hasWindow = in.readByte() != 0;
        this.windowContent = in.readParcelable(WindowContentBean.class.getClassLoader());
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<RecommendDialogBean> CREATOR = new Parcelable.Creator<RecommendDialogBean>() {
        @Override
        public RecommendDialogBean createFromParcel(Parcel parcel) {
            return new RecommendDialogBean(parcel);
        }

        @Override
        public RecommendDialogBean[] newArray(int i) {
            return new RecommendDialogBean[i];
        }
    };

    /**
     * Parcel field order must match the reading constructor exactly.
     */
    public static class WindowContentBean implements Parcelable {
        /**
         * These constants share the numbers 1, 2, 3, 4, 6 and 8 with FloatDialogType. Numbers 10
         * and 11 have no FloatDialogType constant, so FloatDialogType.valueOf returns null for
         * them.
         */
        public static final int TYPE_NEW_USER = 1; //新用户
        public static final int TYPE_IMG = 2; //图片
        public static final int TYPE_BOOKS = 3; //推荐
        public static final int TYPE_NEW_USER_FREE = 4; // 新用户免费书
        public static final int TYPE_SUBSIDY = 6; // 引导充值
        public static final int TYPE_RECHARGE = 8; // 充值
        public static final int TYPE_REDEEM_FREE = 10; // 免费兑换弹窗
        public static final int TYPE_REDEEM_WELFARE = 11; // 福利兑换弹窗
        public int windowType;
        public String uniqueKey;//唯一标识
        public int limit;
        public String title;
        public String content;
        public String img;
        public String url;
        public String canReceiveCreditsGift;//1-可领取积分奖励 0-不可领取积分奖励
        public String tipsStatus; //tips状态 0无tips， 1有tips
        public String ext;
        public int id;
        public List<BooksBean> books;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.windowType);
            dest.writeString(this.uniqueKey);
            dest.writeInt(this.limit);
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeString(this.img);
            dest.writeString(this.url);
            dest.writeString(this.canReceiveCreditsGift);
            dest.writeString(this.tipsStatus);
            dest.writeString(this.ext);
            // books is written before id, and the reading constructor reads them in the same
            // order. Moving either line alone shifts every field after it.
            dest.writeList(this.books);
            dest.writeInt(this.id);
        }
        public WindowContentBean() {
        }
        protected WindowContentBean(Parcel in) {
            this.windowType = in.readInt();
            this.uniqueKey = in.readString();
            this.limit = in.readInt();
            this.title = in.readString();
            this.content = in.readString();
            this.img = in.readString();
            this.url = in.readString();
            this.canReceiveCreditsGift = in.readString();
            this.tipsStatus = in.readString();
            this.ext = in.readString();
            // A fresh list is created before readList, so after reading, books is never null, even
            // when the written list was null or empty.
            this.books = new ArrayList<>();
            in.readList(this.books, BooksBean.class.getClassLoader());
            this.id = in.readInt();
        }
        @Override
        public int describeContents() {
            return 0;
        }
        public static final Parcelable.Creator<WindowContentBean> CREATOR = new Parcelable.Creator<WindowContentBean>() {
            @Override
            public WindowContentBean createFromParcel(Parcel parcel) {
                return new WindowContentBean(parcel);
            }

            @Override
            public WindowContentBean[] newArray(int i) {
                return new WindowContentBean[i];
            }
        };

        /**
         * Also a BaseItem, so FloatListViewHolder can bind it directly.
         */
        public static class BooksBean implements BaseItem, Parcelable {
            public int bookId;
            public String name;
            public String coverUrl;
            public boolean selected;

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Only bookId, name and coverUrl go into the parcel. selected is not written, so a
                // copy read back always has selected false.
                dest.writeInt(this.bookId);
                dest.writeString(this.name);
                dest.writeString(this.coverUrl);
            }
            public BooksBean() {
            }
            protected BooksBean(Parcel in) {
                this.bookId = in.readInt();
                this.name = in.readString();
                this.coverUrl = in.readString();
            }
            @Override
            public int describeContents() {
                return 0;
            }
            public static final Parcelable.Creator<BooksBean> CREATOR = new Parcelable.Creator<BooksBean>() {
                @Override
                public BooksBean createFromParcel(Parcel parcel) {
                    return new BooksBean(parcel);
                }

                @Override
                public BooksBean[] newArray(int i) {
                    return new BooksBean[i];
                }
            };
        }
    }
}
