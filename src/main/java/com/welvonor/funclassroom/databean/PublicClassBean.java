/*
 * Parcelable record for a public class listing with an id, title, person, number, poster and a
 * time in milliseconds, all readable through getters only. writeToParcel and the Parcel
 * constructor used by CREATOR move the six values in the same fixed order.
 */
package com.welvonor.funclassroom.databean;

import android.os.Parcel;
import android.os.Parcelable;

public class PublicClassBean implements Parcelable {
    private int id;
    private String title;
    private String person;
    /**
     * Kept as a String, not an int, so it is parcelled with writeString and may come back null.
     */
    private String number;
    private String poster;
    /**
     * The long is passed through unchanged when parcelled; no time zone or unit conversion is
     * done.
     */
    private long timeInMills;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }

    public String getPerson() {
        return person;
    }

    public String getNumber() {
        return number;
    }

    public long getTimeInMills() {
        return timeInMills;
    }

    public PublicClassBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.person);
        dest.writeString(this.number);
        dest.writeString(this.poster);
        dest.writeLong(this.timeInMills);
    }

    protected PublicClassBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.person = in.readString();
        this.number = in.readString();
        this.poster = in.readString();
        this.timeInMills = in.readLong();
    }

    public static final Creator<PublicClassBean> CREATOR = new Creator<PublicClassBean>() {
        @Override
        public PublicClassBean createFromParcel(Parcel source) {
            return new PublicClassBean(source);
        }

        @Override
        public PublicClassBean[] newArray(int size) {
            return new PublicClassBean[size];
        }
    };
}
