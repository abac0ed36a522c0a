/*
 * Holds the booking count returned after a course is booked, and lets it be passed between Android
 * components as a Parcelable.
 */
package com.welvonor.funclassroom.ui.teacher;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointResult implements Parcelable {
    /**
     {
     "bespeak_num":10
     }
     */
    private int  bespeak_num;

    public int getBespeak_num() {
        return bespeak_num;
    }

    public void setBespeak_num(int bespeak_num) {
        this.bespeak_num = bespeak_num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single int is written here and read back in the constructor below, so both must keep
        // the same order if fields are added.
        dest.writeInt(this.bespeak_num);
    }

    protected AppointResult(Parcel in) {
        this.bespeak_num = in.readInt();
    }

    public static final Parcelable.Creator<AppointResult> CREATOR = new Parcelable.Creator<AppointResult>() {
        public AppointResult createFromParcel(Parcel source) {
            return new AppointResult(source);
        }

        public AppointResult[] newArray(int size) {
            return new AppointResult[size];
        }
    };
}
