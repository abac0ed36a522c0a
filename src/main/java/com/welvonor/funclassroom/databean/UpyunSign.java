/*
 * Parcelable wrapper around a single UpyunSignReal under the key pic; parcelling delegates to that
 * object's own writeToParcel and CREATOR.
 */
package com.welvonor.funclassroom.databean;

import android.os.Parcel;
import android.os.Parcelable;

public class UpyunSign implements Parcelable {
    private UpyunSignReal pic;

    public UpyunSignReal getPic() {
        return pic;
    }

    public UpyunSign() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.pic, 0);
    }

    protected UpyunSign(Parcel in) {
        // UpyunSignReal's class loader lets the nested Parcelable be found; a null pic written
        // earlier reads back as null.
        this.pic = in.readParcelable(UpyunSignReal.class.getClassLoader());
    }

    public static final Creator<UpyunSign> CREATOR = new Creator<UpyunSign>() {
        @Override
        public UpyunSign createFromParcel(Parcel source) {
            return new UpyunSign(source);
        }

        @Override
        public UpyunSign[] newArray(int size) {
            return new UpyunSign[size];
        }
    };
}
