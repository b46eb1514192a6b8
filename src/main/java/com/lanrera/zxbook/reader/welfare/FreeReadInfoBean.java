/*
 * Data model for the free-read popup: a title, an end timestamp and a nested window description
 * that holds a show flag and content such as an image and a link. All three levels implement
 * Parcelable, so the whole tree can be put into a Bundle and rebuilt in FreeReadFloatDialog. Each
 * Parcel constructor reads fields in exactly the order its writeToParcel writes them.
 */
package com.lanrera.zxbook.reader.welfare;

import android.os.Parcel;
import android.os.Parcelable;

public class FreeReadInfoBean implements Parcelable{

    public String title;
    public WindowVoBean windowVo;
    /**
     * Expiry timestamp, which the dialog formats through DateUtils.stampToDate.
     */
    public long endTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is title, endTime, windowVo; the Parcel constructor must read in that same
        // order or values land in the wrong fields.
        dest.writeString(this.title);
        dest.writeLong(this.endTime);
        // writeParcelable also records the class name, and a null windowVo is written and read
        // back as null.
        dest.writeParcelable(this.windowVo, flags);
    }

    public FreeReadInfoBean() {
    }

    protected FreeReadInfoBean(Parcel in) {
        this.title = in.readString();
        this.endTime = in.readLong();
        // The class loader lets readParcelable find the nested class while unmarshalling.
        this.windowVo = in.readParcelable(WindowVoBean.class.getClassLoader());
    }

    /**
     * Parcelable requires this CREATOR; getParcelable and readParcelable look it up to rebuild the
     * bean.
     */
    public static final Creator<FreeReadInfoBean> CREATOR = new Creator<FreeReadInfoBean>() {
        @Override
        public FreeReadInfoBean createFromParcel(Parcel source) {
            return new FreeReadInfoBean(source);
        }

        @Override
        public FreeReadInfoBean[] newArray(int size) {
            return new FreeReadInfoBean[size];
        }
    };

    public static class WindowVoBean implements Parcelable {

        public WindowContentBean windowContent;
        /**
         * The gate checked by FreeReadDialogHelper.showDialog; false means no dialog.
         */
        public boolean hasWindow;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Stored as a byte, 1 for true and 0 for false, and read back as true when it is
            // nonzero.
            dest.writeByte(this.hasWindow ? (byte) 1 : (byte) 0);
            dest.writeParcelable(this.windowContent, flags);
        }

        public WindowVoBean() {
        }

        protected WindowVoBean(Parcel in) {
            this.hasWindow = in.readByte() != 0;
            this.windowContent = in.readParcelable(WindowContentBean.class.getClassLoader());
        }

        public static final Creator<WindowVoBean> CREATOR = new Creator<WindowVoBean>() {
            @Override
            public WindowVoBean createFromParcel(Parcel source) {
                return new WindowVoBean(source);
            }

            @Override
            public WindowVoBean[] newArray(int size) {
                return new WindowVoBean[size];
            }
        };

        public static class WindowContentBean implements Parcelable {

            public long id;
            public int windowType;
            public String uniqueKey;
            public int limit;
            public String url;
            /**
             * The dialog loads this into its image view.
             */
            public String img;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order is id, windowType, uniqueKey, limit, url, img, and the Parcel
                // constructor below mirrors it exactly.
                dest.writeLong(this.id);
                dest.writeInt(this.windowType);
                dest.writeString(this.uniqueKey);
                dest.writeInt(this.limit);
                dest.writeString(this.url);
                dest.writeString(this.img);
            }

            public WindowContentBean() {
            }

            protected WindowContentBean(Parcel in) {
                this.id = in.readLong();
                this.windowType = in.readInt();
                this.uniqueKey = in.readString();
                this.limit = in.readInt();
                this.url = in.readString();
                this.img = in.readString();
            }

            public static final Creator<WindowContentBean> CREATOR = new Creator<WindowContentBean>() {
                @Override
                public WindowContentBean createFromParcel(Parcel source) {
                    return new WindowContentBean(source);
                }

                @Override
                public WindowContentBean[] newArray(int size) {
                    return new WindowContentBean[size];
                }
            };
        }
    }
}
