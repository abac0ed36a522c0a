/*
 * Parcelable course record that adds a description, a voice-talk flag and a teacher avatar to the
 * base course fields. writeToParcel and the Parcel constructor form a pair: CREATOR calls the
 * constructor, which must read the twelve values in exactly the order they were written. Any field
 * that is added or moved has to change in both methods together.
 */
package com.welvonor.funclassroom.databean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公开课
 */
public class Course extends BaseCourse implements Parcelable {
    public static final int STATUS_PRE_START         = 0;
    public static final int STATUS_HAS_START         = 1;
    public static final int STATUS_HAS_ENDED         = 2;

    /**
     * Paired values for an appointment flag; no field in this class holds them.
     */
    public static final int HAS_APPOINT_YES         = 1;
    public static final int HAS_APPOINT_NO         = 0;

    private String course_desc; //课程简介
    private int is_speak; //是否可以语音对讲
    private String avatar; //讲师头像

    public String getCourse_desc() {
        return course_desc;
    }

    public void setCourse_desc(String course_desc) {
        this.course_desc = course_desc;
    }

    public int getIs_speak() {
        return is_speak;
    }

    public void setIs_speak(int is_speak) {
        this.is_speak = is_speak;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Course(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.course_id);
        dest.writeInt(this.tch_id);
        dest.writeString(this.course_title);
        // course_desc sits between title and pic here rather than in declaration order, and the
        // constructor mirrors this position. Shifting it on one side only would make every later
        // read pick up the wrong value.
        dest.writeString(this.course_desc);
        dest.writeString(this.course_pic);
        dest.writeLong(this.start_time);
        dest.writeInt(this.max_num);
        dest.writeInt(this.bespeak_num);
        dest.writeInt(this.statue);
        dest.writeInt(this.is_speak);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel source) {
            return new Course(source);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

    /**
     * Protected, so callers go through CREATOR. A string field that was null when written comes
     * back null.
     */
    protected Course(Parcel in) {
        this.course_id = in.readInt();
        this.tch_id = in.readInt();
        this.course_title = in.readString();
        this.course_desc = in.readString();
        this.course_pic = in.readString();
        this.start_time = in.readLong();
        this.max_num = in.readInt();
        this.bespeak_num = in.readInt();
        this.statue = in.readInt();
        this.is_speak = in.readInt();
        this.nickname = in.readString();
        this.avatar = in.readString();
    }
}
